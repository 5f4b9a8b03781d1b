/*
 * Builds a home screen with a greeting for the selected store, an alerts pager, two grids of menu
 * buttons and an optional suggested-products carousel. onCreateView adjusts the shared
 * permission-to-button table, fills the header and starts two asynchronous flows. The first
 * refreshes the token, then loads alerts, banner images and the menu lists; the second checks a
 * permission and may load suggested products behind a pulsing skeleton. loadBanners and
 * onCreateView change entries of the static permission2uiItem map before loadMenus turns the
 * server's permission lists into rows of up to three buttons. A button click hands its permission
 * string to MainActivity.
 */
package com.lorvotro.micocacolaandina.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.lorvotro.micocacolaandina.AppConfig;
import com.lorvotro.micocacolaandina.AppMiCoca;
import com.lorvotro.micocacolaandina.MainActivity;
import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.adapters.SuggestedProductsAdapter;
import com.lorvotro.micocacolaandina.client.ApiClientService;
import com.lorvotro.micocacolaandina.client.ClientService;
import com.lorvotro.micocacolaandina.domain.Alerta;
import com.lorvotro.micocacolaandina.domain.Alertas;
import com.lorvotro.micocacolaandina.domain.Comercio;
import com.lorvotro.micocacolaandina.domain.MenuListsResponse;
import com.lorvotro.micocacolaandina.domain.PedidoSugerido;
import com.lorvotro.micocacolaandina.domain.PedidosSugeridosResponse;
import com.lorvotro.micocacolaandina.domain.PermissionsItem;
import com.lorvotro.micocacolaandina.utils.LocaleHelper;
import com.lorvotro.micocacolaandina.utils.UserUtils;
import com.lorvotro.micocacolaandina.utils.Utils;

import java.net.URI;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every instance shares the static permission2uiItem map, so constructing or showing one fragment
 * rewrites entries that all instances read.
 */
public class PrimaryFragment extends Fragment {
    /**
     * Width of every button row: addButtons walks exactly this many tagged slots, and the
     * secondary grid splits its items into rows of this size.
     */
    static final int MAX_ITEMS_PER_LINE = 3;
    private static final String TAG = "PrimaryFragment";
    /**
     * Last alerts answer, read by MyPagerAdapter.getCount and instantiateItem; it is replaced on
     * each response, even when the view is already gone.
     */
    private Alertas alertas;
    private ViewPager viewPager;
    /**
     * Recreated on each alerts answer so the pager reads the new alertas.
     */
    private MyPagerAdapter myPagerAdapter;
    /**
     * The four page indicator dots in layout order; the dot at index i marks pager page i.
     */
    private List<ImageView> pagerDots;
    /**
     * Pager page seen by the last finishUpdate; the dot at this index is drawn active.
     */
    private int currentPosition;
    /** The suggested products' skeleton pulse, running until their answer comes or the view goes. */
    private ValueAnimator skeletonPulse;
    /**
     * The fade-in then fade-out set that skeletonPulse restarts; it is assigned together with
     * skeletonPulse, so both are null or both are set.
     */
    private AnimatorSet skeletonFade;

    private final static boolean MOCK_PERMISSIONS_LIST = false;

    /**
     * Primary menu permission names from the last successful menu answer; loadMenus does nothing
     * while either list is null.
     */
    List<String> permissionList1;
    /**
     * Secondary menu permission names, stored together with permissionList1.
     */
    List<String> permissionList2;

    /**
     * Visibility mask for the three slots of one row, indexed by how many items that row holds.
     * One item takes the middle slot, two take the outer slots and three fill the row, so short
     * rows stay centred.
     */
    static final boolean[][] ENABLED_VIEWS =
        {
            {false,false,false},
            {false,true ,false},
            {true ,false,true},
            {true ,true ,true}
        };

    /**
     * The row index is the number of visible primary buttons, and each row gives how many go on
     * the first and second line. For example, 5 buttons give {3, 2}: a full first line, then the
     * two outer slots of the second.
     */
    static final int[][] ICONS_PER_LINE_PER_COUNT =
            {
                // icons line 0, icons line 1
                {0, 0},
                {1, 0},
                {2, 0},
                {2, 1},
                {2, 2},
                {3, 2},
                {3, 3}
            };

    /**
     * Equals 7, the row count of the table above, so the highest usable count is 6 and the primary
     * menu shows at most six buttons.
     */
    static final int MAX_ITEMS_PRIMARY_MENU = ICONS_PER_LINE_PER_COUNT.length;

    /**
     * Receives the primary grid rows; it is cleared before each rebuild so repeated menu answers
     * do not stack rows.
     */
    private ViewGroup primaryMenu;
    private ViewGroup primaryMenu2;
    /**
     * Receives the secondary grid rows and is also cleared before each rebuild.
     */
    private ViewGroup secondaryMenu;

