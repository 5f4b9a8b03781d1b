/*
 * Shows the products a customer is due to receive and lets the user confirm receipt of the
 * matching delivery notes. The views are built first with an empty table. After a token refresh,
 * continueToLoad requests the product summary and, if it has no ids yet, the delivery-note list.
 * checkRemitos joins that list's ids into the static remitosList. confirmarDialog checks
 * connectivity and that string before confirmar sends it to the server. A successful confirmation
 * empties remitosList and reloads both requests. The static string outlives any single instance,
 * while isLoading lives on one instance and gates reloads when the fragment becomes visible.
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
import com.lorvotro.micocacolaandina.domain.hotsale.ResponseConfirmacionEntrega;
import com.lorvotro.micocacolaandina.domain.hotsale.ResponseRemitosDetalle;
import com.lorvotro.micocacolaandina.domain.hotsale.ResponseRemitosResumen;
import com.lorvotro.micocacolaandina.fragments.FragmentInterface;
import com.lorvotro.micocacolaandina.utils.LocaleHelper;
import com.lorvotro.micocacolaandina.utils.Tracer;
import com.lorvotro.micocacolaandina.utils.UserUtils;
import com.lorvotro.micocacolaandina.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Each server call passes the selected customer number, the shared remitosList and the current
 * token, and every callback returns early once getContext() is null, so nothing is drawn on a
 * detached fragment.
 */
public class RecibirProductosFragment extends Fragment implements FragmentInterface {
    /**
     * Table body that show clears and refills; set in onCreateView, so show needs onCreateView to
     * have run.
     */
    private LinearLayout container;
    /**
     * Kept from onCreateView so show can inflate rows outside that call.
     */
    private LayoutInflater inflater;
    /**
     * setDatosCliente reads its TextViews from here, so it fails if called before onCreateView
     * assigns it.
     */
    View rootView;
    /**
     * Set true by load and loadRemitosList and set false in their callbacks; both requests share
     * this one flag, so whichever callback finishes first clears it.
     */
    boolean isLoading;
    // Lista de ids de remitos separados por coma, compartida entre instancias
    public static String remitosList="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity)getActivity()).setCurrentMenu(R.id.menu_hot_sale);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.layout_hs_recibir_productos, container, false);

        // These checks run in order and each match overwrites the title, so when several flags are
        // true the last one wins; if none is true the layout's own title stays.
        if (AppConfig.isCyberMonday()) {
            ((TextView) rootView.findViewById(R.id.title)).setText(getText(R.string.title_cyberm_recibir_prod));
        }
        if (AppConfig.isCyberMondayAr()) {
            ((TextView) rootView.findViewById(R.id.title)).setText(getText(R.string.title_cyberm_recibir_prod));
        }
        if (AppConfig.isBlackFriday()) {
            ((TextView) rootView.findViewById(R.id.title)).setText(getText(R.string.title_blackfriday_recibir_prod));
        }

        if (AppConfig.isTiendaCC()) {
            ((TextView) rootView.findViewById(R.id.title)).setText(getText(R.string.title_tiendacc_recibir_prod));
        }
        // Fills the header from the stored selection at once; a successful summary response later
        // overwrites it with the server's values.
        setDatosCliente(UserUtils.getInstance().getSelectedComerceNumClienteBasis(),UserUtils.getInstance().getSelectedComerceRazonSocial());

        this.container = (LinearLayout) rootView.findViewById(R.id.container);
        this.inflater = inflater;

