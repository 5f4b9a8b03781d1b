/*
 * Shows the delivery history for the selected commerce as a list of cards, each with a product
 * table. onCreateView inflates the layout, picks the title from the AppConfig flags, fills the
 * client header and wires the type spinner, then waits for the token refresh. Only the refresh
 * callback, tokenDidRefresh, attaches the filter button and runs the first load. load clears the
 * list, blocks with a progress dialog and enqueues the history request built from the filter
 * fields. On success it refreshes the header through setDatosCliente and passes the list to show,
 * which rebuilds every card.
 */
package com.lorvotro.micocacolaandina.fragments.hotsale;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lorvotro.micocacolaandina.AppConfig;
import com.lorvotro.micocacolaandina.MainActivity;
import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.client.ApiClientService;
import com.lorvotro.micocacolaandina.client.ClientService;
import com.lorvotro.micocacolaandina.domain.hotsale.EntregaPendiente;
import com.lorvotro.micocacolaandina.domain.hotsale.RemitoResumenProducto;
import com.lorvotro.micocacolaandina.domain.hotsale.ResponseHistoricoEntregas;
import com.lorvotro.micocacolaandina.fragments.FragmentInterface;
import com.lorvotro.micocacolaandina.utils.LocaleHelper;
import com.lorvotro.micocacolaandina.utils.Tracer;
import com.lorvotro.micocacolaandina.utils.UserUtils;
import com.lorvotro.micocacolaandina.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class HistorialEntregasFragment extends Fragment implements FragmentInterface{

    View rootView;
    private LayoutInflater inflater;
    private LinearLayout container;
    /**
     * Indexed by spinner position, so the spinner's entries must follow this order; a position
     * above 2 would throw ArrayIndexOutOfBoundsException.
     */
    public static final String[] FILTROS_TIPO = {"T","P","D"};
    private EditText editTextDireccion;
    private Spinner spinnerTipoEntrega;
    /**
     * Starts at the first code, the same value onNothingSelected restores.
     */
    String filtroTipo=FILTROS_TIPO[0];
    String filtroDireccion="";
    String filtroNombre="";
    public ImageView filtrar;
    /**
     * Set at the start of load and cleared by the response, failure and enqueue-exception paths.
     */
    boolean isLoading;


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).setCurrentMenu(R.id.menu_hot_sale);

        rootView = inflater.inflate(R.layout.layout_hs_historial_entregas, container, false);

        // Each flag check overwrites the title, so when several flags are true the last matching
        // one wins; with none true the layout's own title stays.
        if(AppConfig.isCyberMonday())((TextView)rootView.findViewById(R.id.title)).setText(getText(R.string.title_cyberm_entregas_his));
        if(AppConfig.isCyberMondayAr())((TextView)rootView.findViewById(R.id.title)).setText(getText(R.string.title_cyberm_entregas_his));
        if(AppConfig.isBlackFriday())((TextView)rootView.findViewById(R.id.title)).setText(getText(R.string.title_blackfriday_entregas_his));
        if(AppConfig.isTiendaCC())((TextView)rootView.findViewById(R.id.title)).setText(getText(R.string.title_tiendacc_entregas_his));

        // rootView must already be inflated here, because setDatosCliente looks up its text views.
        setDatosCliente(UserUtils.getInstance().getSelectedComerceNumClienteBasis(),UserUtils.getInstance().getSelectedComerceRazonSocial());
        ((TextView)rootView.findViewById(R.id.nro_cliente)).setText(UserUtils.getInstance().getSelectedComerceNumClienteBasis());
        ((TextView)rootView.findViewById(R.id.razon_social)).setText(UserUtils.getInstance().getSelectedComerceRazonSocial());
        this.container = (LinearLayout) rootView.findViewById(R.id.container);
        this.inflater = inflater;

        this.editTextDireccion = (EditText) rootView.findViewById(R.id.direccion);
        this.spinnerTipoEntrega= (Spinner) rootView.findViewById(R.id.spinner_tipo_historial);
        this.filtrar= (ImageView) rootView.findViewById(R.id.filtrar);
        this.spinnerTipoEntrega.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                filtroTipo=FILTROS_TIPO[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                filtroTipo=FILTROS_TIPO[0];
            }
        });
        // The filter button and the first request wait for this callback so the request is sent
        // with a refreshed token.
        UserUtils.getInstance().refreshToken(new Runnable() {
            @Override
            public void run() {
                tokenDidRefresh();
            }
        });

        return rootView;
    }

    private void tokenDidRefresh() {
        // The refresh can finish after the fragment is detached; load would then fail on a null
        // context when building the dialog.
        if (getActivity()==null){
            return;
        }
        Tracer.saveTrace("ViewHistorialTCC");

        this.filtrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                // Only the address is read on click; the type filter is already kept current by
                // the spinner listener.
                filtroDireccion=editTextDireccion.getText().toString();
                load();
            }
        });

        load();

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    /**
     * Called with the stored values on create and again with the server's values after a
     * successful load, so both the header and the stored business name follow the latest response.
     */
    public void setDatosCliente(String nroCliente,String razonSocial){
        ((TextView)rootView.findViewById(R.id.nro_cliente)).setText(nroCliente);
        ((TextView)rootView.findViewById(R.id.razon_social)).setText(razonSocial);
        UserUtils.getInstance().setSelectedComerceRazonSocial(razonSocial);
    }

    private void load() {

        // Clears the previous cards before the request, so old results do not stay on screen while
        // loading or after an error.
        show(null);

        isLoading = true;

        final ProgressDialog progress = new ProgressDialog(getContext());
        // Not cancelable, so the user waits; each completion path, including the catch below,
        // dismisses it.
        progress.setCancelable(false);
        progress.setTitle(getContext().getString(R.string.please_wait));
        progress.setMessage(getContext().getString(R.string.msg_getting_delivery_history));
        progress.show();

        Retrofit retro = ClientService.getRetro();
        UserUtils user = UserUtils.getInstance();
        Call<ResponseHistoricoEntregas> callback = retro
                .create(ApiClientService.class)
                .historicoObtenerEntregasHistoricas(user.getSelectedComerceNumClienteBasis(),filtroNombre,filtroDireccion,filtroTipo,user.getToken());
        // The catch only covers exceptions thrown while building or enqueuing the call; network
        // errors arrive later in onFailure.
        try {

            callback.enqueue(new Callback<ResponseHistoricoEntregas>() {
                @Override
                public void onResponse(Call<ResponseHistoricoEntregas> call, Response<ResponseHistoricoEntregas> response) {
                    progress.dismiss();
                    if (getContext() == null) {
                        return;
                    }

                    ResponseHistoricoEntregas rObject;
                    // Retrofit's message() is the HTTP reason phrase, which can be empty (HTTP/2
                    // sends none). On a success status an empty phrase is treated the same as "OK";
                    // an error status has no parsed body.
                    if (response.isSuccessful() && ("OK".equals(response.message()) || "".equals(response.message()))) {
                        rObject = response.body();
                        // Concatenating with an empty string turns the client number into text for
                        // setDatosCliente.
                        setDatosCliente(""+rObject.getNumClienteBasis(),rObject.getRazonSocial());
                        HistorialEntregasFragment.this.show(rObject.getRemitosHistoricosList());
                    } else if(response.body()!=null && response.body().getResponseDetail()!=null){
                        Utils.showMessage(getContext(), response.body().getResponseDetail(), Toast.LENGTH_LONG);
                    }else{
                        Utils.showMessage(getContext(), getContext().getString(R.string.error_loading_products_summary) + ".", Toast.LENGTH_LONG);
                    }
                    isLoading = false;
                }

                @Override
                public void onFailure(Call<ResponseHistoricoEntregas> call, Throwable t) {
                    progress.dismiss();
                    isLoading = false;
                    // Unlike onResponse, isLoading is cleared before the detach check, so it
                    // resets even when the fragment is gone.
                    if (getContext() == null) {
                        return;
                    }
                    Utils.showMessage(getContext(),getContext().getString(R.string.error_loading_products_summary) + ".", Toast.LENGTH_LONG);
                }
            });

        }catch(Exception e){
            progress.dismiss();
            isLoading = false;
            Utils.showMessage(getContext(), getContext().getString(R.string.error_loading_products_summary) + ".", Toast.LENGTH_LONG);
        }

    }

    /**
     * null renders an empty list, which is how load clears the screen. Delivery cards show the
     * address and "dd/MM/yyyy - schedule", while the other cards hide both rows and show the
     * pickup icon.
     */
    private void show(List<EntregaPendiente> response){
        List<EntregaPendiente> entrega = (response == null)? new ArrayList<EntregaPendiente>() : response;

        container.removeAllViews();
        // Built without an explicit locale, so it uses the device default; the pattern itself is
        // numeric.
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");

        int grisColor = Color.parseColor("#F3F3F3"), blancoColor = Color.parseColor("#FFFFFF");

        for (EntregaPendiente s : entrega){

            ViewGroup viewEntrega = (ViewGroup)inflater.inflate(R.layout.layout_hs_entrega_item,container,false);
            // The order-number row is always hidden in this history view.
            viewEntrega.findViewById(R.id.layout_nro_pedido).setVisibility(View.GONE);

            ((TextView) viewEntrega.findViewById(R.id.nombre)).setText(s.getConsumidorNombreApellido());

            int tipo;
            if(s.isDelivery()){
                ((TextView) viewEntrega.findViewById(R.id.direccion)).setText(s.getConsumidorDireccion());

                String dia = formato.format(s.getConsumidorDiaEntrega()).toString();
                ((TextView) viewEntrega.findViewById(R.id.fechaEntrega)).setText(dia+" - "+s.getConsumidorHorarioEntrega());
                tipo = R.drawable.ic_delivery;
            }else{
                ((LinearLayout) viewEntrega.findViewById(R.id.layout_dir)).setVisibility(View.GONE);
                ((LinearLayout) viewEntrega.findViewById(R.id.layout_fechaEntrega)).setVisibility(View.GONE);

                tipo = R.drawable.ic_pickup;
            }

            ((ImageView) viewEntrega.findViewById(R.id.tipo)).setImageDrawable(ContextCompat.getDrawable(getContext(), tipo));
            ViewGroup viewProduct = (ViewGroup) viewEntrega.findViewById(R.id.container_item);
            // The header row is inflated with the outer container's layout params but added to
            // this card's product table.
            ViewGroup v1 = (ViewGroup)inflater.inflate(R.layout.layout_hs_producto_item,container,false);

            v1.setBackgroundColor(grisColor);
            TextView descripcion = ((TextView)v1.findViewById(R.id.descripcion));
            TextView cantidad= ((TextView)v1.findViewById(R.id.cantidad));
            descripcion.setTypeface(descripcion.getTypeface(), Typeface.BOLD);
            cantidad.setTypeface(cantidad.getTypeface(), Typeface.BOLD);
            descripcion.setText(getContext().getString(R.string.label_article));
            cantidad.setText(getContext().getString(R.string.label_quantity));
            viewProduct.addView(v1);
            int i=1;
            for (RemitoResumenProducto r : s.getRemitoDetalleList()){

                ViewGroup v2 = (ViewGroup)inflater.inflate(R.layout.layout_hs_producto_item,viewProduct,false);
                // i starts at 1, so rows alternate white, grey, white after the grey header: the
                // first product is white (1 % 2 = 1) and the second is grey (2 % 2 = 0).
                v2.setBackgroundColor(i % 2 == 0 ? grisColor : blancoColor); i++;
                ((TextView)v2.findViewById(R.id.descripcion)).setText(r.getArticuloDesc());
                ((TextView)v2.findViewById(R.id.cantidad)).setText(""+String.format(LocaleHelper.getLocale(),"%.2f", r.getCanUniSubUni()));
                viewProduct.addView(v2);

            }
            container.addView(viewEntrega);
        }
    }

    /**
     * The toolbar shows a back arrow, while canGoBack returns false and goBack does nothing,
     * leaving back handling to the caller.
     */
    @Override
    public boolean showBackInToolbar() {
        return true;
    }

    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public void goBack() {
    }

}