    /**
     * Shared lookup from a permission string to its button look; configureButton falls back to an
     * error label for strings missing here.
     */
    private static Map<String, UIItem> permission2uiItem  = new HashMap<>();
    private static Map<String, String> permission2uiItem1 = new HashMap<>();

    private static final String[] mockPermission1 = {"Boton_Flotante", "Menu_PortalPagosDigitales",  "Menu_IntegracionMET", "MenuCombos", "MenuCampanias", "MenuPromociones", "MenuEncuesta", "Menu_HotSale"};
    private static final String[] MOCK_PERMISSION_2 = {"Menu_MisAhorros",  "Menu_PortalPagosDigitales",  "Menu_IntegracionMET", "MenuAlertasYAvisos", "MenuConcursoExterno", "MostrarMenuWabi", "MenuNoticias", "MenuPagos", "MenuPedidos"};



    /**
     * Display data of one menu button: when set, a text override and an image URL take precedence
     * over the string resource and the drawable.
     */
    class UIItem
    {
        /**
         * When non-null it replaces textRes as the label, as done for the external contest title.
         */
        String text;
        int    textRes;
        /**
         * Remote icon that configureButton loads over the drawable; it is set by loadBanners or
         * from the external contest icon.
         */
        String imageUrl;
        int    drawable;
        /**
         * When false, configureButton clears the image's tint list so a coloured icon keeps its
         * own colours.
         */
        boolean drawableUseTint;

        UIItem(int textRes, int drawableRes, boolean drawableUseTint)
        {
            this.imageUrl = imageUrl;
            this.textRes = textRes;
            this.drawable = drawableRes;
            this.drawableUseTint = drawableUseTint;
        }
    }

    /**
     * Puts fresh UIItem objects on every construction, replacing entries with the same key. Text
     * and image overrides set on earlier objects are not carried over until onCreateView and
     * loadBanners apply them again.
     */
    public PrimaryFragment()
    {
        permission2uiItem.put("Boton_Flotante",                  new UIItem(R.string.new_order_n,                        R.drawable.ic_carrito, true));
        permission2uiItem.put("MenuCombos",               new UIItem(R.string.mis_descuentos_n,                   R.drawable.ic_action_megaphone_icon_white294, true));
        permission2uiItem.put("MenuCampanias",            new UIItem(R.string.mis_concursos_n,                    R.drawable.ic_maps_local_play, true));
        permission2uiItem.put("MenuPromociones",                 new UIItem(R.string.menu_promociones,                   R.drawable.ic_action_megaphone_icon_white294, true));
        permission2uiItem.put("MenuQRCPromociones",                 new UIItem(R.string.menu_promociones_qrc_n,                   R.drawable.ic_action_promos_dig, true));
        permission2uiItem.put("Menu_HotSale",            new UIItem(R.string.hot_sale_n,                   R.drawable.ic_hot_sale, false));
        permission2uiItem.put("Menu_PortalPagosDigitales",        new UIItem(R.string.pagos_digitales_n,                  R.drawable.ic_pagos_digitales, false));
        permission2uiItem.put("Menu_IntegracionMET",                     new UIItem(R.string.mis_recompensas_n,                  R.drawable.ic_mis_recompensas, false));
        permission2uiItem.put("Menu_MisAhorros",        new UIItem(R.string.mis_ahorros_n,                      R.drawable.ic_menu_mis_ahorros2, true));
        permission2uiItem.put("MenuAlertasYAvisos",          new UIItem(R.string.menu_alerts,                        R.drawable.ic_notifications_white_48dp, true));
        permission2uiItem.put("MenuConcursoExterno",           new UIItem(R.string.concurso_externo_n,                 R.drawable.ic_monster, false));
        permission2uiItem.put("MostrarMenuWabi",                     new UIItem(R.string.wabi_tienda_n,                      R.drawable.ic_wabi, true));
        permission2uiItem.put("MenuNoticias",             new UIItem(R.string.mis_novedades_n,                    R.drawable.ic_action_announcement, true));
        permission2uiItem.put("MenuPagos",                new UIItem(R.string.mis_pagos_n,                        R.drawable.ic_bank, true));
        permission2uiItem.put("MenuPedidos",              new UIItem(R.string.mis_pedidos_n,                      R.drawable.ic_action_assignment_turned_in, true));
        permission2uiItem.put("MenuEncuesta",      new UIItem(R.string.menu_encuesta,                      R.drawable.ic_av_new_releases, true));

        permission2uiItem.put("MenuSaldo",                new UIItem(R.string.menu_saldo_n,                       R.drawable.ic_saldo, true));

        permission2uiItem.put("CombosDigitalesB2BRegional",               new UIItem(R.string.home_combos_digitales_b2b,                               R.drawable.ic_action_combos_digitales_b2b, true));
        permission2uiItem.put("GestorDocumentalB2BRegional",              new UIItem(R.string.home_gestor_documental_b2b,                               R.drawable.ic_action_gestor_documental_b2b, true));
        permission2uiItem.put("IntegracionAltScore",     new UIItem(R.string.home_integracion_altscore,                               R.drawable.ic_action_integracion_altscore, true));
        permission2uiItem.put("MisDescuentosB2BRegional",                         new UIItem(R.string.home_mis_descuentos_b2b,                               R.drawable.ic_action_mis_descuentos_b2b, true));
        permission2uiItem.put("CocaColaEnTuCasaB2BRegional",                         new UIItem(R.string.home_cctc_b2b,                               R.drawable.ic_action_cctc_b2b, true));
        permission2uiItem.put("MisBonificacionesB2BRegional",                         new UIItem(R.string.home_mis_bonificaciones_b2b,                               R.drawable.ic_action_mis_bonificaciones_b2b, true));

        permission2uiItem.put("TPosINI_BotonVolver",                         new UIItem(R.string.home_tpos_ini_volver,                               R.drawable.ic_action_tpos_ini_volver, true));
    }



