/*
 * Shows the pending deliveries of the selected client as a stack of cards, each with its own
 * product table. The filter values live in fields. The spinner stores a type code when an entry is
 * selected, and the filter button reads the address box and then calls load. load also runs once
 * when the view is created and sends the current filters. A successful reply clears and rebuilds
 * the cards through show, and it pushes the client number and business name returned by the server
 * into the parent tab fragment's header.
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

import com.lorvotro.micocacolaandina.MainActivity;
import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.client.ApiClientService;
import com.lorvotro.micocacolaandina.client.ClientService;
import com.lorvotro.micocacolaandina.domain.hotsale.EntregaPendiente;
import com.lorvotro.micocacolaandina.domain.hotsale.RemitoResumenProducto;
import com.lorvotro.micocacolaandina.domain.hotsale.ResponseEntregasPendientes;
import com.lorvotro.micocacolaandina.utils.LocaleHelper;
import com.lorvotro.micocacolaandina.utils.UserUtils;
import com.lorvotro.micocacolaandina.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class EntregasPendientesFragment extends Fragment {

    boolean isLoading;
    public ImageView filtrar;
    private LayoutInflater inflater;
    private LinearLayout container;

    private EditText editTextDireccion;
    private Spinner spinnerTipoEntrega;

    /**
     * Codes sent as the delivery-type filter, indexed by spinner position. The spinner's entries
     * must keep this order and number at most three, since a larger position would index past the
     * array. The first code is the default.
     */
    public static final String[] FILTROS_TIPO = new String[]{"T","P", "D"};

    String filtroDireccion = "";
    /**
     * Sent with every request but never assigned in this class, so it stays empty unless set from
     * outside.
     */
    String filtroNombre  = "";
    String filtroTipo = FILTROS_TIPO[0];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).setCurrentMenu(R.id.menu_hot_sale);
        View view = inflater.inflate(R.layout.layout_hs_entregas_pendientes, viewGroup, false);
        container = (LinearLayout) view.findViewById(R.id.container);

        this.inflater = inflater;
        editTextDireccion = (EditText) view.findViewById(R.id.direccion);
        spinnerTipoEntrega = (Spinner) view.findViewById(R.id.spinner_tipo_entregas);
        filtrar = (ImageView) view.findViewById(R.id.filtrar);


        spinnerTipoEntrega.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Selecting a type only records the code; the list is not reloaded until the
                // filter button is pressed.
                filtroTipo = FILTROS_TIPO[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                filtroTipo = FILTROS_TIPO[0];;
            }
        });

        filtrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                // The address text is read only on this click, so edits made without pressing the
                // button are not sent.
                filtroDireccion = editTextDireccion.getText().toString();
                load();
            }
        });



        load();

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void load() {
       // Clearing the list first means cards from the previous filter never stay on screen while
       // the request is pending or after it fails.
       show(null);

        isLoading = true;

        // The dialog cannot be cancelled, so it stays up until one of the callbacks or the catch
        // block dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(getContext());

        progressDialog.setCancelable(false);
        progressDialog.setTitle(getContext().getString(R.string.please_wait));
        progressDialog.setMessage(getContext().getString(R.string.msg_getting_pending_delivery));
        progressDialog.show();

        Retrofit retro = ClientService.getRetro();
        UserUtils userUtils = UserUtils.getInstance();
        // The request carries the selected client number, the three filters and the session token.
        // The filter values are read now, so changes made while the call is in flight apply only
        // to the next load.
        Call<ResponseEntregasPendientes> call = retro.create(ApiClientService.class).obtenerEntregasPendientes(
                userUtils.getSelectedComerceNumClienteBasis(),
                filtroNombre,
                filtroDireccion,
                filtroTipo,
                userUtils.getToken());

        try {
            call.enqueue(new Callback<ResponseEntregasPendientes>() {
                @Override
                public void onResponse(Call<ResponseEntregasPendientes> call, Response<ResponseEntregasPendientes> response) {
                    progressDialog.dismiss();
                    // A null context means the fragment was detached while the call ran, so
                    // nothing is shown.
                    if (getContext() == null) {
                        return;
                    }

                    // The reply counts as an error when the HTTP status is not a success or its
                    // status message is neither "OK" nor empty (HTTP/2 sends none). An error
                    // status has no parsed body.
                    if (!response.isSuccessful() || (!"OK".equals(response.message()) && !"".equals(response.message()))) {
                        // A detail message from the server is preferred; otherwise a generic error
                        // with a trailing period is shown.
                        if (response.body() != null && response.body().getResponseDetail() != null) {
                            Utils.showMessage(getContext(), response.body().getResponseDetail(), Toast.LENGTH_LONG);
                        } else {
                            Utils.showMessage(getContext(), getContext().getString(R.string.error_loading_products_summary) + ".", Toast.LENGTH_LONG);
                        }
                    } else {
                        ResponseEntregasPendientes responseEntregasPendientes = response.body();
                        // The parent is null when this fragment is not nested, and the header
                        // update is then skipped. Appending the client number to an empty string
                        // turns it into text.
                        EntregarProductosTabFragment parent = ((EntregarProductosTabFragment) getParentFragment());
                        if(parent != null) {
                            parent.setDatosCliente(responseEntregasPendientes.getNumClienteBasis()+"", responseEntregasPendientes.getRazonSocial());
                        }
                        // A null list from the server is drawn as an empty list by show.
                        show(responseEntregasPendientes.getRemitosPendientesList());
                    }

                    // isLoading is cleared on all three exit paths: success or error reply,
                    // failure, and exception (a reply after the screen is gone is dropped).
                    isLoading = false;
                }

                @Override
                public void onFailure(Call<ResponseEntregasPendientes> call, Throwable t) {
                    progressDialog.dismiss();
                    isLoading = false;
                    if (getContext() == null) {
                        return;
                    }
                    Utils.showMessage(getContext(), getContext().getString(R.string.error_loading_products_summary) + ".", Toast.LENGTH_LONG);
                }
            });
        } catch (Exception e) {
            // Reached only if enqueue itself throws; the dialog is dismissed and the same generic
            // error is shown as for a network failure.
            progressDialog.dismiss();
            isLoading = false;
            Utils.showMessage(getContext(), getContext().getString(R.string.error_loading_products_summary) + ".", Toast.LENGTH_LONG);
        }
    }

    /**
     * Rebuilds the whole card list: each call removes every existing card first, so the screen
     * shows only the last list passed in. Each card gets a state label, the consumer's name and
     * delivery details, plus a product table whose header and rows are inflated separately into
     * container_item.
     */
    private void show(List<EntregaPendiente> list) {
        if(list == null) {
            list = new ArrayList<EntregaPendiente>();
        }

        container.removeAllViews();
        SimpleDateFormat simpleDateFormatNew = new SimpleDateFormat("dd/MM/yyyy");

        int simpleColor1 = Color.parseColor("#F3F3F3");
        int simpleColor2 = Color.parseColor("#FFFFFF");

        for(EntregaPendiente item: list) {
            View itemView = inflater.inflate(R.layout.layout_hs_entrega_item, container, false);
            View itemProducto;
            // Only the exact state strings Anulado and Cancelado grey out the card and show a
            // state label; any other state hides the label.
            boolean anulado = "Anulado".equals(item.getEstado());
            boolean cancelado = "Cancelado".equals(item.getEstado());
            ((TextView) itemView.findViewById(R.id.nro_pedido)).setText(item.getNroPedido());

            TextView textViewEstado =  ((TextView)itemView.findViewById(R.id.text_estado));
            if(anulado || cancelado) {
                itemView.setBackgroundColor(0xfff8f8f8);
                textViewEstado.setText(getText(anulado  ? R.string.hot_sale_consumer_invalidate_request : R.string.hot_sale_consumer_cancel_request));
            }
            else {
                textViewEstado.setVisibility(View.GONE);
            }
            ((TextView) itemView.findViewById(R.id.nombre)).setText(item.getConsumidorNombreApellido());
            int icon = 0;

            // Delivery orders show the address and a date formatted as day/month/four-digit year,
            // followed by " - " and the time slot. Pickup orders hide both rows and get the pickup
            // icon.
            if(item.isDelivery()) {
                ((TextView) itemView.findViewById(R.id.direccion)).setText(item.getConsumidorDireccion());
                String fechaString = simpleDateFormatNew.format(item.getConsumidorDiaEntrega()).toString();
                ((TextView) itemView.findViewById(R.id.fechaEntrega)).setText(fechaString + " - " + item.getConsumidorHorarioEntrega());
                icon = R.drawable.ic_delivery;
            } else {
                ((LinearLayout) itemView.findViewById(R.id.layout_dir)).setVisibility(View.GONE);
                ((LinearLayout) itemView.findViewById(R.id.layout_fechaEntrega)).setVisibility(View.GONE);
                icon = R.drawable.ic_pickup;
            }
            ((ImageView) itemView.findViewById(R.id.tipo)).setImageDrawable(ContextCompat.getDrawable(getContext(), icon));
            ViewGroup containerItem = (ViewGroup) itemView.findViewById(R.id.container_item);

            // Header row
            itemProducto = inflater.inflate(R.layout.layout_hs_producto_item, container, false);
            itemProducto.setBackgroundColor(simpleColor1);
            TextView textViewDescripcion = (TextView) itemProducto.findViewById(R.id.descripcion);
            TextView textViewCantidad = (TextView) itemProducto.findViewById(R.id.cantidad);
            textViewDescripcion.setTypeface(textViewDescripcion.getTypeface(), Typeface.BOLD);
            textViewCantidad.setTypeface(textViewCantidad.getTypeface(), Typeface.BOLD);
            textViewDescripcion.setText(getContext().getString(R.string.label_article));
            textViewCantidad.setText(getContext().getString(R.string.label_quantity));
            containerItem.addView(itemProducto);

            // Row colours alternate starting from 1: row 1 is white, row 2 grey, row 3 white, so
            // the first product row always differs from the grey header. An empty product list
            // leaves only the header.
            int number = 1;

            for (RemitoResumenProducto productoResumen : item.getRemitoDetalleList()) {
                itemProducto = inflater.inflate(R.layout.layout_hs_producto_item, containerItem, false);
                // Only the colour alternates between rows; every row is built from the same
                // product layout.
                itemProducto.setBackgroundColor(number % 2 == 0 ? simpleColor1 : simpleColor2);
                ((TextView) itemProducto.findViewById(R.id.descripcion)).setText(productoResumen.getArticuloDesc());
                ((TextView) itemProducto.findViewById(R.id.cantidad)).setText("" + String.format(LocaleHelper.getLocale(), "%.2f", productoResumen.getCanUniSubUni()));
                containerItem.addView(itemProducto);
                number++;
            }

            // The card is added only after its table is complete, so cards keep the order of the
            // server list.
            container.addView(itemView);
        }
    }
}
