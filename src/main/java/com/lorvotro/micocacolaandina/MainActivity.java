/*
 * Runs the app's main screen: a navigation drawer whose entries are shown or hidden from
 * per-resource permissions in UserUtils, a toolbar, and one content container in which fragments
 * are swapped. onCreate registers a receiver for alert-count and logout broadcasts, builds the
 * drawer, selects the user's commerce and opens the home view, then reacts to notification extras
 * and deep links. Drawer taps, header clicks and resource names all lead to openFragment, which
 * sets the back arrow, back stack and title, after which fragmentChanged picks the options menu.
 * Section flags, news and the new-order URL come from asynchronous Retrofit calls whose callbacks
 * update menus or replace fragments. logout clears every session and returns to LoginActivity.
 */
package com.lorvotro.micocacolaandina;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lorvotro.micocacolaandina.client.ApiClientService;
import com.lorvotro.micocacolaandina.client.ClientService;
import com.lorvotro.micocacolaandina.domain.Alertas;
import com.lorvotro.micocacolaandina.domain.Comercio;
import com.lorvotro.micocacolaandina.domain.FlagDatosSecciones;
import com.lorvotro.micocacolaandina.domain.Novedad;
import com.lorvotro.micocacolaandina.domain.NovedadesResponse;
import com.lorvotro.micocacolaandina.domain.PermissionsItem;
import com.lorvotro.micocacolaandina.domain.User;
import com.lorvotro.micocacolaandina.fragments.B2bIntegracionFragment;
import com.lorvotro.micocacolaandina.fragments.ConcursosTabFragment;
import com.lorvotro.micocacolaandina.fragments.FragmentInterface;
import com.lorvotro.micocacolaandina.fragments.PerfilTabFragment;
import com.lorvotro.micocacolaandina.fragments.PrimaryFragment;
import com.lorvotro.micocacolaandina.fragments.PromoQRFragment;
import com.lorvotro.micocacolaandina.fragments.WebViewFragment;
import com.lorvotro.micocacolaandina.fragments.WebViewFragmentB2b;
import com.lorvotro.micocacolaandina.fragments.hotsale.HotSaleWithCheckFragment;
import com.lorvotro.micocacolaandina.fragments.pagos.BilleteraAyudaTabFragment;
import com.lorvotro.micocacolaandina.fragments.pagos.ComoPagarFragment;
import com.lorvotro.micocacolaandina.fragments.pagos.HistorialTabFragment;
import com.lorvotro.micocacolaandina.fragments.pagos.MisMediosFragment;
import com.lorvotro.micocacolaandina.fragments.pagos.PagosFragment;
import com.lorvotro.micocacolaandina.fragments.pagos.PendientesTabFragment;
import com.lorvotro.micocacolaandina.services.FcmService;
import com.lorvotro.micocacolaandina.services.VisitIntentService;
import com.lorvotro.micocacolaandina.utils.LocaleHelper;
import com.lorvotro.micocacolaandina.utils.OnboardingUtils;
import com.lorvotro.micocacolaandina.utils.Tracer;
import com.lorvotro.micocacolaandina.utils.UserImageTransformer;
import com.lorvotro.micocacolaandina.utils.UserUtils;
import com.lorvotro.micocacolaandina.utils.Utils;
import com.lorvotro.micocacolaandina.views.AlertDialogNovedades;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the NavigationView listener so that every drawer tap arrives in
 * onNavigationItemSelected on this activity.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    static final String TAG = "MainActivity";
    /**
     * Action that refreshes the toolbar badge from UserUtils' unread count; openAlerts sends it
     * after zeroing that count.
     */
    public final static String BROADCAST_ALERT = "ALERTS";
    /**
     * Action that makes the receiver call logout(true), so any part of the app can end the session
     * through this screen.
     */
    public final static String BROADCAST_LOGOUT = "LOGOUT";

    DrawerLayout mDrawerLayout;
    NavigationView mNavigationView;
    FragmentManager mFragmentManager;
    ActionBarDrawerToggle mDrawerToggle;
    /**
     * Taken from the launching intent and true when the extra is missing. While true, banner
     * images load with a time-based signature so they are fetched again instead of served from
     * cache.
     */
    boolean isFreshLogin;
    /**
     * Set by fragmentChanged and read by onCreateOptionsMenu and the info action; 0 means the
     * plain main menu.
     */
    int currentOnboarding = 0;
    /**
     * Throttle for the section-flag request with three states: 0 lets a fetch run, -1 marks a
     * request in flight, and a positive value is the time in epoch milliseconds before which no
     * new fetch starts.
     */
    long flagDatosSeccionesMillis = 0L;

    /**
     * Registered in onCreate and unregistered in onDestroy, both on the application context, so
     * register and unregister use the same receiver and context.
     */
    private MessageReceiver mMessageReceiver = new MessageReceiver();

    /**
     * Lets the menu row holding a banner action view wrap its content while attached,
     * restoring the original height once detached.
     */
    View.OnAttachStateChangeListener menuItemActionViewStateListener = new View.OnAttachStateChangeListener() {
        // Height saved on attach. A value of 0 makes detach skip the restore, so a row whose
        // height really was 0 is left at WRAP_CONTENT.
        int originalHeight = 0;

        @Override
        public void onViewAttachedToWindow(View v) {
            // The action view sits inside an item view, so two getParent steps reach the row;
            // either step may be null before the view is placed.
            View prev = (View) v.getParent();
            if (prev != null)
                prev = (View) prev.getParent();

            if (prev != null) {
                ViewGroup.LayoutParams params = prev.getLayoutParams();
                originalHeight = params.height;
                // WRAP_CONTENT lets the row grow to fit the banner image. The grandparent of the
                // action view is the menu row.
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                prev.requestLayout();
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Detach mirrors attach: it walks the same two parents and puts the saved height back
            // without asking for a new layout.
            if (this.originalHeight != 0) {
                View prev = (View) v.getParent();
                if (prev != null)
                    prev = (View) prev.getParent();

                if (prev != null) {
                    ViewGroup.LayoutParams params = prev.getLayoutParams();
                    params.height = originalHeight;
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_ALERT);
        intentFilter.addAction(BROADCAST_LOGOUT);

        // Registration comes before the user check, so the early return for a missing user still
        // leaves a receiver that onDestroy will unregister. RECEIVER_NOT_EXPORTED limits delivery
        // to broadcasts from this app.
        ContextCompat.registerReceiver(AppMiCoca.context, mMessageReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        User user = UserUtils.getInstance().getUser();
        // With no stored user the screen cannot be built; logout(false) skips the server call,
        // opens the login screen and finishes this activity, and the return stops the rest of the
        // setup.
        if (user == null) {
            logout(false);
            return;
        }

        // Read before the drawer is built because the banner loading below depends on it.
        isFreshLogin = getIntent().getBooleanExtra("isFreshLogin", true);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // The toolbar logo depends on the current locale, so each locale can show its own brand
        // image.
        int id = UserUtils.getInstance().getLogoDrawable(LocaleHelper.getLocale());
        Drawable mainLogoDrawable = getResources().getDrawable(id);
        ImageView toolbarLogo = toolbar.findViewById(R.id.toolbar_logo);
        toolbarLogo.setImageDrawable(mainLogoDrawable);

        TextView lblVersion = toolbar.findViewById(R.id.lblVersion);
        lblVersion.setText("v"+UserUtils.getInstance().getVersion(this));

        mDrawerLayout = findViewById(R.id.drawer_layout);

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.application_name, R.string.application_name);
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // Each time the drawer opens or closes, the section flags are requested again;
        // getFlagDatosSecciones applies its own time throttle, so most of these calls return at
        // once.
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {}

            @Override
            public void onDrawerOpened(View drawerView) {
                getFlagDatosSecciones();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                getFlagDatosSecciones();
            }

            @Override
            public void onDrawerStateChanged(int newState) {}
        });

        // When showBackInToolbar disables the drawer indicator, the toggle shows this arrow, and
        // its click is sent to onBackPressed rather than opening the drawer.
        mDrawerToggle.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_32dp);
        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mDrawerToggle.syncState();

        mFragmentManager = getSupportFragmentManager();

        mNavigationView = findViewById(R.id.nav_view);
        mNavigationView.setItemIconTintList(null);
        Menu menuNav = mNavigationView.getMenu();

        // Each resource name in the mapper is matched to a drawer item id. The item is visible
        // only when its permission exists and is enabled, unless one of the special cases below
        // overrides that.
        Set<Map.Entry<String, Integer>> menuNameSet = UserUtils.getInstance().getMenuNameMapper().entrySet();
        for (Map.Entry<String, Integer> entry : menuNameSet) {
            String resource = entry.getKey();
            int menuId = entry.getValue();
            PermissionsItem permission = UserUtils.getInstance().getPermissionByResource(resource);
            boolean isEnabled = (permission != null && permission.isEnabled());
            // The external contest needs both an enabled permission and the global switch from
            // ClientService; either being false hides it.
            if (isEnabled && "MenuConcursoExterno".equals(resource)) {
                isEnabled = ClientService.ISENABLE_CONCURSO_EXTERNO;
            }
            MenuItem menuItem = menuNav.findItem(menuId);
            // Title and icon of the external contest come from ClientService when set. The icon is
            // loaded as a bitmap, and once it is ready it replaces the item's icon.
            if (menuId == R.id.menu_concurso_externo) {
                if (!TextUtils.isEmpty(ClientService.TITULO_CONCURSO_EXTERNO)) {
                    menuItem.setTitle(ClientService.TITULO_CONCURSO_EXTERNO);
                }
                String url = ClientService.ICO_STRING_CONCURSO_EXTERNO;
                if (!TextUtils.isEmpty(url)) {
                    Glide.with(this)
                            .asBitmap()
                            .load(url)
                            .error(R.drawable.ic_concurso_externo)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    BitmapDrawable bmDrawable = new BitmapDrawable(getResources(), resource);
                                    menuItem.setIcon(bmDrawable);
                                }
                            });
                }
            } else if (menuId == R.id.menu_nuevo_pedido) {
                // The new-order entry ignores its permission and follows AppConfig alone. If its
                // permission is missing, the item can still be shown but gets no banner because of
                // the continue below.
                isEnabled = AppConfig.isMostrarNuevoPedidoEnMenu;
            } else if (menuId == R.id.menu_hot_sale) {
                // Only an enabled hot-sale entry is restyled. The hot-sale icon and title are
                // applied first and then overwritten by cyber monday, black friday or the store in
                // that order. If none of those three applies, visibility falls back to
                // hasCommercePromo, even when isHotSale was true; for example, hot sale active and
                // no commerce promo hides the item.
                if (isEnabled) {
                    if (AppConfig.isHotSale()) {
                        menuItem.setIcon(R.drawable.ic_hot_sale);
                        menuItem.setTitle(R.string.menu_hotsale);
                    }
                    if (AppConfig.isCyberMonday() || AppConfig.isCyberMondayAr()) {
                        menuItem.setIcon(R.drawable.ic_cyber_monday);
                        menuItem.setTitle(R.string.menu_cyberm);
                    } else if (AppConfig.isBlackFriday()) {
                        menuItem.setIcon(R.drawable.ic_bf);
                        menuItem.setTitle(R.string.menu_blackfriday);
                    } else if (AppConfig.isTiendaCC()) {
                        menuItem.setIcon(R.drawable.ic_menu_tienda_cc);
                        menuItem.setTitle(R.string.menu_tiendacc);
                    } else {
                        isEnabled = AppConfig.hasCommercePromo();
                    }
                }
            }
            menuItem.setVisible(isEnabled);
            // Hidden items and items without a permission object get no banner; below this point
            // permission is known to be non-null.
            if (!isEnabled || permission == null) continue;
            
            // A non-empty banner URL turns the item into an action view holding just an image. The
            // icon and title are cleared so only the banner shows, and they are saved first so a
            // failed load can bring them back.
            String urlBanner = permission.getBannerUrlMenu();
            if (urlBanner != null && !urlBanner.isEmpty()) {
                LayoutInflater vi = getLayoutInflater();
                View actionView = vi.inflate(R.layout.main_menu_item, null);
                ImageView image = actionView.findViewById(R.id.image);
                Drawable originalIcon = menuItem.getIcon();
                CharSequence originalTitle = menuItem.getTitle();

                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menuItem.setActionView(actionView);
                menuItem.setIcon(null);
                menuItem.setTitle(null);
                // The shared attach listener lets the row grow to the banner's height while the
                // view is on screen.
                actionView.addOnAttachStateChangeListener(menuItemActionViewStateListener);

                RequestOptions options = new RequestOptions();
                // A signature that changes on every fresh login keeps Glide from reusing a banner
                // cached in an earlier session.
                if (isFreshLogin) {
                    options = options.signature(new ObjectKey(String.valueOf(System.currentTimeMillis())));
                }

                // Relative banner paths are joined to the commercial client base URL with a slash,
                // so "img/b.png" becomes base + "/img/b.png".
                if (!urlBanner.startsWith("http://") && !urlBanner.startsWith("https://")) {
                    urlBanner = ClientService.getBaseUrlComercialCliente() + "/" + urlBanner;
                }

                Glide.with(this)
                        .load(urlBanner)
                        .apply(options)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // On failure the item goes back to a normal row with its saved
                                // icon and title. Returning false leaves Glide's own failure
                                // handling in place for the image target.
                                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                                menuItem.setActionView(null);
                                menuItem.setIcon(originalIcon);
                                menuItem.setTitle(originalTitle);
                                return false;
                            }
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(image);
            }
        }

        mNavigationView.setNavigationItemSelectedListener(this);
        // The first drawer entry starts checked, matching the home view that is opened further
        // down.
        menuNav.getItem(0).setChecked(true);

        String fullName = user.getMFullName() + " " + user.getMLastName();

        View headerView = mNavigationView.getHeaderView(0);
        TextView userName = headerView.findViewById(R.id.user_info_name);
        userName.setText(fullName);

        TextView myProfile = headerView.findViewById(R.id.menu_mi_perfil);
        myProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The header link is clicked while the drawer is open, so the onBackPressed that
                // follows only closes the drawer and does not pop the profile just opened.
                openFragment(new PerfilTabFragment());
                onBackPressed();
            }
        });

        Spinner comercios = headerView.findViewById(R.id.user_info_comercios);
        // The spinner lists every commerce of the user. A user selection calls setComercio with
        // tracing, which reopens the home view only when the commerce really changes.
        ArrayAdapter<Comercio> dataAdapter = new ArrayAdapter<Comercio>(this, R.layout.spinner_selected_item_custom, user.getComercios());
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_layout);
        comercios.setAdapter(dataAdapter);

        comercios.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Comercio comercio = (Comercio) parent.getAdapter().getItem(position);
                setComercio(comercio, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Intentionally empty.
            }
        });

        // The commerce whose number matches the user's NumClienteBasis is preselected without
        // tracing. When the spinner later reports that same position, setComercio sees no change
        // and does nothing, so the home view is not opened twice.
        boolean selectedCommerceFound = false;
        for (Comercio comercio : user.getComercios()) {
            if (comercio.getNumClienteBasis().equals(user.getNumClienteBasis())) {
                comercios.setSelection(dataAdapter.getPosition(comercio));
                selectedCommerceFound = setComercio(comercio, false);
                break;
            }
        }

        if (AppConfig.isOcultarSeleccionComercios) {
            View seleccionarComercio = headerView.findViewById(R.id.seleccionar_comercio);
            seleccionarComercio.setVisibility(View.GONE);
        }

        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        // The push token is requested only when Play Services are available and the
        // "gcm_sent_to_server" preference is still false; this code reads that flag and never
        // writes it.
        if (api.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            SharedPreferences sharedPreferences = getSharedPreferences("Mi Coca-Cola Andina Preferences", MODE_PRIVATE);
            boolean sentToken = sharedPreferences.getBoolean("gcm_sent_to_server", false);
            if (!sentToken) {
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // A failed token request only logs and shows a message; the rest of
                        // onCreate has already run by the time this callback fires.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            Utils.showMessage(MainActivity.this, getString(R.string.google_server_no_available), Toast.LENGTH_LONG);
                            return;
                        } else {
                            // FCM registration token
                            String token = task.getResult();
                            Log.d(TAG, "GCM registration token received");
                            FcmService.sendRegistrationToServer(MainActivity.this, token);
                        }
                    }
                });
            } else {
                Log.d(TAG, "GCM token already sent to server");
            }
        } else {
            Utils.showMessage(getApplicationContext(), getString(R.string.google_server_no_available), Toast.LENGTH_LONG);
        }

        int idFlag = UserUtils.getInstance().getCountryDrawable(LocaleHelper.getLocale());
        getResources().getDrawable(idFlag);

        // The profile photo URL is built as base + "/UploadedFiles/" + user id + "/" + photo name;
        // Picasso crops it to 100x100 and shows the default profile icon on error.
        String url =  ClientService.getBaseUrlComercialCliente() +
                        "/UploadedFiles/" +
                        user.getMUserId() +
                        "/" +
                        user.getMFoto();
        ImageView userImage = headerView.findViewById(R.id.user_info_image);
        Picasso.get()
                .load(url)
                .transform(new UserImageTransformer())
                .resize(100, 100)
                .centerCrop()
                .error(R.drawable.ic_perfil)
                .into(userImage);

        // News and section flags are fetched on every start; both are asynchronous, so their
        // results arrive after the first fragment is shown.
        getNovedades();
        getFlagDatosSecciones();

        // setComercio already opened the home view when the stored commerce changed. Otherwise
        // (unchanged or no match) it is opened here, so the content area is never left empty.
        if (!selectedCommerceFound) {
            openPrimaryView();
        }


        Bundle extras = getIntent().getExtras();
        // A non-null notificationId means the activity was launched from a push notification, and
        // its title, body and action come from the same extras.
        String notificationId = (extras == null) ? null : extras.getString("notificationId");

        if (notificationId != null) {
            String title = extras.getString("title");
            String body = extras.getString("body");
            Log.d(TAG, "The app is started from a notification: " + notificationId + "\n" + title + "\n" + body);
            try {
                // The id must parse as an int for tracing; a bad value only logs, and the click
                // action is still handled.
                Tracer.sendLogNotificacion(Integer.parseInt(notificationId), title, body);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }

            String click_action = extras.getString("click_action");
            // These two actions ask the user to accept or reject a visit. Each button sends the
            // same three extras to VisitIntentService with true or false. Any other action opens
            // the alerts view.
            if ("accept-reject".equals(click_action) || "accept-reject-order".equals(click_action)){
                new AlertDialog.Builder(this)
                        .setTitle(title)
                        .setMessage(body)
                        .setIcon(R.drawable.ok_coca)
                        .setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String userIdTecnico = extras.getString("userIdTecnico");
                                String aufnr = extras.getString("aufnr");
                                String vaplz = extras.getString("vaplz");
                                VisitIntentService.sendVisit(MainActivity.this, userIdTecnico, aufnr, vaplz, true);
                            }
                        })
                        .setNegativeButton(getString(R.string.reject), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String userIdTecnico = extras.getString("userIdTecnico");
                                String aufnr = extras.getString("aufnr");
                                String vaplz = extras.getString("vaplz");
                                VisitIntentService.sendVisit(MainActivity.this, userIdTecnico, aufnr, vaplz, false);
                            }
                        })
                        .show();
            } else {
                openAlerts(null);
            }
        }

        // When the server asks for the user's data to be checked, UserDataActivity is started on
        // top, and this screen stays below it.
        if (UserUtils.getInstance().getUser().getMValidarDatos()) {
            Intent i = new Intent(this, UserDataActivity.class);
            startActivity(i);
        }

        // Deep links are handled last, so a payments page opened from a link lands above the home
        // view already placed.
        handleIntent(getIntent());
    }

    /**
     * An ACTION_VIEW intent with data forwards the link's query string as the payment transaction;
     * for example, a link ending "?trx=9" passes "trx=9", which openMenuItem appends to the portal
     * URL. A link without a query gives null, and nothing is appended. Any exception shows a
     * message asking the user to open the menu entry instead.
     */
    private void handleIntent(Intent intent) {
        try {
            String appLinkAction = intent.getAction();
            Uri appLinkData = intent.getData();
            if (Intent.ACTION_VIEW.equals(appLinkAction) && appLinkData != null) {
                String trx = appLinkData.getQuery();
                openPagosDigitales(false, trx);
            }
        } catch (Exception e) {
            Utils.showMessage(MainActivity.this,"No fue posible redirirlo automaticamente a Pagos Digitales, por favor seleccione la opcion de menu usted mismo." , Toast.LENGTH_LONG);
        }
    }

    void getFlagDatosSecciones() {
        // A fetch runs when no flags are loaded yet, or when no request is in flight and the
        // throttle time has passed. With flags loaded and the value -1 or a future time, the call
        // returns at once.
        if (AppConfig.flagDatosSecciones != null && (flagDatosSeccionesMillis < 0 || System.currentTimeMillis() < flagDatosSeccionesMillis)) return;
        // Marking the request as in flight before enqueueing keeps drawer events from starting
        // duplicate requests.
        flagDatosSeccionesMillis = -1;
        // Without a selected commerce the fixed kunnr "noCommerce" is sent.
        String kunnr = UserUtils.getInstance().getSelectedComerce() !=  null ?  UserUtils.getInstance().getSelectedComerce() : "noCommerce";
        Call<FlagDatosSecciones> call = ClientService.getRetro().create(
                ApiClientService.class)
                .getFlagDatosSecciones(kunnr, UserUtils.getInstance().getToken());
        try {
            call.enqueue(new Callback<FlagDatosSecciones>() {
                @Override
                public void onResponse(Call<FlagDatosSecciones> call, Response<FlagDatosSecciones> response) {
                    // Both callbacks reset the throttle to 0 so a failed or rejected response can
                    // be retried on the next drawer event. A successful one is rescheduled by
                    // reloadMenu right after.
                    flagDatosSeccionesMillis = 0;
                    FlagDatosSecciones flagDatosSecciones = response.body();
                    if (flagDatosSecciones != null && "OK".equals(flagDatosSecciones.getResponse())) {
                        reloadMenu(flagDatosSecciones);
                    } else {
                        String resMsg = (flagDatosSecciones == null ? "Error desconocido" : flagDatosSecciones.getResponseDetail());
                        Log.e(TAG, "Error obteniendo flags datos secciones: " + resMsg);
                    }
                }

                @Override
                public void onFailure(Call<FlagDatosSecciones> call, Throwable t) {
                    flagDatosSeccionesMillis = 0;
                    Log.e(TAG, "Error obteniendo flags datos secciones: " + t.getMessage());
                }
            });
        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage(), ex);
        }
    }

    void reloadMenu(FlagDatosSecciones flagDatosSecciones) {
        // The next allowed fetch time is now plus the server interval in seconds; 1000L makes the
        // product a long, so a large interval cannot overflow int. For example, 300 seconds gives
        // now + 300000 ms.
        flagDatosSeccionesMillis = System.currentTimeMillis() + (flagDatosSecciones.getSegundosIntervaloConsulta() * 1000L);
        // The menu is rebuilt only for the first flags or when either the contests or the
        // discounts flag changed; otherwise the stored flags stay as they were.
        if (AppConfig.flagDatosSecciones == null ||
            (AppConfig.flagDatosSecciones.isMisConcursosHayDatos() != flagDatosSecciones.isMisConcursosHayDatos()) ||
            (AppConfig.flagDatosSecciones.isMisDescuentosHayDatos() != flagDatosSecciones.isMisDescuentosHayDatos())) {
            AppConfig.flagDatosSecciones = flagDatosSecciones;
            Menu menuNav = mNavigationView.getMenu();
            Set<Map.Entry<String, Integer>> menuNameSet = UserUtils.getInstance().getMenuNameMapper().entrySet();
            for (Map.Entry<String, Integer> entry : menuNameSet) {
                String resource = entry.getKey();
                int menuId = entry.getValue();
                // Only the contests and discounts entries depend on these flags; every other
                // mapped entry is skipped.
                if (menuId != R.id.menu_mis_concursos && menuId != R.id.menu_mis_descuentos) continue;
                boolean isEnabled = UserUtils.getInstance().isPermissionEnabled(resource);
                Log.d(TAG, resource + (isEnabled ? " con datos" : " sin datos"));
                MenuItem menuItem = menuNav.findItem(menuId);
                menuItem.setVisible(isEnabled);
            }

            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.layout_content_main);
            // The home fragment builds its own menu from the same permissions, so it is asked to
            // rebuild when it is the visible fragment.
            if (currentFragment instanceof PrimaryFragment) {
                ((PrimaryFragment) currentFragment).loadMenus();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by LocaleHelper so resources load in the app's chosen locale
        // rather than the system one.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Back is handled in this order: close the drawer, let the current fragment go back inside
     * itself, pop the back stack, and only then leave the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            FragmentManager fm = getSupportFragmentManager();
            Fragment f = fm.findFragmentById(R.id.layout_content_main);
            if (f instanceof FragmentInterface && ((FragmentInterface)f).canGoBack()) {
                ((FragmentInterface)f).goBack();
                return;
            }
            if (fm.getBackStackEntryCount() > 0) {
                // The immediate pop is needed so that findFragmentById sees the fragment now on
                // top and the toolbar and title can be set for it.
                fm.popBackStackImmediate();
                Fragment nf = fm.findFragmentById(R.id.layout_content_main);
                boolean showBackInToolbar = (nf instanceof FragmentInterface && ((FragmentInterface)nf).showBackInToolbar());
                showBackInToolbar(showBackInToolbar);
                fragmentChanged(nf);
            } else {
                super.onBackPressed();
            }
        }
    }

    private void fragmentChanged(Fragment fragment) {
        // The four payment screens show the selected client number, formatted, as title, and the
        // wallet help shows its own title. A null title makes setTitle show the logo.
        if (fragment instanceof ComoPagarFragment ||
            fragment instanceof HistorialTabFragment ||
            fragment instanceof MisMediosFragment ||
            fragment instanceof PendientesTabFragment) {
            setTitle(getString(R.string.numero_cliente, Utils.FormartKunnr(UserUtils.getInstance().getSelectedComerce())));
        } else if (fragment instanceof BilleteraAyudaTabFragment) {
            setTitle(getString(R.string.how_to_reload_wallet));
        } else {
            setTitle(null);
        }
        // A nonzero value selects the onboarding menu, whose info item shows the onboarding with
        // this number. WebViewFragment supplies its own value, e.g. ONBOARDING_PEDIDOS from openPedidos.
        currentOnboarding =
                fragment instanceof WebViewFragment ? ((WebViewFragment)fragment).getOnboarding() :
                fragment instanceof PagosFragment ? OnboardingUtils.ONBOARDING_PAGOS :
                fragment instanceof PromoQRFragment ? OnboardingUtils.ONBOARDING_PROMOS :
                fragment instanceof ConcursosTabFragment ? OnboardingUtils.ONBOARDING_CONCURSOS :
                fragment instanceof HotSaleWithCheckFragment ? OnboardingUtils.ONBOARDING_TIENDA :
                0;
        // Forces onCreateOptionsMenu to run again so the main or onboarding menu matches the new
        // currentOnboarding.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate((currentOnboarding == 0 ? R.menu.main : R.menu.onboarding), menu);
        // The notification item gets a badge layout as its action view. Its text starts empty and
        // is filled by the receiver on BROADCAST_ALERT; the whole badge is hidden when the alerts
        // permission is off.
        MenuItem alertas = menu.findItem(R.id.action_notification);
        if (alertas != null) {
            MenuItemCompat.setActionView(alertas, R.layout.badge_layout);
            RelativeLayout notifcationCount = (RelativeLayout) MenuItemCompat.getActionView(alertas);
            TextView tv = notifcationCount.findViewById(R.id.badge_text);
            tv.setText("");
            notifcationCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAlerts(null);
                }
            });
            notifcationCount.setVisibility(
                    UserUtils.getInstance().isPermissionEnabled("MenuAlertasYAvisos") ?
                    View.VISIBLE : View.GONE
            );
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance, so the home icon opens or closes the drawer
        // while the drawer indicator is enabled.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == R.id.action_notification) {
            openAlerts(null);
            return true;
        }

        if (id == R.id.onboarding_info) {
            // The info item exists only in the onboarding menu and shows the onboarding chosen by
            // fragmentChanged.
            OnboardingUtils.showOnboarding(this, currentOnboarding, true);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG,"MainActivity.onDestroy()");
        try {
            // Unregistering from the same application context used in onCreate; an unregistered
            // receiver throws, which is only logged so super.onDestroy still runs.
            AppMiCoca.context.unregisterReceiver(mMessageReceiver);
        }
        catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }


        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A link delivered to the running activity follows the same route as one that started it.
        handleIntent(intent);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The tapped item is checked and the drawer closed before the chosen screen opens; the
        // method always returns true.
        item.setChecked(true);
        mDrawerLayout.closeDrawers();

        int id = item.getItemId();

        if (id == R.id.menu_home) {
            openPrimaryView();

        } else if (id == R.id.menu_nuevo_pedido) {
            realizarPedido();
        } else if (id == R.id.menu_mis_descuentos) {
            openTab("MenuCombos");
        } else if (id == R.id.menu_mis_concursos) {
            openTab("MenuCampanias");
        } else if (id == R.id.menu_promociones) {
            openTab("MenuPromociones");
        } else if (id == R.id.menu_logout) {
            logout(true);
        } else if (id == R.id.menu_manuales) {

            // Manuals use the selected kunnr for {0} and are marked to open in the browser.
            WebViewFragment frag = getWebFragment("MenuManuales", true, null);
            frag.setOpenInBrowser(true);
            openFragment(frag);

        } else if (id == R.id.menu_qrc_promociones) {
            openFragment(new PromoQRFragment());
        } else if (id == R.id.menu_mis_pagos) {
            openFragment(new PagosFragment());
        } else if (id == R.id.menu_saldo) {
            openMiSaldo();
        } else  if (id == R.id.menu_capacitacion) {
            // {0} gets the user id and {1} the session token, and the page opens in an outside
            // app. The log line runs before {1} is replaced, so the logged URL lacks the token.
            String url = ClientService.getUrl(ClientService.URL_CAPACITACION);
            String userId = UserUtils.getInstance().getUser().getMUserId().toString();

            url = url.replaceAll(Pattern.quote("{0}"), userId);
            Log.d("MENU", "URL Capacitacion: " + url);
            url = url.replaceAll(Pattern.quote("{1}"), UserUtils.getInstance().getToken());

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } else if (id == R.id.menu_privacy_policy) {
            String url = ClientService.getUrlTermsConditions();
            Log.d(TAG, "URL Política de privacidad: " + url);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } else if (id == R.id.menu_mis_ticket) {
            WebViewFragment frag = getWebFragment("Menu_MisTickets", false, null);
            // The trace id names this view in the tracing that WebViewFragment does with it.
            frag.setTraceId("ViewMisTickets");
            openFragment(frag);
        } else if (id == R.id.menu_contacto) {
            String url = ClientService.getUrl(ClientService.URL_CONTACTO);
            // Without a configured URL, null is passed on and WebViewFragment handles it.
            if (url != null) {
                String numCliente = UserUtils.getInstance().getSelectedComerceNumClienteBasis();
                url = url.replaceAll(Pattern.quote("{0}"), numCliente);
            }
            openFragment(new WebViewFragment().setUrl(url));
        } else if (id == R.id.menu_settings) {
            String url = ClientService.getUrl(ClientService.URL_CONFIGURACION);
            if (url != null) {
                String userId = UserUtils.getInstance().getUser().getMUserId().toString();
                url = url.replaceAll(Pattern.quote("{0}"), userId);
            }
            openFragment(new WebViewFragment().setUrl(url));
        } else if (id == R.id.menu_mis_novedades) {
            openNovedades(0);

        } else if (id == R.id.menu_mis_pedidos) {
            openPedidos();
        } else if (id == R.id.menu_pedidos_sugerido) {
            openFragment(getWebFragment("Menu_PedidoSugerido", false, null));
        } else if (id == R.id.menu_hot_sale) {
            openFragment(new HotSaleWithCheckFragment());
        } else if (id == R.id.menu_wabi) {
            openTiendaWabi();
        } else if (id == R.id.menu_concurso_externo) {
            openConcursoExterno();
        } else if (id == R.id.menu_visita_planta) {
            openVisitaPlanta();
        } else if (id == R.id.menu_mis_ahorros) {
            openMisAhorros();
        } else if (id == R.id.menu_encuesta) {
            openEncuesta();
        } else if (id == R.id.menu_pagos_digitales) {
            openPagosDigitales(false, "");
        } else if (id == R.id.menu_mis_recompensas) {
            openMisRecompensas(false);
        } else if (id == R.id.menu_combos_digitales_b2b) {
            openCombosDigitalesB2B(false);
        } else if (id == R.id.menu_gestor_documental_b2b) {
            openGestorDocumentalB2B(false);
        } else if (id == R.id.menu_integracion_altscore) {
            openIntegracionAltscore(false);
        } else if (id == R.id.menu_cctc_b2b) {
            openCCTC_B2B(false);
        } else if (id == R.id.menu_mis_descuentos_b2b) {
            openMisDescuentos_B2B(false);
        } else if (id == R.id.menu_mis_bonificaciones_b2b) {
            openMisBonificaciones_B2B(false);
        } else if (id == R.id.menu_tpos_ini_volver) {
            openTposIniVolver();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Overload for String titles: a null or empty title hides the text and shows the toolbar logo
     * instead, and any other title hides the logo.
     */
    public void setTitle(String title) {
        boolean noTitle = (title == null || title.isEmpty());
        findViewById(R.id.toolbar_logo).setVisibility(noTitle ? View.VISIBLE : View.GONE);
        getSupportActionBar().setTitle(noTitle ? "" : title);
    }

    public void showBackInToolbar(boolean showBack) {
        // Showing the back arrow also locks the drawer closed, so it cannot be swiped open while
        // the arrow is shown.
        mDrawerLayout.setDrawerLockMode(showBack ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        mDrawerToggle.setDrawerIndicatorEnabled(!showBack);
        mDrawerToggle.syncState();
    }

    public boolean isFreshLogin() {
        return isFreshLogin;
    }

    public void setFreshLogin(boolean isFreshLogin) {
        this.isFreshLogin = isFreshLogin;
    }

    /**
     * Returns true only when the commerce differs from the stored selection. Then it stores the
     * commerce's kunnr and NumClienteBasis, traces the change when asked, and opens the home view.
     * Comparison is on NumClienteBasis as text; a missing stored value counts as a change.
     */
    boolean setComercio(Comercio comercio, boolean traceCambioComercio) {
        boolean hasChanged = false;
        String currentNumClienteBasis = UserUtils.getInstance().getSelectedComerceNumClienteBasis();
        String numClienteBasis = comercio.getNumClienteBasis().toString();
        if (currentNumClienteBasis == null || !currentNumClienteBasis.equals(numClienteBasis)) {
            hasChanged = true;
            UserUtils.getInstance().setSelectedComerce(comercio.getMKUNNR());
            UserUtils.getInstance().setSelectedComerceNumClienteBasis(numClienteBasis);
            if (traceCambioComercio) {
                Tracer.sendLogCambioComercio();
            }
            openPrimaryView();
        }

        return hasChanged;
    }

    void getNovedades() {
        // Uses the same "noCommerce" fallback as the flag request.
        String kunnr = UserUtils.getInstance().getSelectedComerce() !=  null ?  UserUtils.getInstance().getSelectedComerce() : "noCommerce";
        Call<NovedadesResponse> call = ClientService.getRetro().create(
                ApiClientService.class)
                .obtenerNovedades(kunnr, UserUtils.getInstance().getToken());
        try {
            call.enqueue(new Callback<NovedadesResponse>() {
                @Override
                public void onResponse(Call<NovedadesResponse> call, Response<NovedadesResponse> response) {
                    NovedadesResponse novedadesResponse = response.body();
                    if (novedadesResponse != null && "OK".equals(novedadesResponse.getResponse())) {
                        // Only an "OK" response opens the dialog; other responses and failures are
                        // logged and show nothing.
                        showNovedades(novedadesResponse.getNovedadesList());
                    } else {
                        String resMsg = (novedadesResponse == null ? "Error desconocido" : novedadesResponse.getResponseDetail());
                        Log.e(TAG, "Error obteniendo novedades: " + resMsg);
                    }
                }

                @Override
                public void onFailure(Call<NovedadesResponse> call, Throwable t) {
                    Log.e(TAG, "Error obteniendo novedades: " + t.getMessage());
                }
            });
        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage(), ex);
        }
    }

    void showNovedades(List<Novedad> novedadList) {
        // Nothing is shown for an empty list, and the dialog is not opened on an activity that is
        // closing.
        if (!novedadList.isEmpty() && !isFinishing()) {
            new AlertDialogNovedades.Builder(this).setNovedadList(novedadList).create().show();
        }
    }

    public void setCurrentMenu(int currentMenu){
        mNavigationView.getMenu().findItem(currentMenu).setChecked(true);
    }

    public void openPrimaryView() {
        // The B2B home is a web view whose {0}, {appSO} and {tokenDevice} are filled in, and it
        // goes on the back stack. The native home is kept off it, so back from there leaves the
        // activity. A pending new-order flag then opens the order flow on top.
        if (AppConfig.isMostrarB2BHome) {
            String url = AppConfig.urlHomeB2BRegional;
            String numCliente = UserUtils.getInstance().getSelectedComerceNumClienteBasis();
            url = url.replaceAll(Pattern.quote("{0}"), numCliente);
            url = url.replace("{appSO}", ClientService.getPlatform());
            url = url.replace("{tokenDevice}", ClientService.getGCM_Token());
            openFragment(new WebViewFragment().setUrl(url));
        } else {
            openFragment(new PrimaryFragment(), false);
        }
        if (AppConfig.openNuevoPedido) {
            realizarPedido();
        }
    }

    public void openFragment(Fragment fragment) {
        openFragment(fragment, true);
    }

    /**
     * Opens a fragment in the content area. fragmentChanged gets the fragment object directly
     * because commit is asynchronous and findFragmentById would still return the old one.
     */
    public void openFragment(Fragment fragment, boolean addToBackStack) {
        Log.d(TAG, "openFragment(): " + fragment.toString());
        // The keyboard is hidden first so it does not stay over the new screen.
        Utils.hideSoftKeyboard(this);
        boolean showBackInToolbar = (fragment instanceof FragmentInterface && ((FragmentInterface)fragment).showBackInToolbar());
        showBackInToolbar(showBackInToolbar);
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.replace(R.id.layout_content_main, fragment).commit();
        fragmentChanged(fragment);
    }

    public void openAlerts(View v) {
        // Opening alerts counts as reading them: the unread count is set to 0 and the broadcast
        // makes the receiver hide the badge.
        Alertas alertas = UserUtils.getInstance().getAlertas();
        if (alertas != null) {
            alertas.setCantidadSinLeer(0);
        }
        Intent broadcast = new Intent(BROADCAST_ALERT);
        AppMiCoca.context.sendBroadcast(broadcast);

        PermissionsItem permission = UserUtils.getInstance().getPermissionByResource("MenuAlertasYAvisos");
        String alertsUrl = null;
        boolean isEnabled = (permission != null && permission.isEnabled());
        // With the permission enabled, {0} takes the user id and a relative URL is prefixed with
        // the base URL. Otherwise the web view gets a null URL.
        if (isEnabled) {
            alertsUrl = permission.getMUrlAppMobile();
            if (alertsUrl != null) {
                String userId = UserUtils.getInstance().getUser().getMUserId().toString();
                alertsUrl = alertsUrl.replaceAll(Pattern.quote("{0}"), userId);
                if (!alertsUrl.startsWith("https://") && !alertsUrl.startsWith("http://")) {
                    alertsUrl = ClientService.getBaseUrl() + alertsUrl;
                }
            }
        }
        openFragment(new WebViewFragment().setUrl(alertsUrl).setShowBackInToolbar(true));
    }

    public void openMiSaldo() {
        openFragment(getWebFragment("MenuSaldo", false, null));
    }

    /**
     * Maps a resource name from elsewhere in the app, such as home-screen tiles, to its opener;
     * names not listed do nothing. The B2B openers get true here so those pages show a back arrow.
     */
    public void openFragment(String menu) {
        switch (menu) {
            case "MenuPedidos"                      : openPedidos(); break;
            case "MenuPromociones"                  : openTab(menu); break;
            case "MenuCampanias"                    : openTab(menu); break;
            case "MenuCombos"                       : openTab(menu); break;
            case "MisDescuentosB2BRegional"         : openMisDescuentos_B2B(true); break;
            case "MenuAlertasYAvisos"               : openAlerts(null); break;
            case "MenuConcursoExterno"              : openConcursoExterno(); break;
            case "CombosDigitalesB2BRegional"       : openCombosDigitalesB2B(true); break;
            case "GestorDocumentalB2BRegional"      : openGestorDocumentalB2B(true); break;
            case "Menu_PortalPagosDigitales"        : openPagosDigitales(true, ""); break;
            case "IntegracionAltScore"              : openIntegracionAltscore(true); break;
            case "Menu_HotSale"                     : openFragment(new HotSaleWithCheckFragment()); break;
            case "CocaColaEnTuCasaB2BRegional"      : openCCTC_B2B(true); break;
            case "MisBonificacionesB2BRegional"     : openMisBonificaciones_B2B(true); break;
            case "MenuPagos"                        : openFragment(new PagosFragment()); break;
            case "MenuSaldo"                        : openMiSaldo(); break;
            case "Boton_Flotante"                   : realizarPedido(); break;
            case "MenuNoticias"                     : openNovedades(0); break;
            case "MenuEncuesta"                     : openEncuesta(); break;
            case "MenuQRCPromociones"               : openFragment(new PromoQRFragment()); break;
            case "MostrarMenuWabi"                  : openTiendaWabi(); break;
            case "TPosINI_BotonVolver"              : openTposIniVolver(); break;
            case "Menu_IntegracionMET"              : openMisRecompensas(true); break;
            case "Menu_MisAhorros"                : openMisAhorros(); break;
        }
    }

    /**
     * ConcursosTabFragment reads "tab.selected" to choose which of its tabs opens first.
     */
    private void openTab(String tab) {
        ConcursosTabFragment fragment = new ConcursosTabFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tab.selected", tab);
        fragment.setArguments(bundle);
        openFragment(fragment);
    }

    private void openTiendaWabi() {
        // The trace is saved even when no URL is configured and nothing opens.
        Tracer.saveTrace("IngresoWabi");
        String url = ClientService.URL_TIENDA_WABI;

        if (url != null && !url.isEmpty()) {
            // #UserId# and #Token# are filled in, with the log line written before the token is
            // added.
            url = url.replaceAll(Pattern.quote("#UserId#"), "" + UserUtils.getInstance().getUser().getMUserId());
            Log.d(TAG, "URL Tienda Wabi: " + url);
            url = url.replaceAll(Pattern.quote("#Token#"), UserUtils.getInstance().getToken());

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    }

    private void openConcursoExterno() {
        Tracer.saveTrace("IngresoConcursoExterno");
        String url = ClientService.URL_CONCURSO_EXTERNO;
        Log.d(TAG, "URL Concurso Externo: " + url);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    private void openEncuesta() {
        Tracer.saveTrace("IngresoEncuesta");
        // {0} takes the selected kunnr before the survey opens in an outside app.
        String url = ClientService.URL_ENCUESTA;
        String kunnr = UserUtils.getInstance().getSelectedComerce();
        url = url.replaceAll(Pattern.quote("{0}"), kunnr);
        Log.d(TAG, "URL Encuesta: " + url);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    private void openVisitaPlanta() {
        PermissionsItem permission = UserUtils.getInstance().getPermissionByResource("Menu_VisitaPlanta");
        String visitaPlanta = null;
        boolean isEnabled = (permission != null && permission.isEnabled());
        if (isEnabled) {
            visitaPlanta = permission.getMUrlAppMobile();
            if (visitaPlanta != null) {
                // {kunnr} takes the selected commerce and {origen} the fixed "APP_ANDROID". The
                // token is not added here; "{token}" is handed to the fragment as its token
                // placeholder.
                visitaPlanta = visitaPlanta.replaceAll(Pattern.quote("{kunnr}"), UserUtils.getInstance().getSelectedComerce());
                visitaPlanta = visitaPlanta.replaceAll(Pattern.quote("{origen}"), "APP_ANDROID");
                if (!visitaPlanta.startsWith("https://") && !visitaPlanta.startsWith("http://")) {
                    visitaPlanta = ClientService.getBaseUrl() + visitaPlanta;
                }
            }
        }
        openFragment(new WebViewFragment().setUrl(visitaPlanta).setTokenParameter("{token}").setTraceId("ViewVisitaPlanta"));
    }

    private void openMisAhorros() {
        PermissionsItem permission = UserUtils.getInstance().getPermissionByResource("Menu_MisAhorros");
        String misAhorros = null;
        boolean isEnabled = (permission != null && permission.isEnabled());
        if (isEnabled) {
            misAhorros = permission.getMUrlAppMobile();
            if (misAhorros != null) {
                // Same building as the plant-visit URL, with its own permission and trace id.
                misAhorros = misAhorros.replaceAll(Pattern.quote("{kunnr}"), UserUtils.getInstance().getSelectedComerce());
                misAhorros = misAhorros.replaceAll(Pattern.quote("{origen}"), "APP_ANDROID");
                if (!misAhorros.startsWith("https://") && !misAhorros.startsWith("http://")) {
                    misAhorros = ClientService.getBaseUrl() + misAhorros;
                }
            }
        }

        openFragment(new WebViewFragment().setUrl(misAhorros).setTokenParameter("{token}").setTraceId("Visualizacion_Ahorros"));
    }

    /**
     * Shared opener for permission-based web entries. Here the substitutions use literal
     * String.replace; the result either goes to a custom tab (payments) or to a WebViewFragment
     * that fills {1} with the token.
     */
    private void openMenuItem(String id, String tag, boolean showBackInToolbar, String queryString) {
        String url = null;
        PermissionsItem permission = UserUtils.getInstance().getPermissionByResource(id);
        boolean isEnabled = (permission != null && permission.isEnabled());
        if (isEnabled) {
            url = permission.getMUrlAppMobile();
            if (url != null) {
                String numcliente = UserUtils.getInstance().getSelectedComerceNumClienteBasis();
                url = url.replace("{0}", numcliente);
                url = url.replace("{appSO}", ClientService.getPlatform());
                url = url.replace("{tokenDevice}", ClientService.getGCM_Token());
                if (!url.startsWith("https://") && !url.startsWith("http://")) {
                    url = ClientService.getBaseUrl() + url;
                }
            }
        }

        // A non-blank query is added with '?' or '&' as needed, and with none if the URL already
        // ends with one. For example, "/p?a=1" plus "trx=9" gives "/p?a=1&trx=9", and "/p?" plus
        // "trx=9" gives "/p?trx=9".
        if (url != null && !IsNullOrEmptyOrWhiteSpace(queryString)) {
            char separator = url.contains("?") ? '&' : '?';

            url += ((url.endsWith("?") || url.endsWith("&")) ? "" : separator) + queryString;
        }
        // Payments open in a Chrome custom tab with {1} replaced by the token. The unreplaced URL
        // is kept only for the web-view fallback, which this call disables. Without a URL they
        // get the error page as the other entries.
        if ("Menu_PortalPagosDigitales".equals(id) && url != null) {
            openCustomTab(url.replace("{1}", UserUtils.getInstance().getToken()), url, false, tag, showBackInToolbar);
        } else {
            openFragment(new WebViewFragment().setUrl(url).setTokenParameter("{1}").setShowBackInToolbar(showBackInToolbar).setTraceId(tag));
        }
    }

    /**
     * Blank means null, empty or only whitespace after trim.
     */
    private static boolean IsNullOrEmptyOrWhiteSpace(String value) {
        if (value == null) {
            return true;
        }
        return value.trim().isEmpty();
    }

    /**
     * Launches the URL in a custom tab colored with the dark primary color and tied to one browser
     * package. If the launch throws, for example because that package is missing, it either opens
     * webViewUrl in the web view (token still as {1}) or shows a message.
     */
    public void openCustomTab(String url, final String webViewUrl, boolean fallbackWithWebView, final String tag, final boolean showBackInToolbar) {
        try {
            CustomTabsIntent.Builder ctb = new CustomTabsIntent.Builder();
            ctb.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            CustomTabsIntent ctIntent = ctb.build();
            ctIntent.intent.setPackage("com.android.chrome");
            ctIntent.launchUrl(this, Uri.parse(url));
        } catch (Exception e) {
            if (fallbackWithWebView) {
                openFragment(new WebViewFragment().setUrl(webViewUrl).setTokenParameter("{1}").setShowBackInToolbar(showBackInToolbar).setTraceId(tag));
            } else {
                Utils.showMessage(getApplicationContext(), "Para utilizar Pagos Digitales, es necesario tener instalado el navegador Chrome en su dispositivo.", Toast.LENGTH_LONG);
                Log.e(TAG, "Chrome not available, falling back to default browser",e);
            }
        }
    }

    /**
     * Builds a suggested-order URL given by the caller with the same substitutions as
     * openMenuItem, except that {0} goes through replaceAll.
     */
    public void openWebViewPedidoSugerido(String url, final String tag, final boolean showBackInToolbar) {
        if (url != null) {
            String numcliente = UserUtils.getInstance().getSelectedComerceNumClienteBasis();
            url = url.replaceAll(Pattern.quote("{0}"), numcliente);
            url = url.replace("{appSO}", ClientService.getPlatform());
            url = url.replace("{tokenDevice}", ClientService.getGCM_Token());
            if (!url.startsWith("https://") && !url.startsWith("http://")) {
                url = ClientService.getBaseUrl() + url;
            }
        }
        openFragment(new WebViewFragment().setUrl(url).setTokenParameter("{1}").setShowBackInToolbar(showBackInToolbar).setTraceId(tag));
    }

    private void openPagosDigitales(boolean showBackInToolbar, String trx) {
        // The deep-link transaction, or "" from the menu, becomes the query appended by
        // openMenuItem.
        openMenuItem("Menu_PortalPagosDigitales", null, showBackInToolbar, trx);
    }

    private void openCombosDigitalesB2B(boolean showBackInToolbar) {
        // The B2B wrappers pass an empty query, so nothing is appended, and a null trace tag.
        openMenuItem("CombosDigitalesB2BRegional", null, showBackInToolbar, "");
    }

    private void openGestorDocumentalB2B(boolean showBackInToolbar) {
        openMenuItem("GestorDocumentalB2BRegional", null, showBackInToolbar, "");
    }

    private void openIntegracionAltscore(boolean showBackInToolbar) {
        openMenuItem("IntegracionAltScore", null, showBackInToolbar, "");
    }

    private void openCCTC_B2B(boolean showBackInToolbar) {
        openMenuItem("CocaColaEnTuCasaB2BRegional", null, showBackInToolbar, "");
    }

    private void openMisDescuentos_B2B(boolean showBackInToolbar) {
        openMenuItem("MisDescuentosB2BRegional", null, showBackInToolbar, "");
    }

    private void openMisBonificaciones_B2B(boolean showBackInToolbar) {
        openMenuItem("MisBonificacionesB2BRegional", null, showBackInToolbar, "");
    }

    private void openTposIniVolver() {
        // This entry ends the activity, so the user goes back to whatever screen is below it in
        // the task.
        this.finish();
    }

    private void openMisRecompensas(boolean showBackInToolbar) {
        openMenuItem("Menu_IntegracionMET", null, showBackInToolbar, "");
    }

    public void openNovedades(int idNovedad) {
        // 0 opens the news list; a positive id adds that item to the URL in getWebFragment.
        openFragment(getWebFragment("MenuNoticias", false, null, idNovedad));
    }

    private void openPedidos() {
        PermissionsItem permissionPrePedido = UserUtils.getInstance().getPermissionByResource("MenuPrePedidos");
        // {2} becomes "1" when a pre-order permission object exists, enabled or not, and "0" when
        // it is missing.
        String hasPermissionPrepedido = permissionPrePedido == null ? "0" : "1";

        openFragment(getWebFragment("MenuPedidos", false, hasPermissionPrepedido).setOnboarding(OnboardingUtils.ONBOARDING_PEDIDOS));
    }

    /**
     * Overload with noticiaId 0, so no news item is appended.
     */
    public WebViewFragment getWebFragment(String ressourceId, boolean commerceKunnr, String param2) {
        return getWebFragment(ressourceId, commerceKunnr, param2, 0);
    }

    /**
     * With the permission missing, disabled or without a URL, the fragment gets a null URL. {0} takes the kunnr
     * ("noCommerce" if none) when commerceKunnr is true, else the NumClienteBasis. {2} is filled
     * only when param2 is given.
     */
    public WebViewFragment getWebFragment(String ressourceId, boolean commerceKunnr, String param2, int noticiaId) {
        String url = null;
        PermissionsItem permission = UserUtils.getInstance().getPermissionByResource(ressourceId);
        boolean isEnabled = (permission != null && permission.isEnabled());
        // {appSO} and {tokenDevice} are replaced before {0} and {2}, and relative URLs get the
        // base URL in front.
        if (isEnabled && permission.getMUrlAppMobile() != null) {
            url = permission.getMUrlAppMobile();
            url = url.replace("{appSO}", ClientService.getPlatform());
            url = url.replace("{tokenDevice}", ClientService.getGCM_Token());
            UserUtils userUtils = UserUtils.getInstance();
            String parameter = (commerceKunnr
                    ? (userUtils.getSelectedComerce() != null ? userUtils.getSelectedComerce() : "noCommerce")
                    : userUtils.getSelectedComerceNumClienteBasis());
            url = url.replaceAll(Pattern.quote("{0}"), parameter);
            if (param2 != null) {
                url = url.replaceAll(Pattern.quote("{2}"), param2);
            }
            if (!url.startsWith("https://") && !url.startsWith("http://")) {
                url = ClientService.getBaseUrl() + url;
            }
            // The id is appended with '&', so the news URL must already contain a query. For
            // example, noticiaId 7 adds "&noticiaId=7". Zero means no specific item.
            if ("MenuNoticias".equals(ressourceId) && noticiaId > 0) {
                url += "&noticiaId={0}".replace("{0}", String.valueOf(noticiaId));
            }
        }
        return new WebViewFragment().setUrl(url);
    }

    public void realizarPedido() {
        Tracer.saveTrace("IngresoNuevoPedido_B2B");
        // The request is built before the placeholder fragment is shown, so the user sees the
        // integration screen while the URL loads.
        Call<String> call = ClientService.getRetro().create(ApiClientService.class).getUrlNuevoPedido(UserUtils.getInstance().getToken(), UserUtils.getInstance().getSelectedComerce());
        try {
            // The placeholder goes on the back stack; each callback pops it before opening the
            // result, so back does not return to it.
            openFragment(new B2bIntegracionFragment());
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String url = response.body();
                    if (url == null) url = "";

                    url = url.replace("{appSO}", ClientService.getPlatform());
                    url = url.replace("{tokenDevice}", ClientService.getGCM_Token());
                    // A body starting with "http" opens the B2B web view. Anything else, including
                    // an empty or missing body, opens the error view with that body as its URL.
                    if (url.startsWith("http")) {
                        getSupportFragmentManager().popBackStack();
                        openFragment(new WebViewFragmentB2b().setUrl(url).setB2bIntegracion(true));
                    } else {
                        getSupportFragmentManager().popBackStack();
                        openFragment(new B2bIntegracionFragment().setB2bIntegracionError(true).setUrl(url));
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    getSupportFragmentManager().popBackStack();
                    // On network failure the error view gets "0000" instead of a body.
                    openFragment(new B2bIntegracionFragment().setB2bIntegracionError(true).setUrl("0000"));
                }
            });
        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Handles the two broadcast actions while the activity is registered; it runs on the main
     * thread, so it can touch views.
     */
    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BROADCAST_ALERT.equals(intent.getAction())) {
                int count = 0;
                Alertas alertas = UserUtils.getInstance().getAlertas();
                if (alertas != null) {
                    count = alertas.getCantidadSinLeer();
                }

                // The badge exists only after onCreateOptionsMenu added it; without it the update
                // is skipped and the next menu build starts empty.
                TextView notificationCount = findViewById(R.id.badge_text);
                if (notificationCount == null) {
                    return;
                }

                // A count of 0 hides the badge text and keeps its space; any other count is shown
                // as a number.
                if (count == 0) {
                    notificationCount.setVisibility(View.INVISIBLE);
                } else {
                    notificationCount.setVisibility(View.VISIBLE);
                    notificationCount.setText(String.valueOf(count));
                }
            } else if (BROADCAST_LOGOUT.equals(intent.getAction())) {
                logout(true);
            }
        }
    }

    public void logout(boolean callService) {
        // The server is told about the logout only when asked and a token exists; its answer is
        // ignored. Local sign-out below runs in every case without waiting for it.
        if (callService && !TextUtils.isEmpty(UserUtils.getInstance().getToken())) {
            Call<User> call = ClientService.getRetro().create(ApiClientService.class)
                    .logout(UserUtils.getInstance().getToken());
            try {
                call.enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                    }
                });
            } catch (Exception ex) {
                Log.d(TAG, ex.getMessage(), ex);
            }
        }

        AppMiCoca app = (AppMiCoca)getApplication();
        // Google and Facebook sessions and the stored user are cleared before the login screen
        // starts, so that screen finds no user.
        app.googleSignInClient.signOut();
        LoginManager.getInstance().logOut();
        UserUtils.getInstance().logout();
        Intent i = new Intent(MainActivity.this, LoginActivity.class);
        startActivity(i);
        MainActivity.this.finish();
    }

    public boolean isOnline() {
        // Delegates to Utils with this activity as context.
        return Utils.isOnline(this);
    }
}