    /**
     * Sets up the header and starts both asynchronous flows, returning the view before either of
     * them answers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity)getActivity()).setCurrentMenu(R.id.menu_home);

        permission2uiItem1.clear();

        // se setea en uriItem, en caso de que AppConfig lo tenga seteado se pisan los valores
        int mainTextVersion = 0;
        // Drawable paired with mainTextVersion; a zero text resource below means no seasonal
        // override.
        int mainTextVersionDrawable = 0;

        // The checks run in order, and each one that holds overwrites the previous pair. With
        // several flags active the last one wins: TiendaCC over Black Friday over both Cyber
        // Monday variants.
        if (AppConfig.isCyberMonday())
        {
            mainTextVersion = R.string.cyberm_n;
            mainTextVersionDrawable = R.drawable.ic_cyber_monday;
        }

        if (AppConfig.isCyberMondayAr())
        {
            mainTextVersion = R.string.cyberm_n;
            mainTextVersionDrawable = R.drawable.ic_cybermonday;
        }

        if (AppConfig.isBlackFriday())
        {
            mainTextVersion = R.string.menu_blackfriday_uc;
            mainTextVersionDrawable = R.drawable.ic_bf;
        }

        if (AppConfig.isTiendaCC())
        {
            mainTextVersion = R.string.menu_tiendacc_uc;
            mainTextVersionDrawable = R.drawable.ic_tienda_cc;
        }

        // The Menu_HotSale button is replaced only when a seasonal flag is set; otherwise it keeps
        // the constructor's entry.
        if (mainTextVersion != 0)
        {
            permission2uiItem.put("Menu_HotSale",         new UIItem(mainTextVersion,                   mainTextVersionDrawable, false));
        }

        // The external contest label and icon come from ClientService values, and empty values
        // leave the resource text and drawable in place. The title is upper-cased, so "gran
        // premio" is shown as "GRAN PREMIO".
        UIItem concursoExterno = permission2uiItem.get("MenuConcursoExterno");
        if (concursoExterno != null)
        {
            if (!TextUtils.isEmpty(ClientService.TITULO_CONCURSO_EXTERNO))
                concursoExterno.text = ClientService.TITULO_CONCURSO_EXTERNO.toUpperCase();

            if (!TextUtils.isEmpty(ClientService.ICO_STRING_CONCURSO_EXTERNO))
                concursoExterno.imageUrl = ClientService.ICO_STRING_CONCURSO_EXTERNO;
        }

        final View retView = inflater.inflate(R.layout.primary_layout, null);

        // The dots keep their layout visibility here; loadAlertas later reveals one per alert.
        pagerDots = new ArrayList<>();
        pagerDots.add((ImageView) retView.findViewById(R.id.page_image1));
        pagerDots.add((ImageView) retView.findViewById(R.id.page_image2));
        pagerDots.add((ImageView) retView.findViewById(R.id.page_image3));
        pagerDots.add((ImageView) retView.findViewById(R.id.page_image4));

        viewPager = retView.findViewById(R.id.primary_alerts_pager);

        primaryMenu = retView.findViewById(R.id.primary_menu);
        secondaryMenu = retView.findViewById(R.id.secondary_menu);

        // Stays empty when no store matches the selected commerce code.
        String address = "";
        for (Comercio comercio : UserUtils.getInstance().getUser().getComercios()) {
            if (comercio.getMKUNNR().equals(UserUtils.getInstance().getSelectedComerce())) {
                // For the Paraguay locale the store's fantasy name is shown instead of its street
                // address.
                if("PY".equals(LocaleHelper.getLocale().getCountry())){
                    address = comercio.getMNombreFantasia();
                }else{
                    address = comercio.getMDireccion();
                }

                break;
            }
        }

        String myFullName = UserUtils.getInstance().getUser().getMFullName();
        // hello_name is a format string whose placeholder takes the user's full name.
        String helloName = String.format(getString(R.string.hello_name), new Object[] { myFullName });
        ((TextView)retView.findViewById(R.id.name)).setText(helloName);
        ((TextView)retView.findViewById(R.id.address)).setText(address);


        // Alerts, banners and menus are requested only from the refresh callback, so they use the
        // refreshed token.
        UserUtils.getInstance().refreshToken(new Runnable() {
            @Override
            public void run() {
                tokenDidRefresh(retView);
            }
        });

        // Hidden on every negative answer below; only getPedidoSugeridoCall shows it, when
        // products are to be displayed.
        View suggestedProdContainer = retView.findViewById(R.id.suggestedProdContainer);
        ApiClientService apiClientService = ClientService.getRetro().create(ApiClientService.class);
        // First asks whether this store may see suggested products; the answer body is a plain
        // string.
        Call<String> call = apiClientService.getPermisoMostrarPedidoSugerido(UserUtils.getInstance().getToken(), UserUtils.getInstance().getSelectedComerce());

        try {
       call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.d(TAG, response.body() != null ? response.body() : "null response");

                if (response.isSuccessful()) {
                    // Only the exact body "true" enables suggestions. Any other body, null, an
                    // HTTP error or a network failure hides the whole container. Once the fragment
                    // has left, its skeleton is not started any more (onDestroyView stopped it).
                    if ("true".equals(response.body()) && isAdded()) {
                        getPedidoSugeridoCall(retView, savedInstanceState, suggestedProdContainer);
                        // The skeleton starts right after the products request is queued. The
                        // response callback is delivered later on the main thread, where it finds
                        // the animation running and stops it.
                        suggestedProdSkeletonEffect(retView);
                    } else {
                        suggestedProdContainer.setVisibility(View.GONE);
                    }
                } else {
                    // An HTTP error hides the container without starting the skeleton, just like a
                    // body other than "true".
                    suggestedProdContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure also hides the container, and no skeleton is started.
                suggestedProdContainer.setVisibility(View.GONE);
                Log.e(TAG, t.getMessage(), t);
            }
        }); }catch (Exception e) {
            // Catches only exceptions thrown while queuing; answers and network errors arrive in
            // the callbacks instead.
            Log.e(TAG, e.getMessage(), e);
        }
        return retView;
    }

    /**
     * Loads suggested products for the selected store and drives the container. The container is
     * shown only for an HTTP 200 whose showSuggestedProducts is the string "true", and is hidden
     * for every other answer or failure. Once the fragment has been removed, the callbacks change
     * nothing.
     */
    protected void getPedidoSugeridoCall(View view, Bundle savedInstanceState, View suggestedProdContainer) {
        ApiClientService apiClientService = ClientService.getRetro().create(ApiClientService.class);
        Call<PedidosSugeridosResponse> call = apiClientService.getPedidoSugerido(UserUtils.getInstance().getToken(), UserUtils.getInstance().getSelectedComerce());
        try {
            call.enqueue(new Callback<PedidosSugeridosResponse>() {
                @Override
                public void onResponse(Call<PedidosSugeridosResponse> call, Response<PedidosSugeridosResponse> response) {
                    // isAdded guards getString and getActivity below, which need an attached
                    // fragment.
                    if (isAdded()) {
                        Log.d(TAG, response.body() != null ? response.body().toString() : "null response");

                        // The skeleton is hidden and stopped on every response, whether it succeeded or not.
                        view.findViewById(R.id.suggestedProdSkeleton).setVisibility(View.GONE);
                        stopSkeletonEffect();
                        if (response.isSuccessful()) {
                            // Other 2xx codes also count as successful, but they reach the else
                            // branch and hide the container.
                            if (response.code() == 200) {
                                //se valida si debe desplegar pedido sugerido, si es false se oculta el contenedor completo
                                if ("true".equals(response.body().getShowSuggestedProducts())) {

                                    loadSuggestedProdCarousel(view, savedInstanceState, response.body());
                                    suggestedProdContainer.setVisibility(View.VISIBLE);
                                    // Amounts are formatted as Argentine pesos whatever the device
                                    // locale is.
                                    NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("es", "AR"));

                                    //oculta o muestra el boton de "Agregar"
                                    if ("true".equals(response.body().getShowButtonAddAllProducts())) {
                                        Button button = suggestedProdContainer.findViewById(R.id.suggestedProdAddAll);
                                        button.setVisibility(View.VISIBLE);
                                        // montoTotal arrives as a string and is parsed as a
                                        // double, so "1500.5" becomes 1500.5. It is then formatted
                                        // with es-AR currency conventions and appended after the
                                        // add_all_for text.
                                        button.setText(getString(R.string.add_all_for) + " " + format.format(Double.parseDouble(response.body().getMontoTotal())));
                                        button.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The trace is queued before navigation and its
                                                // answer is only logged, so a failed trace does not
                                                // stop the web view from opening.
                                                SaveTraceAddSuggestedProducts();
                                                MainActivity activity = (MainActivity) getActivity();

                                                if (activity != null) {
                                                    // The URL is read from the response captured by this
                                                    // callback, so the button opens the link from the
                                                    // answer that built it.
                                                    activity.openWebViewPedidoSugerido(response.body().getUrlButtonAddAllProducts(), null, false);
                                                }
                                            }
                                        });
                                    }

                                    //oculta o muestra el boton de "Ver Mas"
                                    if ("true".equals(response.body().getShowButtonViewProducts())) {
                                        Button button = suggestedProdContainer.findViewById(R.id.suggestedProdViewList);
                                        button.setVisibility(View.VISIBLE);
                                        button.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Follows the same pattern as the add button: record
                                                // a trace, then open the list URL if the activity is
                                                // still there.
                                                SaveTraceViewSuggestedProducts();
                                                MainActivity activity = (MainActivity) getActivity();

                                                if (activity != null) {
                                                    activity.openWebViewPedidoSugerido(response.body().getUrlButtonViewProducts(), null, false);
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    // Any showSuggestedProducts value other than "true" hides the
                                    // whole container, buttons included.
                                    suggestedProdContainer.setVisibility(View.GONE);
                                }
                            } else {
                                suggestedProdContainer.setVisibility(View.GONE);
                            }
                        } else {
                            suggestedProdContainer.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<PedidosSugeridosResponse> call, Throwable t) {
                    // A failed request gets the same cleanup as an error response: the skeleton is
                    // hidden and stopped and the container is hidden.
                    if (isAdded()) {
                        view.findViewById(R.id.suggestedProdSkeleton).setVisibility(View.GONE);
                        stopSkeletonEffect();
                        suggestedProdContainer.setVisibility(View.GONE);
                        Log.e(TAG, t.getMessage(), t);
                    }
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    //envio de traza de "agregar sugeridos"
    private void SaveTraceAddSuggestedProducts() {
        //logica para envio de traza, si no hay seleccionado, usamos el caso noCommerce
        String selectedComerce = (UserUtils.getInstance().getSelectedComerce() != null) ?  UserUtils.getInstance().getSelectedComerce(): "noCommerce";

        // Records a click on the add-all button. The platform the app was built for picks the MCC
        // or the point-of-sale endpoint, and the answer is only logged.
        ApiClientService apiClientService = ClientService.getRetro().create(ApiClientService.class);
        Call<String> call = null;
        switch (ClientService.targetPlatformBuild)
        {
            case APP_MCC:
                call = apiClientService.SaveTraceClickAddSuggestedProductsMCC(UserUtils.getInstance().getToken(), selectedComerce, Utils.getDeviceInfo());
                break;
            case TERMINAL_POS_INI:
                call = apiClientService.SaveTraceClickAddSuggestedProductsFromPos(UserUtils.getInstance().getToken(), selectedComerce, Utils.getDeviceInfo());
                break;
        }

        try {
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Log.d("saveTrace", response.body() != null ? response.body() : "null response");
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e(TAG, t.getMessage(), t);
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    //envio de traza de "ver sugeridos"
    private void SaveTraceViewSuggestedProducts() {
        //logica para envio de traza, si no hay seleccionado, usamos el caso noCommerce
        String selectedComerce = (UserUtils.getInstance().getSelectedComerce() != null) ?  UserUtils.getInstance().getSelectedComerce(): "noCommerce";

        // Records a click on the view-list button, choosing the endpoint the same way
        // SaveTraceAddSuggestedProducts does.
        ApiClientService apiClientService = ClientService.getRetro().create(ApiClientService.class);
        Call<String> call = null;

        switch (ClientService.targetPlatformBuild)
        {
            case APP_MCC:
                call = apiClientService.SaveTraceClickViewSuggestedProductsMCC(UserUtils.getInstance().getToken(), selectedComerce , Utils.getDeviceInfo() );
                break;
            case TERMINAL_POS_INI:
                call = apiClientService.SaveTraceClickViewSuggestedProductsFromPos(UserUtils.getInstance().getToken(), selectedComerce , Utils.getDeviceInfo() );
                break;

        }
        try {
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Log.d("saveTrace", response.body() != null ? response.body() : "null response");
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e(TAG, t.getMessage(), t);
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Shows the skeleton placeholder and starts its pulse, storing both animators so
     * stopSkeletonEffect can end them. Cancelling leaves alpha at its current value, so callers
     * hide the view themselves.
     */
    public void suggestedProdSkeletonEffect( View view ){
        View skeletonView = view.findViewById(R.id.suggestedProdSkeleton);
        skeletonView.setVisibility(View.VISIBLE);

        // animación desvanecido -> aparece
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(skeletonView, "alpha", 0.3f, 1f);
        // 1500 ms for each direction gives the 3000 ms period of one full pulse.
        fadeIn.setDuration(1500); // Duración en milisegundos
        // animación aparece -> desvanecido
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(skeletonView, "alpha", 1f, 0.3f);
        fadeOut.setDuration(1500);

        // combinar animacion en secuencia
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(fadeIn, fadeOut);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator()); // suaviza el efecto

        // valueAnimator para repetir la animación
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE); // Repetición infinita
        valueAnimator.setDuration(animatorSet.getTotalDuration());
        // The ValueAnimator acts only as an endlessly repeating clock. On each frame it restarts
        // the AnimatorSet once the set has finished, because isStarted stays true until the set
        // ends. This gives a 0.3 to 1 to 0.3 alpha pulse every 1500 + 1500 = 3000 ms, until
        // stopSkeletonEffect.
        valueAnimator.addUpdateListener(animation -> {
            if (!animatorSet.isStarted()) {
                animatorSet.start(); // Inicia el AnimatorSet si aún no ha empezado
            }
        });
        valueAnimator.start(); // inicia valueanimator
        skeletonPulse = valueAnimator;
        skeletonFade = animatorSet;
    }

    /**
     * Cancels the repeating clock first so it cannot restart the set, then cancels the set to halt
     * the current fade. It does nothing if the skeleton was never started.
     */
    void stopSkeletonEffect() {
        if (skeletonPulse != null) {
            skeletonPulse.cancel();
            skeletonFade.cancel();
        }
    }

    /**
     * Stops the pulse together with the view so the animators no longer drive a view that is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopSkeletonEffect();
    }

    /**
     * Binds the products to a horizontal list; the adapter receives the base image URL along with
     * the products.
     */
    public void loadSuggestedProdCarousel(View view, Bundle savedInstanceState, PedidosSugeridosResponse response) {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerViewSuggested);

        LinearLayoutManager layoutM = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutM);

        String baseUrl = response.getUrlBaseImagen();
        List<PedidoSugerido> suggestedProductList = response.getProductsList();

        SuggestedProductsAdapter adapter = new SuggestedProductsAdapter(suggestedProductList, baseUrl, getContext());

        recyclerView.setAdapter(adapter);
    }

    /**
     * Runs after the token refresh and returns when the fragment has no activity. loadBanners runs
     * synchronously before getMenus queues its request, so the banner URLs are already in the
     * UIItems when the menu answer builds buttons.
     */
    void tokenDidRefresh(View v) {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity == null) return;

        loadAlertas();
        loadBanners();
        getMenus();
    }

    /**
     * Requests the primary and secondary permission lists, using the MCC or the point-of-sale
     * endpoint according to the build platform.
     */
    void getMenus() {
        ApiClientService apiClientService = ClientService.getRetro().create(ApiClientService.class);

        int userId = UserUtils.getInstance().getUser().getMUserId();
        Call<MenuListsResponse> call = null;


        switch (ClientService.targetPlatformBuild)
        {
            case APP_MCC:
                call = apiClientService.getMenuListsMCC(UserUtils.getInstance().getToken());
                break;
            case TERMINAL_POS_INI:
                call = apiClientService.getMenuListsFromPos(UserUtils.getInstance().getToken());
                break;
        }

        call.enqueue(new Callback<MenuListsResponse>() {
            @Override
            public void onResponse(Call<MenuListsResponse> call, Response<MenuListsResponse> response) {
                // A null context means the fragment is detached, and the answer is then dropped.
                if (getContext() != null && response != null) {
                    // An HTTP error status gives no body: it is told as a failed connection.
                    if (response.body() == null) {
                        Toast.makeText(getContext(), R.string.error_conexion_server, Toast.LENGTH_SHORT).show();
                    } else if ("OK".equals(response.body().getResponse())) {
                        // Stored before loadMenus runs so that a later call can rebuild the grids
                        // from them.
                        permissionList1 = response.body().getMenuPrincipalList();
                        permissionList2 = response.body().getMenuSecundarioList();
                        loadMenus();
                    } else {
                        // A non-OK answer shows its detail text, or the response value itself when
                        // the detail is empty.
                        String message = !TextUtils.isEmpty(response.body().getResponseDetail()) ? response.body().getResponseDetail() : response.body().getResponse();
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<MenuListsResponse> call, Throwable t) {
                Log.d(TAG, "Error obteniendo menues", t);
                if (getContext() != null) {
                    Toast.makeText(getContext(), R.string.error_conexion_server, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Keeps s only when the user's own permissions enable it, preserving the server's order.
     */
    void checkPermission(String s, List<String> permissionList) {
        if (UserUtils.getInstance().isPermissionEnabled(s)) {
            permissionList.add(s);
        }
    }

    /**
     * Rebuilds both grids from the stored lists, keeping only the permissions the user has
     * enabled. The primary grid uses at most two lines, laid out by ICONS_PER_LINE_PER_COUNT. The
     * secondary grid uses as many full rows of three as needed, plus a shorter last row. When both
     * filtered lists are empty, the existing grids are left unchanged.
     */
    public void loadMenus() {
        if (permissionList1 == null || permissionList2 == null) {
            return;
        }

        List<String> permissions1 = new ArrayList<>(permissionList1.size());
        List<String> permission2 = new ArrayList<>(permissionList2.size());

        if (permissionList1 != null) {
            for (String s : permissionList1) {
                checkPermission(s, permissions1);
            }
        }

        if (permissionList2 != null) {
            for (String s : permissionList2) {
                checkPermission(s, permission2);
            }
        }

        if (permissions1.isEmpty() && permission2.isEmpty()) {
            return;
        }

        // the last valid index of ICONS_PER_LINE_PER_COUNT is its length - 1
        int count = permissions1.size() < MAX_ITEMS_PRIMARY_MENU ? permissions1.size() : MAX_ITEMS_PRIMARY_MENU - 1;

        int[] linesConfig = ICONS_PER_LINE_PER_COUNT[count];

        primaryMenu.removeAllViews();
        // addButtons returns the next unused index, so the second line continues at the permission
        // after the first line's last one.
        int index = addButtons(0, permissions1, ENABLED_VIEWS[linesConfig[0]], primaryMenu);
        if (linesConfig[1] > 0) {
            addButtons(index, permissions1, ENABLED_VIEWS[linesConfig[1]], primaryMenu);
        }

        secondaryMenu.removeAllViews();
        // The row count rounds up, so 7 items give ceil(7 / 3.0) = 3 rows.
        int secondaries = (int) Math.ceil(permission2.size() / (float) MAX_ITEMS_PER_LINE);
        index = 0;
        for (int i = 0; i < secondaries; i++) {
            // A row is last when its final slot index reaches past the list. For 7 items, row 2
            // has (2 + 1) * 3 - 1 = 8 >= 7, so it holds 7 - 2 * 3 = 1 item in the middle slot,
            // while rows 0 and 1 hold 3 each.
            boolean isLast = (i + 1) * MAX_ITEMS_PER_LINE - 1 >= permission2.size();
            int itemsInThisLine = isLast ? permission2.size() - i * MAX_ITEMS_PER_LINE : MAX_ITEMS_PER_LINE;
            index = addButtons(index, permission2, ENABLED_VIEWS[itemsInThisLine], secondaryMenu);
        }
    }

    /**
     * Inflates one row whose three slots are found by the tags "0", "1" and "2". Each slot enabled
     * in mask takes the next permission from startIndex, and the others are hidden. For example,
     * starting at 3 with mask {true, false, true} fills slots 0 and 2 with items 3 and 4 and
     * returns 5. The list must hold as many items as the mask enables.
     */
    int addButtons(int startIndex, List<String> permissions, boolean[] mask, ViewGroup container) {
        final ViewGroup btnContainer = (ViewGroup) getLayoutInflater().inflate(R.layout.main_list_button, container, false);
        for (int j = 0; j < MAX_ITEMS_PER_LINE; j++) {
            final View button = btnContainer.findViewWithTag("" + j);
            if (mask[j]) {
                configureButton(startIndex, permissions, button);
                startIndex++;
            } else {
                button.setVisibility(View.GONE);
            }
        }
        container.addView(btnContainer);
        return startIndex;
    }

    void configureButton(int startIndex, List<String> permissions, View button) {
        final String permission = permissions.get(startIndex);
        final String label;
        final int icon;
        final boolean iconUseTint;
        final URI imageUrl;

        final UIItem uiItem = permission2uiItem.get(permission);
        // An unknown permission still gets a button labelled with label_error and no icon, and its
        // click still passes the string to openFragment.
        if (uiItem == null) {
            label = getString(R.string.label_error);
            icon = 0;
            iconUseTint = true;
            imageUrl = null;
        } else {
            // A text override wins over the string resource.
            label = uiItem.text == null ? getString(uiItem.textRes) : uiItem.text;
            icon = uiItem.drawable;
            iconUseTint = uiItem.drawableUseTint;
            URI url = null;
            // A malformed URL string is logged and treated as absent, so only the drawable is
            // shown.
            try {
                if (uiItem.imageUrl != null) {
                    url = new URI(uiItem.imageUrl);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
            imageUrl = url;
        }

        ((TextView) button.findViewById(R.id.text)).setText(label);
        ImageView image = ((ImageView) button.findViewById(R.id.image));
        image.setImageResource(icon);
        if (!iconUseTint) {
            image.setImageTintList(null);
        }

        if (imageUrl != null) {
            // The drawable set above is also Glide's error image, so a failed download shows the
            // local icon.
            Glide.with(this).load(imageUrl.toString()).error(icon).into((ImageView) button.findViewById(R.id.image));
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission string doubles as the fragment name passed to MainActivity.
                buttonClicked(permission);
            }
        });
    }

    /**
     * Fetches the user's alerts. While the view exists, it shows the alerts block only when the
     * list is non-empty, reveals one dot per alert and rebuilds the pager. It also publishes the
     * alerts to UserUtils and through an "ALERTS" broadcast.
     */
    void loadAlertas() {
        ApiClientService apiClientService = ClientService.getRetro().create(ApiClientService.class);

        apiClientService.alertas(UserUtils.getInstance().getUser().getMUserId(), UserUtils.getInstance().getToken(), 4).enqueue(new Callback<Alertas>() {
            @Override
            public void onResponse(Call<Alertas> call, Response<Alertas> response) {
                alertas = response.body();

                // The answer is kept in alertas even when the view is gone; only the UI work is
                // skipped.
                if (getView() == null) return;

                if (alertas != null && alertas.getAlertas() != null) {
                    UserUtils.getInstance().setAlertas(alertas);
                    getView().findViewById(R.id.alerts_layout).setVisibility(alertas.getAlertas().isEmpty()? View.GONE : View.VISIBLE);
                    for (int i = 0; i < alertas.getAlertas().size(); i++) {
                        pagerDots.get(i).setVisibility(View.VISIBLE);
                    }

                    myPagerAdapter = new MyPagerAdapter();
                    viewPager.setAdapter(myPagerAdapter);

                    Intent intent = new Intent("ALERTS");
                    // Sent through the application context, so any receiver registered for the
                    // ALERTS action learns that new alerts were stored.
                    AppMiCoca.context.sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(Call<Alertas> call, Throwable t) {
                Log.d(TAG, "Error obteniendo alertas", t);
            }
        });
    }

    /**
     * Pages through alertas, one page per alert, and keeps the dots in step with the current page.
     */
    private class MyPagerAdapter extends PagerAdapter {

        /**
         * Parses start times written with milliseconds and no zone, reading them in the device's
         * default zone; sdf then shows them as day/month and time.
         */
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM hh:mm");

        @Override
        public int getCount() {
            // Reads the current alertas on each call; the adapter is only created once alertas and
            // its list are non-null.
            return alertas.getAlertas().size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is its own key, because instantiateItem returns the page view itself.
            return view == object;
        }

        /**
         * Runs after each pager update and recolours the dots: the dot at the current index gets
         * the active drawable and the rest get the plain one.
         */
        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            currentPosition = viewPager.getCurrentItem();
            for (ImageView iv : pagerDots) {
                if (pagerDots.indexOf(iv) == currentPosition) {
                    iv.setImageResource(R.drawable.pager_circle_active);
                } else {
                    iv.setImageResource(R.drawable.pager_circle);
                }
            }
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup page = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.alert_layout, null);
            // A position beyond the list gives an empty page, which is still added to the
            // container.
            if(alertas.getAlertas() != null && alertas.getAlertas().size() >= position+1) {
                Alerta alerta = alertas.getAlertas().get(position);
                ((TextView) page.findViewById(R.id.alert_title)).setText(alerta.getSubjectKBackingField());
            // The message is HTML; turning the Spanned into a string keeps only its text and drops
            // links and styling.
            Spanned html = Html.fromHtml(alerta.getMessageKBackingField());
            ((TextView) page.findViewById(R.id.alert_content)).setText(html.toString());
            // When the start date is missing or cannot be parsed, the exception is ignored and the
            // page shows the current time.
            Date date = new Date();
            try {
                date = parser.parse(alerta.getStartDateKBackingField());
            } catch (Exception e) {}
            ((TextView) page.findViewById(R.id.alert_date)).setText(sdf.format(date));
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem returned for this position.
            container.removeView((View) object);
        }
    }

    /**
     * Points menu buttons at banner images named in the user's permissions. Absolute http or https
     * URLs are used as they are, and others are appended to the commercial client base URL, so
     * "img/a.png" becomes that base followed by "img/a.png". Only permissions with a matching
     * UIItem are changed, and the change lasts in the shared map.
     */
    private void loadBanners() {
        List<PermissionsItem> permissions = UserUtils.getInstance().getPermissions();
        for (PermissionsItem permission : permissions) {
            String bannerUrlAccesos = permission.getBannerUrlAccesos();
            if (!TextUtils.isEmpty(bannerUrlAccesos)) {
                UIItem uiItem = permission2uiItem.get(permission.getMResourceName());
                if (uiItem != null) {
                    if (bannerUrlAccesos.startsWith("http://") || bannerUrlAccesos.startsWith("https://")) {
                        uiItem.imageUrl = bannerUrlAccesos;
                    } else {
                        uiItem.imageUrl = ClientService.getBaseUrlComercialCliente() + bannerUrlAccesos;
                    }
                }
            }
        }
    }

    /**
     * Navigation goes through the hosting activity; once getActivity returns null, the click is
     * ignored.
     */
    void buttonClicked(String fragmentName) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.openFragment(fragmentName);
        }
    }
}
