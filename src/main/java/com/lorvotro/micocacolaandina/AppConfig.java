/*
 * Process-wide static settings that the rest of the app reads directly: commerce promo type,
 * native integration flags, the regional B2B home URL and the payment token client. Most values
 * start at defaults and are overwritten by setUp, which copies them from a SetUp object; decidir
 * stays null until setUp has run, so setUp must be called before anything uses it. IS_SANDBOX is
 * fixed once at class load from the build environment, and it decides both the key and the
 * endpoint used when the token client is built. The isHotSale-style predicates all compare against
 * the single commerceType field.
 */
package com.lorvotro.micocacolaandina;

import android.text.TextUtils;

import com.android.decidir.sdk.DecidirPaymentToken;
import com.lorvotro.micocacolaandina.client.ClientService;
import com.lorvotro.micocacolaandina.client.ENVIRONMENT;
import com.lorvotro.micocacolaandina.domain.FlagDatosSecciones;
import com.lorvotro.micocacolaandina.domain.SetUp;

/**
 * Parametros globales de la aplicación
 */
public class AppConfig {

    /**
     * Promo type codes stored in commerceType; 0 means no promotion and the other values are
     * tested one by one by the predicates below.
     */
    public static final int COMMERCE_TYPE_NONE = 0;
    public static final int COMMERCE_TYPE_HOT_SALE = 1;
    public static final int COMMERCE_TYPE_CYBER_MONDAY = 2;
    public static final int COMMERCE_TYPE_CYBER_MONDAY_AR = 3;
    public static final int COMMERCE_TYPE_BLACK_FRIDAY = 4;
    public static final int COMMERCE_TYPE_TIENDA_CC = 5;

    static final String DECIDIR_URL_SANDBOX = "https://developers.decidir.com/api/v2/";
    static final String DECIDIR_URL_PRODUCTION = "https://live.decidir.com/api/v2/";

    // sandbox key
    static String DECIDIR_API_KEY_SANDBOX;

    // production key
    static String DECIDIR_API_KEY_PRODUCTION;

    // Opciones de integración con nativos
    public static boolean isOcultarSeleccionComercios = false;
    /**
     * These integration flags keep their false or null defaults until setUp overwrites them.
     */
    public static boolean isMostrarNuevoPedidoEnMenu = false;
    public static boolean isMostrarB2BHome = false;
    public static String urlHomeB2BRegional = null; // url regional (relativa o absoluta)
    public static boolean isHuellaDigitalEnabled = false; // huella digital . auth


    // Variables internas
    public static final String NOTIFICATIONS_CHANNEL_NAME = "MI_COCA_COLA_CHANNEL";
    /**
     * Evaluated once when the class loads, so it is true for every build environment other than
     * PROD and cannot change at runtime.
     */
    public static final boolean IS_SANDBOX = ClientService.environmentBuild != ENVIRONMENT.PROD;
    public static final boolean USE_BANNERS = true;


    // Variables estáticas
    static int commerceType = COMMERCE_TYPE_NONE;
    static boolean pagoContactoHabilitado = false;
    static boolean openNuevoPedido = false;
    public static DecidirPaymentToken decidir = null;
    public static FlagDatosSecciones flagDatosSecciones = null;


    public static int getCommerceType() {
        return commerceType;
    }

    /**
     * Stores the value without a range check, so codes outside 0 to 5 are kept as they are.
     */
    public static void setCommerceType(int commerceType) {
        AppConfig.commerceType = commerceType;
    }

    public static boolean isPagoContactoHabilitado() {
        return pagoContactoHabilitado;
    }

    public static void setPagoContactoHabilitado(boolean pagoContactoHabilitado) {
        AppConfig.pagoContactoHabilitado = pagoContactoHabilitado;
    }

    /**
     * True for any nonzero commerceType, including codes that match none of the predicates below.
     */
    public static boolean hasCommercePromo() {
        return AppConfig.commerceType != COMMERCE_TYPE_NONE;
    }

    public static boolean isHotSale() {
        return AppConfig.commerceType == AppConfig.COMMERCE_TYPE_HOT_SALE;
    }

    public static boolean isCyberMonday() {
        return AppConfig.commerceType == AppConfig.COMMERCE_TYPE_CYBER_MONDAY;
    }

    public static boolean isCyberMondayAr() {
        return AppConfig.commerceType == AppConfig.COMMERCE_TYPE_CYBER_MONDAY_AR;
    }

    public static boolean isBlackFriday() {
        return AppConfig.commerceType == AppConfig.COMMERCE_TYPE_BLACK_FRIDAY;
    }

    public static boolean isTiendaCC() {
        return AppConfig.commerceType == AppConfig.COMMERCE_TYPE_TIENDA_CC;
    }

    public static void setUp(SetUp setUp) {
        AppConfig.DECIDIR_API_KEY_SANDBOX = setUp.getDecidirApiKeySandbox();
        AppConfig.DECIDIR_API_KEY_PRODUCTION = setUp.getDecidirApiKeyProduction();
        // The key and the URL are chosen by the same flag, so a sandbox key is always paired with
        // the sandbox endpoint and a production key with the live one.
        AppConfig.decidir = new DecidirPaymentToken(
                (AppConfig.IS_SANDBOX ? AppConfig.DECIDIR_API_KEY_SANDBOX : AppConfig.DECIDIR_API_KEY_PRODUCTION),
                (AppConfig.IS_SANDBOX ? AppConfig.DECIDIR_URL_SANDBOX : AppConfig.DECIDIR_URL_PRODUCTION));
        // integración con nativos
        isOcultarSeleccionComercios = setUp.isOcultarSeleccionComercios();
        isMostrarNuevoPedidoEnMenu = setUp.isMostrarNuevoPedidoEnMenu();
        isMostrarB2BHome = setUp.isB2B_MostrarHome();
        urlHomeB2BRegional = setUp.getUrlHomeB2BRegional();
        // An empty or null URL turns the B2B home off even if setUp enabled it; this check must
        // come after the flag is assigned above, or it would be overwritten.
        if(TextUtils.isEmpty(urlHomeB2BRegional)){
            isMostrarB2BHome = false;
        }else if (!(urlHomeB2BRegional.startsWith("https://")
                || urlHomeB2BRegional.startsWith("http://"))){
            // A relative value is joined to the base URL as it is, with no separator added; for
            // example "home" becomes base + "home".
            urlHomeB2BRegional = ClientService.getBaseUrl() + urlHomeB2BRegional;
        }
        // integración huella dgtl
        isHuellaDigitalEnabled = setUp.isHuellaDigitalEnabled();
    }

}
