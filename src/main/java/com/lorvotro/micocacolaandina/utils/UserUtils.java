/*
 * Holds the signed-in session as one eagerly created shared instance: the user, the auth token
 * with its local expiry time, the push registration id, the selected commerce, and the parameter
 * and permission maps. setUser takes the token from the user or, if the user has none, restores it
 * from the app's private shared preferences file. It then computes an expiry that refreshToken
 * checks before calling the Retrofit API to revalidate. Callers that arrive while a revalidation
 * is in flight are queued and run after it succeeds. Permission lookups lazily build an index by
 * resource name and combine it with AppConfig section flags to decide menu visibility. logout
 * empties the maps and token and wipes the preferences file.
 */
package com.lorvotro.micocacolaandina.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lorvotro.micocacolaandina.AppConfig;
import com.lorvotro.micocacolaandina.AppMiCoca;
import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.client.ApiClientService;
import com.lorvotro.micocacolaandina.client.ClientService;
import com.lorvotro.micocacolaandina.domain.Alertas;
import com.lorvotro.micocacolaandina.domain.Comercio;
import com.lorvotro.micocacolaandina.domain.PermissionsItem;
import com.lorvotro.micocacolaandina.domain.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserUtils {

    /**
     * Created when the class loads, so the lookup tables in the private constructor are filled
     * exactly once and every caller of getInstance shares these fields.
     */
    private static final UserUtils INSTANCE = new UserUtils();
    private User user;
    private String token;
    /**
     * Absolute time in epoch milliseconds after which refreshToken goes to the server; setToken
     * recomputes it from tokenTimeout each time a token is stored.
     */
    private long tokenUpdateTime;
    /**
     * Token lifetime in seconds, taken from the user or from preferences, where it defaults to 60
     * when never saved.
     */
    private long tokenTimeout;
    /**
     * Callbacks registered while a revalidation is running; they run, in insertion order, only
     * after a successful response and are then cleared.
     */
    private List<Runnable> tokenUpdateRunnables;
    /**
     * True from just before the revalidation call is enqueued until either callback fires; while
     * set, refreshToken only queues its runnable.
     */
    private boolean isUpdatingToken;
    private String registrationId;
    private String selectedComerce;
    private String selectedComerceNumClienteBasis;
    private Alertas alertas;
    /**
     * Starts as an empty string, unlike the other selected-commerce fields, so its getter returns
     * "" rather than null before anything is set.
     */
    private String selectedComerceRazonSocial = "";
    private String version;
    private String versionCode;
    /**
     * Keys are server resource names, the same kind of names isPermissionEnabled receives (for
     * example MenuCombos), mapped to navigation menu item ids.
     */
    private Map<String, Integer> menuNameMapper;
    private Map<String, Integer> buttonNameMapper;
    private Map<String, Integer> countryToLogoMapper, countryToImageMapper;
    private Map<String, String> parametros;
    private Map<String, String> parametrosValidar;
    /**
     * Index of the user's permissions by resource name, built on demand by loadPermissionsMap;
     * logout replaces it with an empty map, which forces a rebuild on the next lookup.
     */
    private Map<String, PermissionsItem> permissionsItemMap;


    private UserUtils() {
        tokenUpdateRunnables = new ArrayList<Runnable>();
        menuNameMapper = new HashMap<>();
        menuNameMapper.put("MenuCombos", R.id.menu_mis_descuentos);
        menuNameMapper.put("MenuCampanias", R.id.menu_mis_concursos);
        menuNameMapper.put("Menu_HotSale", R.id.menu_hot_sale);
        menuNameMapper.put("MenuPedidos", R.id.menu_mis_pedidos);
        menuNameMapper.put("MenuNoticias", R.id.menu_mis_novedades);
        menuNameMapper.put("MenuPromociones", R.id.menu_promociones);
        menuNameMapper.put("MenuPagos", R.id.menu_mis_pagos);
        menuNameMapper.put("MenuQRCPromociones", R.id.menu_qrc_promociones);
        menuNameMapper.put("CombosDigitalesB2BRegional", R.id.menu_combos_digitales_b2b);
        menuNameMapper.put("GestorDocumentalB2BRegional", R.id.menu_gestor_documental_b2b);
        menuNameMapper.put("CocaColaEnTuCasaB2BRegional", R.id.menu_cctc_b2b);
        menuNameMapper.put("MisDescuentosB2BRegional", R.id.menu_mis_descuentos_b2b);
        menuNameMapper.put("MisBonificacionesB2BRegional", R.id.menu_mis_bonificaciones_b2b);
        menuNameMapper.put("TPosINI_BotonVolver", R.id.menu_tpos_ini_volver);
        menuNameMapper.put("IntegracionAltScore", R.id.menu_integracion_altscore);
        menuNameMapper.put("MenuCapacitacion", R.id.menu_capacitacion);
        menuNameMapper.put("MenuManuales", R.id.menu_manuales);
        menuNameMapper.put("MenuConcursoExterno", R.id.menu_concurso_externo);
        menuNameMapper.put("MostrarMenuWabi", R.id.menu_wabi);
        menuNameMapper.put("Menu_PedidoSugerido", R.id.menu_pedidos_sugerido);
        menuNameMapper.put("Menu_MisTickets", R.id.menu_mis_ticket);
        menuNameMapper.put("MenuContact", R.id.menu_contacto);
        menuNameMapper.put("Menu_VisitaPlanta", R.id.menu_visita_planta);
        menuNameMapper.put("Menu_MisAhorros", R.id.menu_mis_ahorros);
        menuNameMapper.put("Menu_PortalPagosDigitales", R.id.menu_pagos_digitales);
        menuNameMapper.put("Menu_IntegracionMET", R.id.menu_mis_recompensas);
        menuNameMapper.put("MenuEncuesta", R.id.menu_encuesta);
        menuNameMapper.put("MenuSaldo", R.id.menu_saldo);
        menuNameMapper.put("Boton_Flotante", R.id.menu_nuevo_pedido);

        buttonNameMapper = new HashMap<>();
        buttonNameMapper.put("MenuAlertasYAvisos", R.id.alerts_layout);

        countryToImageMapper = new HashMap<>();
        countryToImageMapper.put("AR", R.drawable.flag_ar);
        countryToImageMapper.put("BR", R.drawable.flag_br);
        countryToImageMapper.put("PY", R.drawable.flag_py);

        countryToLogoMapper = new HashMap<>();
        countryToLogoMapper.put("AR", R.drawable.logo_ar);
        countryToLogoMapper.put("BR", R.drawable.logo_br);
        countryToLogoMapper.put("PY", R.drawable.logo_py);
    }

    public static UserUtils getInstance() {
        return INSTANCE;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User value) {
        user = value;

        // A null user, or a user without a token, sends control to the preferences fallback below
        // instead of failing.
        String tokenValue = user == null ? null : user.getMToken();
        if (TextUtils.isEmpty(tokenValue)) {
            // Restores the token, timeout and registration id that saveDefaults and
            // setRegistrationId wrote in an earlier session; missing keys give "", 60 and "".
            SharedPreferences p = AppMiCoca.context.getSharedPreferences("Mi Coca-Cola Andina Preferences", Activity.MODE_PRIVATE);
            tokenValue = p.getString(Utils.STR_TOKEN, "");
            tokenTimeout = p.getLong("token_timeout", 60);
            registrationId = p.getString("registrationId", "");
        } else {
            // A user carrying a token is treated as a fresh login, so its id, token and duration
            // are persisted for later restores; saveDefaults skips a zero id or duration.
            tokenTimeout = user.getTokenDurationSeconds();
            saveDefaults(user.getMUserId(), tokenValue, tokenTimeout);
        }
        // Must run after tokenTimeout is assigned because setToken derives the expiry from it;
        // with a duration of 3600 the expiry becomes now plus 3,600,000 ms.
        setToken(tokenValue);
    }

    public String getToken() {
        return token;
    }

    private void setToken(String value) {
        token = value;
        // Seconds are converted to milliseconds: a 60 s timeout set at time T makes refreshToken
        // skip the server until T + 60000.
        tokenUpdateTime = System.currentTimeMillis() + tokenTimeout * 1000;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String value) {
        registrationId = value;
        // apply() persists asynchronously, while the field above is updated at once, so the getter
        // reflects the new id immediately.
        SharedPreferences.Editor p = AppMiCoca.context.getSharedPreferences("Mi Coca-Cola Andina Preferences", Activity.MODE_PRIVATE).edit();
        p.putString("registrationId", registrationId).apply();
    }

    /**
     * Runs r once a token that has not passed its local expiry is available, revalidating first if
     * needed; on an empty response, a missing user or a network failure, r is not run.
     */
    public void refreshToken(final Runnable r) {
        // A second caller during an in-flight revalidation is not sent to the server again; its
        // runnable waits for the pending response.
        if (isUpdatingToken) {
            Log.d("token-refresh", "token is updating, adding to array");
            tokenUpdateRunnables.add(r);
            return;
        }

        // Before the expiry the runnable runs synchronously on the calling thread and no request
        // is made.
        if (System.currentTimeMillis() < tokenUpdateTime) {
            Log.d("token-refresh", "No need to update token");
            r.run();
            return;
        }

        Log.d("token-refresh", "Updating token");

        ApiClientService apiClientService = ClientService.getRetro().create(ApiClientService.class);
        // Set before enqueue so any refreshToken call until a callback fires is queued rather than
        // starting a parallel revalidation.
        isUpdatingToken = true;

        // Sends the current token and registration id; the response body is expected to be the new
        // token string.
        Call<String> result = apiClientService.loginRevalidate(token, registrationId);
        result.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Cleared before any branch so that a later refreshToken call, whichever way this
                // response ends, is not stuck queueing.
                isUpdatingToken = false;
                String newToken = response.body();
                // A null or empty body ends the session through tokenError; neither r nor the
                // queued runnables are run.
                if (TextUtils.isEmpty(newToken)) {
                    tokenError("Empty token received, logout");
                    return;
                }
                if (user == null) {
                    tokenError("Empty token received, logout");
                    return;
                }
                // The expiry is recomputed from the unchanged tokenTimeout, and saveDefaults
                // receives zeros so only the token entry in preferences is overwritten.
                setToken(newToken);
                saveDefaults(0, newToken, 0);
                Log.d("token-refresh", "Finished updating token, runnung runnable");
                // The runnable that triggered the refresh runs first, then the queued ones in
                // arrival order.
                r.run();
                if (!tokenUpdateRunnables.isEmpty()) {
                    Log.d("token-refresh", "Running " + tokenUpdateRunnables.size() + " runnables");
                    for (Runnable r :
                            tokenUpdateRunnables) {
                        r.run();
                    }
                    tokenUpdateRunnables.clear();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Only the flag is reset; the expiry stays in the past, so the next refreshToken
                // call tries the server again.
                isUpdatingToken = false;
            }
        });
    }

    /**
     * Broadcasts an Intent with the action "LOGOUT" for receivers elsewhere in the app and shows a
     * long toast with the refresh-error string.
     */
    private void tokenError(String error) {
        Log.e("token-refresh", error);
        Intent intent = new Intent("LOGOUT");
        AppMiCoca.context.sendBroadcast(intent);
        Utils.showMessage(AppMiCoca.context, AppMiCoca.context.getString(R.string.token_refresh_error), Toast.LENGTH_LONG);
    }

    /**
     * Zero or empty arguments mean "keep the stored value"; for example saveDefaults(0, "abc", 0)
     * writes only the token. tokenValue must not be null because isEmpty is called on it.
     */
    public void saveDefaults(int userId, String tokenValue, long tokenTimeout) {
        SharedPreferences.Editor p = AppMiCoca.context.getSharedPreferences("Mi Coca-Cola Andina Preferences", Activity.MODE_PRIVATE).edit();
        if (userId != 0)
            p.putInt("user_id", userId);
        if (!tokenValue.isEmpty())
            p.putString(Utils.STR_TOKEN, tokenValue);
        if (tokenTimeout != 0)
            p.putLong("token_timeout", tokenTimeout);
        p.apply();
    }

    /**
     * Resets the maps to empty rather than null and blanks the token and registration id; user,
     * tokenUpdateTime and the selected-commerce fields keep their values.
     */
    public void logout(){
        permissionsItemMap = new HashMap<>();
        parametros = new HashMap<>();
        parametrosValidar = new HashMap<>();
        token = "";
        registrationId = "";
        SharedPreferences p = AppMiCoca.context.getSharedPreferences("Mi Coca-Cola Andina Preferences", Activity.MODE_PRIVATE);
        // Clears the whole preferences file, so user id, token, timeout and registration id are
        // all gone and a later setUser without a token restores empty values.
        p.edit().clear().apply();
    }

    public Alertas getAlertas() {
        return alertas;
    }

    public void setAlertas(Alertas value) {
        this.alertas = value;
    }

    public Map<String, Integer> getMenuNameMapper() {
        return menuNameMapper;
    }

    public Map<String, Integer> getButtonNameMapper() {
        return buttonNameMapper;
    }

    public Map<String, String> getParametros() {
        return parametros;
    }

    public void setParametros(Map<String, String> parametros) {
        this.parametros = parametros;
    }

    public Map<String, String> getParametrosValidar() {
        return parametrosValidar;
    }

    public void setParametrosValidar(Map<String, String> parametrosValidar) {
        this.parametrosValidar = parametrosValidar;
    }

    /**
     * Reads straight from the current user, so a user must already be set.
     */
    public List<PermissionsItem> getPermissions() {
        return user.getPermissionsItems();
    }

    public PermissionsItem getPermissionByResource(String resource) {
        // An empty map also triggers a rebuild, so for a user with no permissions the rebuild is
        // attempted on every lookup.
        if (permissionsItemMap == null || permissionsItemMap.isEmpty()) {
            loadPermissionsMap();
        }

        return permissionsItemMap.get(resource);
    }

    /**
     * Verifica si el comercio seleccionado tiene permiso para ver la opcion de menu que
     * corresponde al nombre del recurso pasado como parametro
     */
    public boolean isPermissionEnabled(String resourceName) {
        // Si empieza con '!' se considera habilitado
        if (resourceName.startsWith("!")) {
            return true;
        }

        // A resource with no matching permission counts as disabled.
        PermissionsItem p = UserUtils.getInstance().getPermissionByResource(resourceName);
        boolean isEnabled = p != null && p.isEnabled();

        // Four resources need an extra condition; for example, an enabled MenuCombos returns false
        // when the section flags report no discount data. When flagDatosSecciones is null, the
        // permission alone decides for the first two.
        switch (resourceName) {
            case "MenuCombos":// MisDescuentos
                if (AppConfig.flagDatosSecciones == null)
                    return isEnabled;
                return isEnabled && AppConfig.flagDatosSecciones.isMisDescuentosHayDatos();
            case "MenuCampanias": // Concursos
                if (AppConfig.flagDatosSecciones == null)
                    return isEnabled;
                return isEnabled && AppConfig.flagDatosSecciones.isMisConcursosHayDatos();
            case "Menu_HotSale":
                // Mostrar menu solo si el comercio es HOTSALE
                return isEnabled && AppConfig.getCommerceType() != AppConfig.COMMERCE_TYPE_NONE;
            // The external contest menu also needs the global switch in ClientService to be on.
            case "MenuConcursoExterno":
                return isEnabled && ClientService.ISENABLE_CONCURSO_EXTERNO;
        }
        // Every other resource name depends only on its permission's enabled state.
        return isEnabled;
    }

    /**
     * Controla la visibilidad de la opcion de menu que corresponde al recurso pasado como parametro
     */
    public int menuVisibility(String resource) {
        // GONE rather than INVISIBLE, so a hidden menu option also takes no space in the layout.
        return isPermissionEnabled(resource) ? View.VISIBLE : View.GONE;
    }

    public String getSelectedComerce() {
        return selectedComerce;
    }

    public void setSelectedComerce(String value) {
        this.selectedComerce = value;
    }


    /**
     * Builds the index keyed by resource name; on a duplicate name the later item wins. The map is
     * created before the loop, so an exception such as a null user or list leaves it empty or
     * partly filled, and lookups of unmatched names then return null.
     */
    private void loadPermissionsMap() {
        try {
            permissionsItemMap = new HashMap<String, PermissionsItem>();
            for (PermissionsItem p : user.getPermissionsItems()) {
                permissionsItemMap.put(p.getMResourceName(), p);
            }
        } catch (Exception e) {
            // Doesn't contain permission items
        }
    }

    public String getVersion(Context context) {
        // Cached after the first successful read; if reading fails, version stays null and the
        // next call tries again.
        if (version == null) {
            try {
                // The installed versionName with ClientService.targetPlatformVersion appended
                // directly, with no separator.
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + ClientService.targetPlatformVersion;
            } catch (Exception e) {
                // No package fetch versionName
            }
        }
        return version;
    }
    public String getVersionCode(Context context) {
        if (versionCode == null) {
            try {
                // The integer versionCode of the installed package, converted to a string and
                // cached like the version name.
                versionCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            } catch (Exception e) {
                // No package fetch versionCode
            }
        }
        return versionCode;
    }

    public String getSelectedComerceNumClienteBasis() {
        return selectedComerceNumClienteBasis;
    }

    public void setSelectedComerceNumClienteBasis(String value) {
        this.selectedComerceNumClienteBasis = value;
    }

    public String getSelectedComerceRazonSocial() {
        return selectedComerceRazonSocial;
    }

    public void setSelectedComerceRazonSocial(String value) {
        selectedComerceRazonSocial = value;
    }

    /**
     * Returns MKUNNR of the user's first commerce, or "0" when the user is null, the commerce list
     * is null or empty, the first element is null, or its MKUNNR is null.
     */
    public String getFirstKunnr4confirmTermsConditions(){
        final String DEFAULT_KUNNR = "0"; // Valor por defecto
        final String TAG = "UserSessionManager";

        if (UserUtils.getInstance().getUser() == null) {
            Log.w(TAG, "getFirstKunnr4confirmTermsConditions: UserUtils instance or User is null. Cannot retrieve MKUNNR.");
            return DEFAULT_KUNNR; // Retornar valor por defecto si el usuario es null
        }

        // Obtener la lista de objetos Comercio.
        List<Comercio> comercios = UserUtils.getInstance().getUser().getComercios();

        if (comercios == null) {
            Log.w(TAG, "getFirstKunnr4confirmTermsConditions: User's commerce list is null.");
            return DEFAULT_KUNNR;
        }

        if (comercios.isEmpty()) {
            Log.w(TAG, "getFirstKunnr4confirmTermsConditions: User's commerce list is empty. No first commerce available.");
            return DEFAULT_KUNNR;
        }

        // Obtener el primer objeto Comercio de la lista (índice 0).
        Comercio firstComercio = comercios.get(0);

        // Verificar si el objeto Comercio obtenido y su MKUNNR no son null.
        if (firstComercio != null) {
            String kunnrValue = firstComercio.getMKUNNR();
            if (kunnrValue != null) {
                return kunnrValue;
            }
        }
        Log.w(TAG, "getFirstKunnr4confirmTermsConditions: First commerce object or its MKUNNR is null.");
        return DEFAULT_KUNNR;
    }

    /**
     * Looks up the locale's country code; a country not in the table, such as "US" or an empty
     * code, falls back to the AR flag.
     */
    public int getCountryDrawable(Locale locale) {
        String country = locale.getCountry();
        Integer result =  countryToImageMapper.get(country);
        if (result == null) {
            return R.drawable.flag_ar;
        }
        return result;
    }

    /**
     * Same lookup as getCountryDrawable against the logo table, with the AR logo as the fallback.
     */
    public int getLogoDrawable(Locale locale) {
        String country = locale.getCountry();
        Integer result =  countryToLogoMapper.get(country);
        if (result == null) {
            return R.drawable.logo_ar;
        }
        return result;
    }
}
