/*
 * Drives the payments home screen: it hides sections the configuration disables and sets up the
 * virtual-wallet area only when the user has the wallet permission. Nothing can be tapped until a
 * token refresh completes. Once UserUtils runs the refresh callback, tokenDidRefresh wires the
 * four section buttons, loads the wallet balance and shows the onboarding. getSaldo calls the
 * balance endpoint asynchronously behind a modal progress dialog, which the response, the failure
 * path or onDestroyView dismisses.
 */
package com.lorvotro.micocacolaandina.fragments.pagos;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lorvotro.micocacolaandina.AppConfig;
import com.lorvotro.micocacolaandina.MainActivity;
import com.lorvotro.micocacolaandina.MovimientosBilleteraActivity;
import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.client.ApiClientService;
import com.lorvotro.micocacolaandina.client.ClientService;
import com.lorvotro.micocacolaandina.domain.PlataCeroResponse;
import com.lorvotro.micocacolaandina.fragments.WebViewFragment;
import com.lorvotro.micocacolaandina.utils.OnboardingUtils;
import com.lorvotro.micocacolaandina.utils.Tracer;
import com.lorvotro.micocacolaandina.utils.UserUtils;
import com.lorvotro.micocacolaandina.utils.Utils;

import java.text.NumberFormat;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PagosFragment extends Fragment {

    /**
     * Section containers. Each is hidden when permissions[i] is false.
     */
    static final int[] ids = {
            R.id.pagar,
            R.id.historial,
            R.id.medios_pago,
            R.id.contact_layout
    };

    /**
     * Buttons inside those sections, in the same order. tokenDidRefresh loops up to ids.length to
     * wire them, so both arrays must keep the same length.
     */
    static final int[] clickIds = {
            R.id.pagar_button,
            R.id.historial_button,
            R.id.medios_button,
            R.id.contact_button,
    };

    /**
     * Only the contact section depends on configuration. The flag is read once when the fragment
     * object is constructed, so a later change is not seen by this instance.
     */
    boolean[] permissions = new boolean[] { true, true, true, AppConfig.isPagoContactoHabilitado() };

    /**
     * Built in onCreateView but attached only in tokenDidRefresh, so the section buttons ignore
     * taps until the token refresh finishes.
     */
    View.OnClickListener listener;

    /**
     * Kept in a field so that tokenDidRefresh can decide whether to request the balance without
     * asking UserUtils again.
     */
    private boolean canPagarBilletera;

    /** The balance's dialog, dismissed when the view goes before the answer arrives. */
    private ProgressDialog loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        View view = inflater.inflate(R.layout.layout_pagos_main, container, false);

        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.pagar_button:
                        ((MainActivity)getActivity()).openFragment( new PendientesTabFragment() );
                        break;
                    case R.id.medios_button:
                        ((MainActivity)getActivity()).openFragment( new MisMediosFragment() );
                        break;
                    case R.id.historial_button:
                        ((MainActivity)getActivity()).openFragment( new HistorialTabFragment() );
                        break;
                    case R.id.contact_button:
                        // When the URL is null, the substitution is skipped and the web view
                        // fragment receives null as its URL.
                        String url = ClientService.getUrl(ClientService.URL_CONTACTO_PAGOS);
                        if (url != null) {
                            String numCliente = UserUtils.getInstance().getSelectedComerceNumClienteBasis();
                            // Pattern.quote is needed because braces are regex syntax. For
                            // example, a template ending in c={0} with client number 1234 becomes
                            // c=1234, and every occurrence is replaced.
                            String numClienteRegex = Pattern.quote("{0}");
                            url = url.replaceAll(numClienteRegex, numCliente);
                        }
                        ((MainActivity)getActivity()).openFragment(new WebViewFragment().setUrl(url));
                }
            }
        };

        // Only disabled sections are touched; enabled ones keep their layout visibility.
        for (int i = 0; i < ids.length; i++) {
            if( !permissions[i] ){
                view.findViewById( ids[i] ).setVisibility( View.GONE );
            }
        }

        canPagarBilletera = UserUtils.getInstance().isPermissionEnabled( "PagarBilleteraVirtual" );
        // With the wallet permission, the movements row and both info views get listeners. Without
        // it, all four wallet views are hidden and tokenDidRefresh skips the balance call.
        if( canPagarBilletera ) {
            view.findViewById(R.id.mis_movimientos).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getContext(), MovimientosBilleteraActivity.class));
                }
            });

            InfoCargarSaldoListener infoCargarSaldoListener = new InfoCargarSaldoListener();

            view.findViewById( R.id.tv_cargarSaldo).setOnClickListener(infoCargarSaldoListener);
            view.findViewById( R.id.btnInfo ).setOnClickListener(infoCargarSaldoListener);

        } else {
            view.findViewById( R.id.info_billetera).setVisibility( View.GONE );
            view.findViewById( R.id.mis_movimientos).setVisibility( View.GONE );
            view.findViewById( R.id.tv_cargarSaldo).setVisibility( View.GONE );
            view.findViewById( R.id.btnInfo ).setVisibility( View.GONE );
        }

        // The callback captures view, so tokenDidRefresh works on the widgets of this inflation
        // rather than calling getView().
        UserUtils.getInstance().refreshToken(new Runnable() {
            @Override
            public void run() {
                tokenDidRefresh( view );
            }
        });

        return view;
    }

    void tokenDidRefresh( View view) {
        // No activity means the fragment is detached. Wiring the buttons, the balance dialog and
        // the onboarding are all skipped.
        if( getActivity() == null ){
            return;
        }

        Tracer.saveTrace("IngresoMisPagos");

        for (int i = 0; i < ids.length; i++) {
            view.findViewById( clickIds[i] ).setOnClickListener( listener );
        }

        if( canPagarBilletera ) {
            // The balance request is made only after the token refresh, so the call sends the
            // refreshed token from UserUtils.
            getSaldo();
        }

        OnboardingUtils.showOnboarding(getContext(), OnboardingUtils.ONBOARDING_PAGOS, false);

    }

    @Override
    public void onDestroyView() {
        // A dialog left showing would leak its window, and the answer's dismiss would then throw.
        if( loading != null ) loading.dismiss();
        super.onDestroyView();
    }

    void getSaldo(){
        UserUtils userUtils = UserUtils.getInstance();
        // The field keeps the newest dialog for onDestroyView, while the callbacks dismiss the
        // local dialog they captured. setCancelable(false) stops the user from closing it before
        // an answer arrives.
        final ProgressDialog progress = loading = new ProgressDialog(getContext() );
        progress.setCancelable(false);
        progress.setMessage(getContext().getString( R.string.please_wait ) );
        progress.show();

        // The selected client number is parsed with Integer.valueOf. The call is then queued, and
        // its outcome arrives in one of the callbacks below.
        Call<PlataCeroResponse> op = ClientService.getRetro().create(ApiClientService.class).obtenerSaldo(userUtils.getToken(), Integer.valueOf(userUtils.getSelectedComerceNumClienteBasis()));
        // Catches a throw from enqueue itself; errors after queueing arrive in onFailure instead.
        try {
            op.enqueue(new Callback<PlataCeroResponse>() {
                @Override
                public void onResponse(Call<PlataCeroResponse> call, Response<PlataCeroResponse> response) {
                    progress.dismiss();
                    // body() is null for a non-success HTTP status, so that case and any response
                    // other than OK both fall through to the error message.
                    PlataCeroResponse resp = response.body();
                    if( resp!= null && "OK".equals( resp.getResponse() ) ) {
                        Double saldo = resp.getSaldo();
                        // getView() is null once the view is destroyed, so a late answer changes
                        // nothing. Otherwise the balance is formatted with the default locale's
                        // currency; for example, 1234.5 under en_US shows $1,234.50.
                        if( getView() != null ) {
                            ((TextView) getView().findViewById(R.id.saldo)).setText(NumberFormat.getCurrencyInstance().format(saldo));
                        }
                    } else if( getContext() != null ) {
                        // A fragment detached before the answer (e.g. the activity was recreated) shows nothing.
                        Utils.showMessage( getContext(),
                                getContext().getString( R.string.error_respuesta_server ), Toast.LENGTH_LONG
                        );
                    }
                }

                @Override
                public void onFailure(Call<PlataCeroResponse> call, Throwable t) {
                    progress.dismiss();
                    // Same detach guard as the response path: with no context, no message is
                    // shown.
                    if( getContext() == null ) return;
                    Utils.showMessage( getContext(),
                            getContext().getString( R.string.error_respuesta_server ), Toast.LENGTH_LONG
                    );
                }
            });
        } catch( Exception e ){
            // The dialog is dismissed here because no callback will run when queueing itself
            // failed.
            progress.dismiss();
            Utils.showMessage( getContext(),
                    getContext().getString( R.string.error_respuesta_server ), Toast.LENGTH_LONG
            );
        }
    }

}
