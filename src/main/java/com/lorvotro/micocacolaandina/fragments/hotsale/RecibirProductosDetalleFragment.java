/*
 * Shows the detail of the referrals whose ids an earlier screen left in
 * RecibirProductosFragment.remitosList, lets the user pick which of them to receive, and writes
 * the chosen ids back into that same static field before navigating back. onCreateView sets up the
 * header, the select-all box and the buttons, then refreshes the token and calls load. load
 * fetches the summary through Retrofit and passes the list to show, which rebuilds every row and
 * keeps each row's selection on its RemitoDetalle. confirmarDialog later reads those selection
 * flags. The static field is the only way results go back: cancel and plain back clear it, while
 * confirm overwrites it with the chosen ids.
 */
package com.lorvotro.micocacolaandina.fragments.hotsale;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lorvotro.micocacolaandina.AppConfig;
import com.lorvotro.micocacolaandina.MainActivity;
import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.client.ApiClientService;
import com.lorvotro.micocacolaandina.client.ClientService;
import com.lorvotro.micocacolaandina.domain.hotsale.RemitoDetalle;
import com.lorvotro.micocacolaandina.domain.hotsale.RemitoResumenProducto;
import com.lorvotro.micocacolaandina.domain.hotsale.ResponseRemitosDetalle;
import com.lorvotro.micocacolaandina.fragments.FragmentInterface;
import com.lorvotro.micocacolaandina.utils.LocaleHelper;
import com.lorvotro.micocacolaandina.utils.UserUtils;
import com.lorvotro.micocacolaandina.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RecibirProductosDetalleFragment extends Fragment implements FragmentInterface {
    View v;
    private LayoutInflater inflater;
    private LinearLayout container;
    /**
     * Set at the start of load and cleared on every response, failure or exception path, so
     * setUserVisibleHint does not start a second request while one is pending.
     */
    boolean isLoading;
    /**
     * Last list returned by the server; it stays null until the first successful response. The
     * select-all box re-renders it and confirmarDialog scans it for selected rows.
     */
    List<RemitoDetalle> list;
    CheckBox checkBox;
    /**
     * Set only by confirmar, so canGoBack keeps the ids confirm just wrote instead of clearing
     * them.
     */
    boolean fromButtonConfirm = false;
    /**
     * Rows not in a blocked state, rebuilt on every show call; its size is the total given in the
     * confirmation message.
     */
    List<RemitoDetalle> listActivos = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) this.getActivity()).setCurrentMenu(R.id.menu_hot_sale);
        v = inflater.inflate(R.layout.layout_hs_recibir_productos_detalle, container, false);

        // Each check overwrites the same title, so the last true flag wins; if several are true,
        // the TiendaCC title is shown.
        if(AppConfig.isCyberMonday()){
            ((TextView) v.findViewById(R.id.title)).setText(getText(R.string.title_cyberm_recibir_prod_det));
        }
        if(AppConfig.isCyberMondayAr()){
            ((TextView) v.findViewById(R.id.title)).setText(getText(R.string.title_cyberm_recibir_prod_det));
        }
        if(AppConfig.isBlackFriday()){
            ((TextView) v.findViewById(R.id.title)).setText(getText(R.string.title_blackfriday_recibir_prod_det));
        }
        if(AppConfig.isTiendaCC()){
            ((TextView) v.findViewById(R.id.title)).setText(getText(R.string.title_tiendacc_recibir_prod_det));
        }
        // Besides filling the two header fields, this stores the business name in UserUtils; the
        // next two lines write the same values again.
        setDatosCliente(
                UserUtils.getInstance().getSelectedComerceNumClienteBasis(),
                UserUtils.getInstance().getSelectedComerceRazonSocial());
        ((TextView) v.findViewById(R.id.nro_cliente)).setText(UserUtils.getInstance().getSelectedComerceNumClienteBasis() );
        ((TextView) v.findViewById(R.id.razon_social)).setText(UserUtils.getInstance().getSelectedComerceRazonSocial() );
        v.findViewById(R.id.tooltip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTooltip();
            }
        });
        checkBox = v.findViewById(R.id.check);
        // Toggling select-all redraws the whole list and forces every row's flag to b; blocked
        // rows are reset to false inside show.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                show(list, true, b);
            }
        });
        this.container = (LinearLayout)v.findViewById(R.id.container);
        this.inflater = inflater;
        v.findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmarDialog();
            }
        });
        v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the shared ids first means the previous screen sees no selection after
                // a cancel.
                RecibirProductosFragment.remitosList = "";
                ((MainActivity) getActivity()).onBackPressed();
            }
        });

        // load runs only once the token refresh finishes, so the request sends the current token.
        UserUtils.getInstance().refreshToken(new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
        return v;
    }

    @Override
    public boolean canGoBack() {
        // Any back navigation not started by confirmar discards the ids. The method always returns
        // false.
        if(!fromButtonConfirm){
            RecibirProductosFragment.remitosList = "";
        }
        return false;
    }

    @Override
    public boolean showBackInToolbar() { return true; }
    @Override
    public void goBack() {  }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads each time the fragment becomes visible, unless a request is already pending.
        if (isVisibleToUser) {
            if(!isLoading){
                load();
            }
        }
    }
    /**
     * Needs v to be inflated already, so it can only run from onCreateView onward.
     */
    public void setDatosCliente(String numClienteBasis, String razonSocial) {
        ((TextView) v.findViewById(R.id.nro_cliente)).setText(numClienteBasis );
        ((TextView) v.findViewById(R.id.razon_social)).setText(razonSocial );
        UserUtils.getInstance().setSelectedComerceRazonSocial(razonSocial);
    }


    private void load() {
        // Clears the old rows before the request so stale data is not shown while loading.
        show(null,false, false);
        isLoading = true;

        final ProgressDialog progress = new ProgressDialog(getContext());
        progress.setCancelable(false);
        progress.setTitle( getContext().getString(R.string.please_wait) );
        progress.setMessage( getContext().getString(R.string.msg_loading_product_detail) );
        progress.show();
        Retrofit retrofit = ClientService.getRetro();
        UserUtils userUtils = UserUtils.getInstance();
        // Sends the client number, the comma-separated referral ids from the shared field, and the
        // token.
        Call<ResponseRemitosDetalle> call =
                retrofit.create(ApiClientService.class).recibirProductosObtenerResumenDetalle(
                        userUtils.getSelectedComerceNumClienteBasis(),
                        RecibirProductosFragment.remitosList,
                        userUtils.getToken());
        try {
            call.enqueue(new Callback<ResponseRemitosDetalle>() {
                @Override
                public void onResponse(Call<ResponseRemitosDetalle> call, Response<ResponseRemitosDetalle> response) {
                    progress.dismiss();
                    // A null context means the fragment is detached, so the views and resources
                    // are not touched.
                    if (getContext() == null) {
                        return;
                    }
                    // Success is a success status with a message of exactly "OK" or an empty
                    // message. Anything else is shown as an error, using the body's detail when
                    // present (an error status has no parsed body).
                    if(!response.isSuccessful() || (!"OK".equals(response.message())
                            && !"".equals(response.message())) ) {

                        if(response.body() != null && response.body().getResponseDetail() != null)
                            Utils.showMessage(getContext(), response.body().getResponseDetail(), Toast.LENGTH_LONG);
                        else Utils.showMessage(getContext(), getContext().getString(R.string.error_loading_products_summary) + ".", Toast.LENGTH_LONG);

                    } else {
                        ResponseRemitosDetalle body = response.body();
                        // The concatenation turns the client number into a String for the header
                        // TextView.
                        setDatosCliente(
                                "" + body.getNumClienteBasis(),
                                body.getRazonSocial());
                        list = body.getRemitosList();
                        // Keeps the current select-all state: if it is ticked, every row of the
                        // new list starts selected.
                        show(body.getRemitosList(), true, checkBox.isChecked());
                    }
                    isLoading = false;
                }
                @Override
                public void onFailure(Call<ResponseRemitosDetalle> call, Throwable t) {
                    progress.dismiss();
                    // Cleared before the detached check so a later reload is not blocked.
                    isLoading = false;
                    if (getContext() == null) {
                        return;
                    }
                    Utils.showMessage(getContext(),
                        getContext().getString(R.string.error_loading_products_summary) + ".",
                        Toast.LENGTH_LONG);
                }
            });
        } catch(Exception ex) {
            progress.dismiss();
            isLoading = false;
            Utils.showMessage(getContext(), getContext().getString(R.string.error_loading_products_summary) + ".", Toast.LENGTH_LONG);
        }
    }


    /**
     * A null list is drawn as empty, so show(null, ...) just clears the screen. With updateCheck
     * true, every row's flag is overwritten with checked; with false, the stored flags are kept.
     */
    private void show(List<RemitoDetalle> remitoDetalles, boolean updateCheck, boolean checked) {
        if(remitoDetalles==null) remitoDetalles = new ArrayList<>();
        container.removeAllViews();

        int colorGray = Color.parseColor("#F3F3F3");
        int colorWhite = Color.parseColor("#FFFFFF");
        // Replaced rather than appended to, so its size matches only the rows now on screen.
        listActivos = new ArrayList<>();
        for(final RemitoDetalle remitoDetalle : remitoDetalles) {
            ViewGroup viewGroup = (ViewGroup)inflater.inflate(R.layout.layout_hs_recibir_productos_item, container, false);

            if(updateCheck) remitoDetalle.setSeleccionado(checked);

            // This local box shadows the select-all field; its listener keeps the model flag in
            // step, so confirmarDialog can read the models instead of the views.
            final CheckBox checkBox = (CheckBox)viewGroup.findViewById(R.id.check);
            checkBox.setChecked(remitoDetalle.isSeleccionado());
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    remitoDetalle.setSeleccionado(b);
                }
            });

            // States are matched by exact, case-sensitive text; any other value counts as
            // selectable.
            boolean isAnulado = "Anulado".equals(remitoDetalle.getEstado());
            boolean isCancelado = "Cancelado".equals(remitoDetalle.getEstado());
            boolean isRemIncompleto = "Rem Incompleto".equals(remitoDetalle.getEstado());

            ((TextView)viewGroup.findViewById(R.id.nro_pedido)).setText(remitoDetalle.getNroPedido());
            TextView tvEstado = (TextView)viewGroup.findViewById(R.id.text_estado);
            if(isAnulado || isCancelado || isRemIncompleto){
                // Referrals in these states cannot be selected
                checkBox.setChecked(false);
                checkBox.setEnabled(false);
                // The model flag is cleared too, because select-all may have just set it and
                // confirmarDialog reads the model.
                remitoDetalle.setSeleccionado(false);
                if(isAnulado){
                    tvEstado.setText(getText(R.string.hot_sale_consumer_invalidate_request_no_deliver));
                }else if(isCancelado){
                    tvEstado.setText(getText(R.string.hot_sale_consumer_cancel_request));
                }else{
                    tvEstado.setText(getText(R.string.hot_sale_consumer_incomplete_request));
                }
            }else{
                tvEstado.setVisibility(View.GONE);
                viewGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping anywhere on the row flips the box; setChecked also fires the
                        // box's listener, so the next write stores the same value.
                        boolean isChecked = !checkBox.isChecked();
                        checkBox.setChecked(isChecked);
                        remitoDetalle.setSeleccionado(isChecked);
                    }
                });
                // Only selectable rows are counted toward the total shown in the confirmation.
                if(remitoDetalle!=null) listActivos.add(remitoDetalle);
            }


            ((TextView)viewGroup.findViewById(R.id.check)).setText("N° " + getContext().getString(R.string.label_referral) + ": "+remitoDetalle.getNroLegal() );

            // This local container holds the row's product lines; the row itself goes into the
            // fragment's container at the end.
            ViewGroup container = (ViewGroup) viewGroup.findViewById(R.id.container_item);

            // Header line in gray and bold, with the article and quantity labels.
            ViewGroup viewGroup2 = (ViewGroup)inflater.inflate(R.layout.layout_hs_producto_item, this.container, false);
            viewGroup2.setBackgroundColor(colorGray);
            TextView tvProducto = ((TextView)viewGroup2.findViewById(R.id.descripcion));
            TextView tvCantidad = ((TextView)viewGroup2.findViewById(R.id.cantidad));
            tvProducto.setTypeface(tvProducto.getTypeface(), Typeface.BOLD);
            tvCantidad.setTypeface(tvCantidad.getTypeface(), Typeface.BOLD);
            tvProducto.setText(getContext().getString(R.string.label_article));
            tvCantidad.setText(getContext().getString(R.string.label_quantity));
            container.addView(viewGroup2);
            // Products alternate colors starting after the gray header: cont 1 gives white, 2
            // gives gray, 3 gives white.
            int cont=1;
            for(RemitoResumenProducto producto : remitoDetalle.getRemitoDetallesList()) {
                viewGroup2 = (ViewGroup)inflater.inflate(R.layout.layout_hs_producto_item, container, false);
                viewGroup2.setBackgroundColor(cont++%2==0?colorGray:colorWhite);
                ((TextView)viewGroup2.findViewById(R.id.descripcion)).setText(producto.getArticuloDesc());
                ((TextView)viewGroup2.findViewById(R.id.cantidad)).setText(""+String.format(LocaleHelper.getLocale(), "%.2f",producto.getCanUniSubUni()));
                container.addView(viewGroup2);
            }
            // The row is added only after all its product lines are in place.
            this.container.addView(viewGroup);
        }
    }

    /**
     * The count comes from every row in list and the total from listActivos. For example, with 5
     * referrals of which 1 is cancelled and 2 are ticked, the message reads 2 of 4.
     */
    void confirmarDialog(){
        StringBuffer remitosSeleccionados = new StringBuffer();
        int count=0, totales = 0;
        totales = listActivos.size();
        if (list != null) {
            for(RemitoDetalle remitoDetalle : list) {
                if (remitoDetalle.isSeleccionado()) {
                    // Ids are joined with commas, e.g. 10 and 12 give "10,12,"; the trailing comma
                    // is removed below, giving "10,12".
                    remitosSeleccionados.append(remitoDetalle.getRemitoId()+",");
                    count++;
                }
            }
        }
        // Drop the trailing comma
        if(remitosSeleccionados.length()>0){
            remitosSeleccionados.delete(remitosSeleccionados.length()-1,remitosSeleccionados.length());
        }

        // With nothing selected, only an error is shown and no confirmation dialog opens.
        if(count==0) {
            showError(getContext().getString(R.string.error_must_select_referral) + ".");
            return;
        }

        // A final copy is needed so the dialog's click listener can capture it.
        final String listaRemitos = remitosSeleccionados.toString();

        new AlertDialog.Builder(getContext())
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(getContext().getString(R.string.label_confirm))
                .setMessage( getContext().getString(R.string.msg_you_are_sure_to_select)
                        + " " + count +
                        " "+getContext().getString(R.string.msg_referral_of)+" " + totales + "?")
                .setNegativeButton(getContext().getString(R.string.cancel),null)
                .setPositiveButton(getContext().getString(R.string.accept), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button acts; the negative button has no listener and
                        // just closes the dialog.
                        RecibirProductosDetalleFragment.this.confirmar(listaRemitos);
                    }
                }).create().show();
    }
    /**
     * Writes the ids before going back, and sets the flag so canGoBack does not clear them.
     */
    void confirmar(String listaRemitos){
        RecibirProductosFragment.remitosList = listaRemitos;
        fromButtonConfirm = true;
        ((MainActivity) getActivity()).onBackPressed();
    }
    /**
     * Simple error dialog whose only button closes it.
     */
    void showError(String msg){
        new AlertDialog.Builder(getContext())
                .setIcon(R.drawable.ic_error)
                .setTitle(getContext().getString(R.string.label_error))
                .setMessage(msg)
                .setNegativeButton(getContext().getString(R.string.accept),null).create().show();

    }
    /**
     * Help dialog about the item quantities listed per referral, opened from the tooltip icon.
     */
    void showTooltip(){
        new AlertDialog.Builder(getContext())
                .setIcon(R.drawable.ic_help_outline)
                .setTitle(getContext().getString(R.string.title_information))
                .setMessage(getContext().getString(R.string.msg_items_quantities_per_referral) + ".")
                .setNegativeButton(getContext().getString(R.string.accept),null)
                .create().show();
    }
}
