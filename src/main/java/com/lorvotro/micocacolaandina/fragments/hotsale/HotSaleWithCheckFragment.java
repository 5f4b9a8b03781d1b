/*
 * Hot-sale menu that reveals each section only after the server says whether the commerce's
 * delivery point is registered. onCreateView resets the shared remitosList, hides every entry and
 * waits for the token refresh. tokenDidRefresh checks connectivity, then asks the server, and an
 * "EXITO" body counts as registered. load attaches one shared click listener and sets each entry's
 * visibility from its permission and the registration state. The listener opens a new fragment for
 * the tapped entry.
 */
package com.lorvotro.micocacolaandina.fragments.hotsale;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lorvotro.micocacolaandina.MainActivity;
import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.client.ApiClientService;
import com.lorvotro.micocacolaandina.client.ClientService;
import com.lorvotro.micocacolaandina.utils.OnboardingUtils;
import com.lorvotro.micocacolaandina.utils.Tracer;
import com.lorvotro.micocacolaandina.utils.UserUtils;
import com.lorvotro.micocacolaandina.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class HotSaleWithCheckFragment extends Fragment {

    /**
     * Parallel with permissions: ids[i] is gated by permissions[i], so both arrays must keep the
     * same order and length.
     */
    static final int[] ids = new int[]{R.id.mis_datos, R.id.recibir_productos, R.id.entregar_productos, R.id.historial, R.id.contact};
    /**
     * A null entry means no permission check; here that applies to contact, the last id.
     */
    static final String[] permissions = new String[]{"Menu_HotSale_MisDatos", "Menu_HotSale_RecibirProductos", "Menu_HotSale_EntregarProductos", "Menu_HotSale_HistorialEntregas", null};

    View view;
    View.OnClickListener listener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).setCurrentMenu(R.id.menu_hot_sale);
        // Resets the static remitosList to empty every time this menu is built.
        RecibirProductosFragment.remitosList = "";
        view = inflater.inflate(R.layout.layout_hot_sale, container, false);
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap creates a new fragment instance; an id not listed does nothing.
                switch (v.getId()) {


                    case R.id.mis_datos:

                        MainActivity activity = (MainActivity) getActivity();
                        activity.openFragment(activity.getWebFragment("Menu_HotSale_MisDatos", false, null)
                                .setShowBackInToolbar(true)
                                .setTraceId("ViewMisDatosTCC"));

                        break;
                    case R.id.recibir_productos:
                        ((MainActivity) getActivity()).openFragment(new RecibirProductosFragment());
                        break;
                    case R.id.entregar_productos:
                        ((MainActivity) getActivity()).openFragment(new EntregarProductosTabFragment());
                        break;
                    case R.id.historial:
                        ((MainActivity) getActivity()).openFragment(new HistorialEntregasFragment());
                        break;
                    case R.id.contact:
                        ((MainActivity) getActivity()).openFragment(new HotSaleContactFragment());
                        break;
                }
            }
        };

        // Hides every entry until the server answer arrives, so no section can be used before
        // permissions and registration are known.
        for (int i = 0; i < ids.length; i++) {
            view.findViewById(ids[i]).setVisibility(View.GONE);
        }

        UserUtils.getInstance().refreshToken(new Runnable() {
            @Override
            public void run() {
                tokenDidRefresh();
            }
        });

        return view;
    }

    void tokenDidRefresh() {
        if (getActivity()==null){
            return;
        }
        Tracer.saveTrace("IngresoTiendaCC");
        // When offline, no check is made and the entries stay hidden; the onboarding below is
        // shown either way.
        if (!Utils.isOnline(getActivity())) {
            Utils.showMessage(getContext(), getContext().getString(R.string.internet_connection_error) + ".", Toast.LENGTH_LONG);
        } else {
            esPuntoEntregaDadoDeAlta();
        }
        OnboardingUtils.showOnboarding(getContext(), OnboardingUtils.ONBOARDING_TIENDA, false);
    }

    private void esPuntoEntregaDadoDeAlta() {
        Retrofit retro = ClientService.getRetro();

        UserUtils user = UserUtils.getInstance();

        Call<String> callback = retro
                .create(ApiClientService.class)
                .esPuntoEntregaDadoDeAlta(user.getSelectedComerceNumClienteBasis(), user.getToken());

        callback.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Any body other than "EXITO", including the null body of an error status, is
                // treated as not registered.
                HotSaleWithCheckFragment.this.load("EXITO".equals(response.body()));
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (getContext() == null){
                    return;
                }
                // On failure load never runs, so every entry stays hidden.
                Utils.showMessage(getContext(), getContext().getString(R.string.error_obtaining_status_delivery_point) + ".", Toast.LENGTH_LONG);
            }
        });
    }

    private void load(boolean puntoDadoDeAlta) {
        View root = getView();
        // The answer can arrive after the view is destroyed; without a view there is nothing to
        // update.
        if (root == null) {
            return;
        }
        // Hides the empty view only when the point is not registered; otherwise it keeps its
        // layout visibility.
        if (!puntoDadoDeAlta) {
            getView().findViewById(R.id.empty).setVisibility(View.GONE);
        }
        for (int i = 0; i < ids.length; i++) {
            View view = this.view.findViewById(ids[i]);
            view.setOnClickListener(listener);

            // Because && binds tighter than ||, the test below reads as mis_datos OR (not contact
            // AND not registered). When registered, historial is visible only if its permission is
            // enabled. When not registered, only contact is visible, since its null permission
            // leaves it enabled. mis_datos is always hidden.
            boolean enabled = true;
            if (permissions[i] != null) {
                enabled = UserUtils.getInstance().isPermissionEnabled(permissions[i]);
            }

            // "Mis datos" stays hidden; other sections except contact need an active delivery point
            if (ids[i] == R.id.mis_datos ||
                    ids[i] != R.id.contact &&
                    !puntoDadoDeAlta) {

                enabled = false;

            }

            view.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }
}