        rootView.findViewById(R.id.tooltip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTooltip();
            }
        });

        rootView.findViewById(R.id.detalle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).openFragment(new RecibirProductosDetalleFragment());
            }
        });
        rootView.findViewById(R.id.confirmar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmarDialog();
            }
        });

        // Passing null draws only the header row, so the table has its column titles while data
        // loads.
        show(null);
        // The loads run inside the refresh callback because every request reads
        // userUtils.getToken() at call time.
        UserUtils.getInstance().refreshToken(new Runnable() {
            @Override
            public void run() {
                continueToLoad();
            }
        });

        return rootView;
    }

    /**
     * On the first run remitosList is usually empty, so load sends an empty id string while
     * loadRemitosList fetches the ids in parallel.
     */
    void continueToLoad() {
        Tracer.saveTrace("ViewRecibirProductosTCC");
        load();
        // The static list is fetched only while it is empty, so a new instance reuses ids from an
        // earlier one until a successful confirmation clears them.
        if (remitosList.isEmpty()) {
            // Se carga la lista global de remitos si está vacía; se necesita para poder confirmar.
            loadRemitosList();
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible)
    {
        super.setUserVisibleHint(visible);
        // Reloads each time the fragment turns visible, unless isLoading still marks a request in
        // progress.
        if (visible && !isLoading)
        {
            continueToLoad();
        }
    }

    /**
     * Besides updating both labels, stores the business name back in UserUtils, so a name returned
     * by the server replaces the stored one.
     */
    public void setDatosCliente(String cliente, String razonSocial) {
        ((TextView) rootView.findViewById(R.id.nro_cliente)).setText(cliente);
        ((TextView) rootView.findViewById(R.id.razon_social)).setText(razonSocial);
        UserUtils.getInstance().setSelectedComerceRazonSocial(razonSocial);
    }

    private void load() {
        isLoading = true;
        // Not cancelable, so the user can't act on the screen until a callback or the catch block
        // dismisses it.
        final ProgressDialog progress = new ProgressDialog(getContext());
        progress.setCancelable(false);
        progress.setTitle(getContext().getString(R.string.please_wait));
        progress.setMessage(getContext().getString(R.string.msg_loading_products));
        progress.show();
        Retrofit retro = ClientService.getRetro();
        final UserUtils userUtils = UserUtils.getInstance();
        String numClienteBasis = userUtils.getSelectedComerceNumClienteBasis();

        final Call<ResponseRemitosResumen> call = retro.create(ApiClientService.class).recibirProductosObtenerResumen(numClienteBasis, remitosList, userUtils.getToken());
        try {
            call.enqueue(new Callback<ResponseRemitosResumen>() {
                @Override
                public void onResponse(Call<ResponseRemitosResumen> call, Response<ResponseRemitosResumen> response) {
                    progress.dismiss();
                    if (getContext() == null) {
                        return;
                    }

                        // On a success status an empty message is accepted as well as "OK"; an
                        // HTTP/2 response carries no reason phrase.
                        if (response.isSuccessful() && ("OK".equals(response.message()) || "".equals(response.message()))) {
                            ResponseRemitosResumen remitosResumen = response.body();
                            // Prepending "" turns the customer number into a String whatever its
                            // type, as setText needs here.
                            setDatosCliente("" + remitosResumen.getNumClienteBasis(), remitosResumen.getRazonSocial());
                            show(remitosResumen.getResumenProductosList());
                        } else {
                            // Prefers the server's own detail text and falls back to the generic
                            // summary error when the body or detail is missing.
                            if (response.body() != null && response.body().getResponseDetail() != null) {
                                Utils.showMessage(getContext(), response.body().getResponseDetail(), Toast.LENGTH_LONG);
                            } else {
                                Utils.showMessage(getContext(), getContext().getString(R.string.error_loading_products_summary) + ".", Toast.LENGTH_LONG);
                            }
                        }
                    isLoading = false;
                }

                @Override
                public void onFailure(Call<ResponseRemitosResumen> call, Throwable t) {
                    progress.dismiss();
                    isLoading = false;
                    if (getContext() == null) {
                        return;
                    }
                    Utils.showMessage(getContext(), getContext().getString(R.string.error_loading_products_summary) + ".", Toast.LENGTH_LONG);
                }
            });
        } catch(Exception e) {
            progress.dismiss();
            isLoading = false;
            Utils.showMessage(getContext(), getContext().getString(R.string.error_loading_products_summary) + ".", Toast.LENGTH_LONG);
        }
    }

    /**
     * Same request pattern as load, but the response is used only to rebuild remitosList, not to
     * draw anything.
     */
    private void loadRemitosList() {
        isLoading = true;
        final ProgressDialog progress = new ProgressDialog(getContext());
        progress.setCancelable(false);
        progress.setTitle(getContext().getString(R.string.please_wait));
        progress.setMessage(getContext().getString(R.string.msg_loading_product_detail));
        progress.show();
        Retrofit retro = ClientService.getRetro();
        final UserUtils userUtils = UserUtils.getInstance();
        String numClienteBasis = userUtils.getSelectedComerceNumClienteBasis();
        // peticion para obtener lista de remitos
        final Call<ResponseRemitosDetalle> call = retro.create(ApiClientService.class).recibirProductosObtenerResumenDetalle(numClienteBasis, remitosList, userUtils.getToken());
        try {
            call.enqueue(new Callback<ResponseRemitosDetalle>() {
                @Override
                public void onResponse(Call<ResponseRemitosDetalle> call, Response<ResponseRemitosDetalle> response) {
                    progress.dismiss();
                    if (getContext() == null) {
                        return;
                    }
                    if (response.isSuccessful() && ("OK".equals(response.message()) || "".equals(response.message()))) {
                            // Success only updates the shared id string; the table is still drawn
                            // from load's summary response.
                            checkRemitos(response.body().getRemitosList());
                    } else {
                        if (response.body() != null && response.body().getResponseDetail() != null) {
                            Utils.showMessage(getContext(), response.body().getResponseDetail(), Toast.LENGTH_LONG);
                        } else {
                            Utils.showMessage(getContext(), getContext().getString(R.string.error_loading_products_summary) + ".", Toast.LENGTH_LONG);
                        }
                    }
                    isLoading = false;
                }

                @Override
                public void onFailure(Call<ResponseRemitosDetalle> call, Throwable t) {
                    progress.dismiss();
                    isLoading = false;
                    if (getContext() == null) {
                        return;
                    }
                    Utils.showMessage(getContext(), getContext().getString(R.string.error_loading_products_summary) + ".", Toast.LENGTH_LONG);
                }

                // Joins the ids with commas and drops the final comma. For ids 12, 15 and 20 the
                // buffer holds "12,15,20," and ends as "12,15,20". An empty list yields "", which
                // later makes confirmarDialog show the must-select error.
                private void checkRemitos(List<RemitoDetalle> remitosList2) {
                    StringBuffer strBuffer = new StringBuffer();
                    for (RemitoDetalle detalle : remitosList2) {
                        strBuffer.append(detalle.getRemitoId() + ",");
                    }
                    if (strBuffer.length() > 0) {
                        strBuffer.delete(strBuffer.length() - 1, strBuffer.length());
                    }
                    // Writes the outer static field, not this method's parameter, so every
                    // instance sees the new ids.
                    remitosList = strBuffer.toString();

                }
            });
        } catch(Exception e) {
            progress.dismiss();
            isLoading = false;
            Utils.showMessage(getContext(), getContext().getString(R.string.error_loading_products_summary) + ".", Toast.LENGTH_LONG);
        }
    }

    /**
     * Rebuilds the whole table on each call: one bold header row followed by one row per product,
     * in list order.
     */
    private void show(List<RemitoResumenProducto> items) {
        if (items == null) {
            items = new ArrayList<>();
        }

        container.removeAllViews();

        // The header uses the light gray held in odd; item rows alternate starting from white.
        int odd = Color.parseColor("#F3F3F3");
        int even = Color.parseColor("#FFFFFF");

        // Passing container as parent gives the header layout params from the XML root without
        // attaching it yet.
        ViewGroup item = (ViewGroup)inflater.inflate(R.layout.layout_hs_producto_item, container, false);
        item.setBackgroundColor(odd);
        TextView headerDescription = (TextView)item.findViewById(R.id.descripcion);
        TextView headerCantidad = (TextView)item.findViewById(R.id.cantidad);

        headerDescription.setTypeface(headerDescription.getTypeface(), Typeface.BOLD);
        headerCantidad.setTypeface(headerCantidad.getTypeface(), Typeface.BOLD);

        headerDescription.setText(getContext().getString(R.string.label_article));
        headerCantidad.setText(getContext().getString(R.string.label_quantity));

        container.addView(item);

        int i = 1;
        for (RemitoResumenProducto resumen : items) {
            // Inflated with a null parent, so addView gives the row the container's default layout
            // params instead of those on the XML root.
            item = (ViewGroup)inflater.inflate(R.layout.layout_hs_producto_item, null);
            // i starts at 1, so the first item (1 % 2 = 1) gets white and the second (2 % 2 = 0)
            // gets gray, alternating from the gray header.
            item.setBackgroundColor(i++ % 2 == 0 ? odd : even);
            TextView description = (TextView)item.findViewById(R.id.descripcion);
            description.setText(resumen.getArticuloDesc());
            TextView cantidad = (TextView)item.findViewById(R.id.cantidad);
            // Always two decimals in the app's locale, e.g. 3.5 becomes "3.50", or "3,50" where a
            // comma is the decimal mark.
            cantidad.setText(""+String.format(LocaleHelper.getLocale(),"%.2f", resumen.getCanUniSubUni()));
            container.addView(item);
        }
    }

    /**
     * Checks run in order: no connection gives an error with only a cancel button, then an empty
     * id string gives a must-select error, and only then does the confirmation dialog appear.
     */
    void confirmarDialog() {
        if (!((MainActivity)getActivity()).isOnline()) {
            new AlertDialog.Builder(getContext())
                    .setTitle(getContext().getString(R.string.label_error))
                    .setMessage(getContext().getString(R.string.error_no_wifi))
                    .setNegativeButton(getContext().getString(R.string.cancel), null)
                    .create()
                    .show();
            return;
        }

        // Empty while loadRemitosList hasn't finished, after it failed, or when the server
        // returned no delivery notes.
        if (remitosList.isEmpty()) {
            new AlertDialog.Builder(getContext())
                    .setTitle(getContext().getString(R.string.label_error))
                    .setMessage(getContext().getString(R.string.error_must_select_referral))
                    .setNegativeButton(getContext().getString(R.string.cancel), null)
                    .create()
                    .show();
        } else {
            new AlertDialog.Builder(getContext())
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setTitle(getContext().getString(R.string.label_confirm))
                    .setMessage(getContext().getString(R.string.msg_confirm_article_reception))
                    .setNegativeButton(getContext().getString(R.string.cancel), null)
                    .setPositiveButton(getContext().getString(R.string.accept), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The request is sent only after the user accepts; cancel just closes
                            // the dialog.
                            confirmar();
                        }
                    })
                    .create()
                    .show();
        }
    }

    void confirmar() {
        // Unlike load, this doesn't set isLoading to true, though its callbacks set it to false.
        final ProgressDialog progress = new ProgressDialog(getContext());
        progress.setCancelable(false);
        progress.setTitle(getContext().getString(R.string.please_wait));
        progress.setMessage(getContext().getString(R.string.msg_confirm_reception));
        progress.show();
        Retrofit retro = ClientService.getRetro();
        final UserUtils userUtils = UserUtils.getInstance();
        String numClienteBasis = userUtils.getSelectedComerceNumClienteBasis();

        // Se envian remitosList para confirmar.
        final Call<ResponseConfirmacionEntrega> call = retro.create(ApiClientService.class).recibirProductosConfirmarRecepcion(numClienteBasis, remitosList, userUtils.getToken());
        try {
            call.enqueue(new Callback<ResponseConfirmacionEntrega>() {
                @Override
                public void onResponse(Call<ResponseConfirmacionEntrega> call, Response<ResponseConfirmacionEntrega> response) {
                    progress.dismiss();
                    if (getContext() == null) {
                        return;
                    }
                    if (response.isSuccessful() && ("OK".equals(response.message()) || "".equals(response.message()))) {
                        showConfirmacionSuccess(response.body());
                    } else {
                        // Any other answer goes to the error dialog with the response body, which
                        // an error status leaves null.
                        showConfirmacionError(response.body());
                    }
                    isLoading = false;
                }

                @Override
                public void onFailure(Call<ResponseConfirmacionEntrega> call, Throwable t) {
                    progress.dismiss();
                    isLoading = false;
                    if (getContext() == null) {
                        return;
                    }
                    Utils.showMessage(getContext(), getContext().getString(R.string.error_loading_products_summary) + ".", Toast.LENGTH_LONG);
                }
            });
        } catch(Exception e) {
            progress.dismiss();
            isLoading = false;
            Utils.showMessage(getContext(), getContext().getString(R.string.error_loading_products_summary) + ".", Toast.LENGTH_LONG);
        }
    }

    void showTooltip() {
        new AlertDialog.Builder(getContext())
                .setIcon(R.drawable.ic_help_outline)
                .setTitle(getContext().getString(R.string.title_information))
                .setMessage(getContext().getString(R.string.msg_articles_total_amounts) + ".")
                .setNegativeButton(getContext().getString(R.string.accept), null)
                .create()
                .show();
    }

    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public boolean showBackInToolbar() {
        return true;
    }

    @Override
    public void goBack() {
    }

    /**
     * Shows the server's confirmation text; the request state is reset only when the user presses
     * accept.
     */
    void showConfirmacionSuccess(ResponseConfirmacionEntrega confirmacionEntrega) {
        new AlertDialog.Builder(getContext())
                .setIcon(R.drawable.ic_success)
                .setTitle(getContext().getString(R.string.label_exito))
                .setMessage(confirmacionEntrega.getMensajeConfirmacion())
                .setNegativeButton(getContext().getString(R.string.accept), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Se resetea la lista de remitos y se recargan los datos
                        remitosList = "";
                        // load runs with the emptied id string while loadRemitosList refills it in
                        // parallel.
                        load();
                        loadRemitosList();
                    }
                })
                .create()
                .show();
    }

    void showConfirmacionError(ResponseConfirmacionEntrega confirmacionEntrega) {
        // Falls back to the generic error text when the server gives no body or no detail.
        String message = confirmacionEntrega == null ? null : confirmacionEntrega.getResponseDetail();
        if (message == null) {
            message = getContext().getString(R.string.error_loading_products_summary) + ".";
        }
        // Only an accept button is offered; retrying means opening the confirmation dialog again.
        new AlertDialog.Builder(getContext())
                .setIcon(R.drawable.ic_error)
                .setTitle(getContext().getString(R.string.label_error))
                .setMessage(message)
                .setNegativeButton(getContext().getString(R.string.accept), null)
                .create()
                .show();
    }
}
