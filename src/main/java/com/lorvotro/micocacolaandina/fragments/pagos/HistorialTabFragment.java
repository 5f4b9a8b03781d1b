/*
 * Shows the selected customer's payment history as a list of rows. onCreateView fills in the
 * customer number, keeps the row container, inflater and spinner, and asks for a token refresh.
 * The refresh callback records a trace and calls loadHistorial, which clears the list, shows the
 * spinner and enqueues the history request. On an OK answer, showHistorial inflates one row per
 * payment, with alternating backgrounds and a payment-method icon and label, then hides the
 * spinner. anularPedido and anularPedidoCall send a cancellation request for one payment and
 * reload the history when the server accepts it.
 */
package com.lorvotro.micocacolaandina.fragments.pagos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.ybq.android.spinkit.SpinKitView;
import com.lorvotro.micocacolaandina.MainActivity;
import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.client.ApiClientService;
import com.lorvotro.micocacolaandina.client.ClientService;
import com.lorvotro.micocacolaandina.domain.DetallePagosList;
import com.lorvotro.micocacolaandina.domain.PlataCeroResponse;
import com.lorvotro.micocacolaandina.fragments.FragmentInterface;
import com.lorvotro.micocacolaandina.utils.Tracer;
import com.lorvotro.micocacolaandina.utils.UserUtils;
import com.lorvotro.micocacolaandina.utils.Utils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class HistorialTabFragment extends Fragment implements FragmentInterface {

    private static final boolean HISTORIAL_GENERAR_PAGOS = false;
    private LinearLayout container;
    private LayoutInflater inflater;
    private SpinKitView spinKit;

    /**
     * Uses the device's default locale, so the symbol and separators follow the phone's settings;
     * for example, 2000.0 is shown as "$2,000.00" under en-US.
     */
    private final NumberFormat fmt = NumberFormat.getCurrencyInstance();

    /**
     * Set to true when the history request starts, and back to false on an answer, a failure or an
     * exception thrown by enqueue.
     */
    boolean isLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity)getActivity()).setCurrentMenu(R.id.menu_home);
        View view = inflater.inflate(R.layout.layout_pagos_historial_billetera, null);
        // The customer number comes from the selected commerce through Utils.FormartKunnr and is
        // placed into the numero_cliente format string.
        final String customerNum = Utils.FormartKunnr(UserUtils.getInstance().getSelectedComerce());
        ((TextView) view.findViewById(R.id.nro_cliente)).setText(getString(R.string.numero_cliente, customerNum));
        this.container = (LinearLayout) view.findViewById(R.id.historial_container);
        this.inflater = inflater;
        spinKit = view.findViewById(R.id.spin_kit);
        // The history is requested only after the refresh calls back, so the request carries the
        // refreshed token.
        UserUtils.getInstance().refreshToken(new Runnable() {
            @Override
            public void run() {
                tokenDidRefresh();
            }
        });
        return view;
    }

    void tokenDidRefresh() {
        // A trace is saved each time a token refresh leads to a history load.
        Tracer.saveTrace("ViewHistorialPagos");
        loadHistorial();
    }

    private void generateDebugPayments(List<DetallePagosList> pays) {
        DetallePagosList payment = new DetallePagosList();
        payment.setCamion("Camion1");
        payment.setFechaPago("11/11/2018");
        payment.setMontoDocumento(2000.0d);
        payment.setMontoPagado(20d);
        payment.setTipoDocumento("FC");
        payment.setNroLegal("0002123456");
        payment.setIdMetodoPago(3);
        payment.setComprobante("8582935998678");
        pays.add(payment);

        payment.setCamion("Camion2");
        payment.setFechaPago("12/11/2018");
        payment.setMontoDocumento(2000.0d);
        payment.setMontoPagado(20d);
        payment.setTipoDocumento("FC");
        payment.setNroLegal("0002123456");
        payment.setIdMetodoPago(6);
        payment.setComprobante("8582935998678");
        pays.add(payment);
    }

    private void loadHistorial() {
        // tokenDidRefresh can run after the fragment has left its activity; in that case no views
        // are touched and no request is sent.
        if (getActivity() == null) { return; } // Safe check

        // Order matters: showHistorial with null clears the old rows and also hides the spinner,
        // so the spinner is shown only after the clear.
        showHistorial(null);
        isLoading = true;
        spinKit.setVisibility(View.VISIBLE);
        Retrofit retro = ClientService.getRetro();
        UserUtils userUtils = UserUtils.getInstance();
        // The request sends the current token and the selected commerce's basis customer number.
        Call<PlataCeroResponse> call = retro.create(ApiClientService.class).obtenerHistorialDePagos(userUtils.getToken(), userUtils.getSelectedComerceNumClienteBasis());
        try {
            call.enqueue(new Callback<PlataCeroResponse>() {
                @Override
                public void onResponse(Call<PlataCeroResponse> call, Response<PlataCeroResponse> response) {
                    PlataCeroResponse resp = response.body();
                    // Only a body whose response field equals "OK" exactly (case-sensitive) counts
                    // as success. A null body, from an error status or an empty reply, or any
                    // other text leads to the error message instead.
                    if (resp != null && "OK".equals(resp.getResponse())) {
                        List<DetallePagosList> pays = resp.getDetallePagosList();
                        // If the view is already gone, no rows are drawn. On this path the spinner
                        // is hidden only by showHistorial.
                        if (getView() != null) {
                            showHistorial(pays);
                        }
                    } else {
                        spinKit.setVisibility(View.GONE);
                        // A fragment detached before the answer shows nothing.
                        if (getContext() != null) { Utils.showMessage(getContext(), getContext().getString(R.string.error_pay_hist) + ".", Toast.LENGTH_LONG); }
                    }
                    // Cleared after both branches of an answer, whether it succeeded or not.
                    isLoading = false;
                }

                @Override
                public void onFailure(Call<PlataCeroResponse> call, Throwable t) {
                    // Covers a network or parsing failure; the list stays empty from the clear
                    // done before the request.
                    isLoading = false;
                    spinKit.setVisibility(View.GONE);
                    if (getContext() != null) { Utils.showMessage(getContext(), getContext().getString(R.string.error_pay_hist) + ".", Toast.LENGTH_LONG); }
                }
            });
        } catch (Exception e) {
            // Reached only if enqueue itself throws; it resets the same state as onFailure.
            isLoading = false;
            spinKit.setVisibility(View.GONE);
            Utils.showMessage(getContext(), getContext().getString(R.string.error_pay_hist) + ".", Toast.LENGTH_LONG);
        }
    }

    private void showHistorial(List<DetallePagosList> pays) {
        // A null list is treated as empty, so the call only clears the container and hides the
        // spinner.
        if (pays == null) { pays = new ArrayList<>(); }
        container.removeAllViews();
        int i = 0;
        // Rows alternate by index: with i++ % 2, rows 0, 2 and 4 get the grey #F3F3F3 and rows 1,
        // 3 and 5 get white.
        int colorPar = Color.parseColor("#F3F3F3");
        int colorImpar = Color.parseColor("#FFFFFF");

        for (final DetallePagosList detallePagosList : pays) {
            LinearLayout detalleLayout = (LinearLayout) inflater.inflate(R.layout.layout_pagos_historial_item, null);
            detalleLayout.setBackgroundColor(i++ % 2 == 0 ? colorPar : colorImpar);

            ((TextView) detalleLayout.findViewById(R.id.pendiente_tipo_doc)).setText(detallePagosList.getTipoDocumento());
            try {
                final TextView nroLegalTxt = detalleLayout.findViewById(R.id.pendiente_fc);
                // Splits the legal number after its fourth character, so "0002123456" becomes
                // "0002-123456". A null number, or one shorter than 4 characters, throws, and the
                // catch leaves the field blank.
                nroLegalTxt.setText(detallePagosList.getNroLegal().substring(0, 4) + "-" + detallePagosList.getNroLegal().substring(4));
            } catch (Exception e) {
                ((TextView) detalleLayout.findViewById(R.id.pendiente_fc)).setText("");
            }
            ((TextView) detalleLayout.findViewById(R.id.pendiente_camion)).setText(detallePagosList.getCamion());
            ((TextView) detalleLayout.findViewById(R.id.pendiente_monto_total)).setText(fmt.format(detallePagosList.getMontoDocumento()));
            ((TextView) detalleLayout.findViewById(R.id.pendiente_monto_pagado)).setText(fmt.format(detallePagosList.getMontoPagado()));

            final TextView fechaEntregaTxt = detalleLayout.findViewById(R.id.pendiente_fecha);
            // The field named for the payment date shows the delivery date; tapping it explains
            // what that date means.
            fechaEntregaTxt.setText(Utils.formatDate(detallePagosList.getFechaEntrega()));
            fechaEntregaTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each of the three tap handlers opens a one-button information dialog with a
                    // fixed message and changes nothing else.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getContext().getString(R.string.title_information))
                            .setPositiveButton(getContext().getString(R.string.accept), null)
                            .setMessage(getContext().getString(R.string.delivery_date))
                            .show();
                }
            });
            final TextView fechaPago = detalleLayout.findViewById(R.id.tv_fecha_pago);
            // Adds a help icon at the end of the payment date label, on the label that opens the
            // payment date explanation.
            fechaPago.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_help_outline, 0);
            ((TextView) detalleLayout.findViewById(R.id.pago_fecha)).setText(Utils.formatDate(detallePagosList.getFechaPago()));
            fechaPago.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getContext().getString(R.string.title_information))
                            .setPositiveButton(getContext().getString(R.string.accept), null)
                            .setMessage(getContext().getString(R.string.msg_pay_date))
                            .show();
                }
            });
            final TextView montoPagadoLabel = (TextView) detalleLayout.findViewById(R.id.pendiente_monto_pagado_label);
            montoPagadoLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getContext().getString(R.string.title_information))
                            .setPositiveButton(getContext().getString(R.string.accept), null)
                            .setMessage(getContext().getString(R.string.msg_pay_method))
                            .show();
                }
            });
            ((TextView) detalleLayout.findViewById(R.id.comprobante)).setText(detallePagosList.getComprobante());
            TextView metodoPagoTxt = detalleLayout.findViewById(R.id.metodo_pago);
            ImageView metodoPagoImg = detalleLayout.findViewById(R.id.imageButtonMetodoPago);
            // A positive sub-method id means a card payment, and the brand is chosen from the
            // provider code. A null or non-positive id falls back to the top-level method id.
            Integer submetodo = detallePagosList.getSubMetodoPagoId();
            if (submetodo != null && submetodo > 0) {
                // The provider code must be non-null here, because a switch on a null String
                // throws NullPointerException. Codes not listed show the generic card icon with
                // the text "Otra Tarjeta".
                switch (detallePagosList.getSubMetodoPagoCodigoProveedor()) {
                    case "1":
                        metodoPagoImg.setImageResource(R.drawable.bt_ic_visa);
                        metodoPagoTxt.setText(detallePagosList.getSubMetodoPagoDesc());
                        break;
                    // Codes "104" and "105" both show the Mastercard icon; each listed brand takes
                    // its label from the sub-method description.
                    case "104":
                        metodoPagoImg.setImageResource(R.drawable.bt_ic_mastercard);
                        metodoPagoTxt.setText(detallePagosList.getSubMetodoPagoDesc());
                        break;
                    case "108":
                        metodoPagoImg.setImageResource(R.drawable.bt_ic_debito_cabal);
                        metodoPagoTxt.setText(detallePagosList.getSubMetodoPagoDesc());
                        break;
                    case "63":
                        metodoPagoImg.setImageResource(R.drawable.bt_ic_cabal);
                        metodoPagoTxt.setText(detallePagosList.getSubMetodoPagoDesc());
                        break;
                    case "106":
                        metodoPagoImg.setImageResource(R.drawable.bt_ic_maestro);
                        metodoPagoTxt.setText(detallePagosList.getSubMetodoPagoDesc());
                        break;
                    case "105":
                        metodoPagoImg.setImageResource(R.drawable.bt_ic_mastercard);
                        metodoPagoTxt.setText(detallePagosList.getSubMetodoPagoDesc());
                        break;
                    case "111":
                        metodoPagoImg.setImageResource(R.drawable.bt_ic_amex);
                        metodoPagoTxt.setText(detallePagosList.getSubMetodoPagoDesc());
                        break;
                    case "24":
                        metodoPagoImg.setImageResource(R.drawable.bt_ic_naranja);
                        metodoPagoTxt.setText(detallePagosList.getSubMetodoPagoDesc());
                        break;
                    case "31":
                        metodoPagoImg.setImageResource(R.drawable.bt_ic_debito_visa);
                        metodoPagoTxt.setText(detallePagosList.getSubMetodoPagoDesc());
                        break;
                    default:
                        metodoPagoImg.setImageResource(R.drawable.bt_ic_unknown);
                        metodoPagoTxt.setText("Otra Tarjeta");
                        break;
                }
            } else {
                // Ids not listed show the wallet icon and label, tinted black.
                switch (detallePagosList.getIdMetodoPago()) {
                    case DetallePagosList.ID_METODO_PAGO_LINK:
                        // The black tint stays on the ImageView once set. Each row is freshly
                        // inflated, so QR and Mercado Pago keep the drawable's own colours.
                        metodoPagoImg.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorBlack));
                        metodoPagoImg.setImageResource(R.drawable.ic_bank);
                        metodoPagoTxt.setText(getString(R.string.debit_card));
                        break;
                    case DetallePagosList.ID_METODO_PAGO_QR:
                        metodoPagoImg.setImageResource(R.drawable.ic_promociones_dig);
                        metodoPagoTxt.setText("QR");
                        break;
                    case DetallePagosList.ID_METODO_PAGO_MERCADOPAGO:
                        metodoPagoImg.setImageResource(R.drawable.ic_mercado_pago);
                        metodoPagoTxt.setText(getString(R.string.mercado_pago_line));
                        break;
                    case DetallePagosList.ID_METODO_PAGO_WABI_PAY:
                        metodoPagoImg.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorBlack));
                        metodoPagoImg.setImageResource(R.drawable.ic_wabi);
                        metodoPagoTxt.setText(getString(R.string.wabi_pay));
                        break;
                    case DetallePagosList.ID_METODO_PAGO_DEBITO:
                        metodoPagoImg.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorBlack));
                        metodoPagoImg.setImageResource(R.drawable.ic_pay_card);
                        metodoPagoTxt.setText(getString(R.string.debit_card));
                        break;
                    case DetallePagosList.ID_METODO_PAGO_TARJETA:
                        metodoPagoImg.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorBlack));
                        metodoPagoImg.setImageResource(R.drawable.ic_pay_card_credit);
                        metodoPagoTxt.setText(getString(R.string.credit_card_title));
                        break;
                    default:
                        metodoPagoImg.setImageResource(R.drawable.ic_billetera);
                        metodoPagoImg.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorBlack));
                        metodoPagoTxt.setText(getString(R.string.label_wallet));
                        break;
                }
            }
            // Rows are added in the order the server sent them.
            container.addView(detalleLayout);
        }
        // Runs even when the list is empty, so the spinner never stays visible after a successful
        // answer.
        spinKit.setVisibility(View.GONE);
    }

    /**
     * Builds a cancellation dialog from the pending-payments dialog layout. The amount text and
     * amount input are hidden, so only the observations field is left. Accept shows the spinner,
     * sends the request with the typed text and hides the keyboard; Cancel only closes the dialog.
     */
    private void anularPedido(DetallePagosList dp) {
        final LinearLayout dialog = (LinearLayout) inflater.inflate(R.layout.layout_pagos_pendientes_dialog, null);
        TextView monto = (TextView) dialog.findViewById(R.id.pagos_dialog_text);
        monto.setVisibility(View.GONE);
        TextView monto_forzado = (TextView) dialog.findViewById(R.id.pagos_dialog_input);
        monto_forzado.setVisibility(View.GONE);
        final TextView observaciones = (TextView) dialog.findViewById(R.id.pagos_dialog_observaciones);
        observaciones.setHint(getContext().getString(R.string.hint_obs) + ".");
        AlertDialog dialogBin = new AlertDialog.Builder(getContext())
                .setTitle(getContext().getString(R.string.title_cancellation_request))
                .setView(dialog)
                .setPositiveButton(getContext().getString(R.string.accept), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        spinKit.setVisibility(View.VISIBLE);
                        // dp is captured by this anonymous listener, which Java allows because it
                        // is never reassigned.
                        anularPedidoCall(dp, observaciones.getText().toString());
                        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(observaciones.getWindowToken(), 0);//hide the keyboard
                    }
                })
                .setNegativeButton(getContext().getString(R.string.cancel), null)
                .create();
        dialogBin.show();
    }

    private void anularPedidoCall(DetallePagosList dp, final String observaciones) {
        Retrofit retro = ClientService.getRetro();
        // A null observation is sent as an empty string, so the request always carries some text.
        String obs = observaciones == null ? "" : observaciones;
        UserUtils userUtils = UserUtils.getInstance();
        // Needs the payment's header id, the logged-in user's id, the observation text and the
        // token; getUser() must return a user here.
        Call<PlataCeroResponse> call = retro.create(ApiClientService.class).solicitarAnulacionPago(dp.getCabeceraId(), userUtils.getUser().getMUserId(), obs, userUtils.getToken());
        try {
            call.enqueue(new Callback<PlataCeroResponse>() {
                @Override
                public void onResponse(Call<PlataCeroResponse> call, Response<PlataCeroResponse> response) {
                    spinKit.setVisibility(View.GONE);
                    // Unlike the history load, this check ignores case, so "ok" also counts as
                    // success.
                    if (response.body() == null || !response.body().getResponse().equalsIgnoreCase("OK")) {
                        Utils.showMessage(getActivity(), getContext().getString(R.string.error_cancellation_request), Toast.LENGTH_LONG);
                    } else {
                        Utils.showMessage(getActivity(), getContext().getString(R.string.msg_cancellation_request_ok), Toast.LENGTH_LONG);
                        // After an accepted cancellation, the history is requested again, which
                        // clears and rebuilds the rows.
                        loadHistorial();
                    }
                }

                @Override
                public void onFailure(Call<PlataCeroResponse> call, Throwable t) {
                    spinKit.setVisibility(View.GONE);
                    Utils.showMessage(getActivity(), getContext().getString(R.string.error_cancellation_request), Toast.LENGTH_LONG);
                }
            });
        } catch (Exception e) {
            spinKit.setVisibility(View.GONE);
            Utils.showMessage(getActivity(), getContext().getString(R.string.error_cancellation_request), Toast.LENGTH_LONG);
        }
    }

    //region Callbacks

    @Override
    public boolean canGoBack() {
        // No inner back steps; the toolbar shows a back arrow, because showBackInToolbar returns
        // true.
        return false;
    }

    @Override
    public void goBack() {

    }

    @Override
    public boolean showBackInToolbar() {
        return true;
    }

    //endregion
}
