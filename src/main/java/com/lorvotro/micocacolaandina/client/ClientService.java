/*
 * Holds the app's network settings as static state: per-country tables of web, API and B2B URLs
 * for three environments, plus flags and strings read elsewhere. setCountry picks a country's
 * column from the tables of the environment chosen in environmentBuild and fills baseURL, apiURL,
 * urlB2B and openInCustomTabsB2B; until it runs, these keep the first production entry. getRetro
 * builds a Retrofit client on the current apiURL with timeouts, optional certificate pinning and a
 * Gson date format, so it should be called after setCountry. getUrl and the other getters only
 * join those fields with fixed paths.
 */
package com.lorvotro.micocacolaandina.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorvotro.micocacolaandina.AppMiCoca;
import com.lorvotro.micocacolaandina.utils.UserUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Environment URLs and network client configuration
 */

public class ClientService {
	public final static String PARAMETER_ENCUESTA = "URL_ENCUESTA";
    public final static String PARAMETER_WABI = "URL_WABI";
    public final static String PARAMETER_CONCURSO_EXTERNO = "CONCURSO_EXT";


    // Configuracion de entornos para compilar
    public static ENVIRONMENT environmentBuild = ENVIRONMENT.PROD;
    /**
     * setCountry reads this and environmentBuild when it runs, so changing either later has no
     * effect until setCountry is called again.
     */
    public static TargetPlatform targetPlatformBuild = TargetPlatform.APP_MCC;
    // End


    // Configuraciones según los entornos
    public static String environmentName = "";
    /**
     * Filled by setCountry: empty for APP_MCC, " (TPOS-INI)" and ".INI" for the terminal build.
     */
    public static String targetPlatformName= "";
    public static String targetPlatformVersion = "";

    /**
     * When false, getRetro builds its client without the pinner.
     */
    public static boolean useSSLPinning = true;

    // End

    public static String URL_CONCURSO_EXTERNO = "";
    public static String TITULO_CONCURSO_EXTERNO = "";
    public static Bitmap ICO_CONCURSO_EXTERNO;
    public static Bitmap IMG_BANNER;
    public static String ICO_STRING_CONCURSO_EXTERNO = "";
    public static String IMG_STRING_BANNER = "";
    public static boolean ISENABLE_CONCURSO_EXTERNO = false;
    public static String URL_TIENDA_WABI = "";
    public static String URL_ENCUESTA = "";

    /**
     * Indexes into relative_urls for getUrl; each value must stay in step with the order of that
     * array.
     */
    public static int URL_CONFIGURACION = 0;
    public static int URL_CONTACTO = 1;
    public static int URL_CONTACTO_PAGOS= 2;
    public static int URL_REGISTRARSE = 3;
    public static int URL_NUEVO_CLIENTE = 4;
    public static int URL_RESET_PASS = 5;
    public static int URL_CAPACITACION = 6;
    public static int URL_BANCO = 7;

    public static String CODIGO_SUBSISTEMA = "CC";
    public static String APP_ID_MERCADO_PAGO = "APP_AND";

    /**
     * Paths appended to baseURL; getUrl leaves the numbered placeholders in place for callers to
     * fill, and the last template takes three values.
     */
    static String[] relative_urls = {
            "/WebComercialCliente/WebComercialCliente/AppConfiguracion.aspx?UserId={0}&Token={1}",
			"/WebComercialCliente/WebComercialCliente/AppContacto.aspx?NumClienteBasis={0}&Token={1}",
            "/WebComercialCliente/WebComercialCliente/AppContacto.aspx?NumClienteBasis={0}&Token={1}&operacionId=4",
            "/RegistrarPasos.aspx",
            "/NuevoCliente.aspx",
            "/Main.aspx?recpass=1",
            "/WebComercialCliente/WebComercialCliente/IndexEscuelaNegocios.aspx?UserId={0}&Token={1}",
            "/WebComercialCliente/MedioPagoLink/LinkWindow.aspx?DesdeApp=true&TokenUser={0}&ClienteId={1}&Accion={2}"

    };

    /**
     * Column order for every per-environment table below: index 0 is AR, 1 is BR and 2 is PY, so
     * each table must list its entries in this order and length.
     */
    static String countries[] = new String[]{"AR", "BR", "PY"};

	static String[] baseUrlsQA =  {
		"https://qa.portal-one.example:8589",
		"https://qa.portal-one.example:8589",
        "https://qa.portal-one.example:8589"
	};

    static String[] baseUrlsSTG =  {
        "https://stg.portal-one.example:8592",
        "https://stg.portal-one.example:8592",
        "https://stg.portal-one.example:8592"
    };

	static String[] baseUrlsPROD = {
		"https://www.portal-one.example",
		"https://www.portal-two.example",
		"https://www.portal-three.example"
	};

    static String[] apiUrlsQA = {
            "https://qa.portal-one.example:8589/WebApiComercialCliente/api/",
            "https://qa.portal-one.example:8589/WebApiComercialCliente/api/",
            "https://qa.portal-one.example:8589/WebApiComercialCliente/api/"
    };

    static String[] apiUrlsSTG = {
            "https://stg.portal-one.example:8592/WebApiComercialCliente/api/",
            "https://stg.portal-one.example:8592/WebApiComercialCliente/api/",
            "https://stg.portal-one.example:8592/WebApiComercialCliente/api/"
    };

    static String[] apiUrlsPROD = {
            "https://www.portal-one.example/WebApiComercialCliente/api/",
            "https://www.portal-two.example/WebApiComercialCliente/api/",
            "https://www.portal-three.example/WebApiComercialCliente/api/"
    };

    static String[] urlsB2B_QA = {
            "https://qa.portal-one.example:8589/?platform=[appSO]&device=[tokenDevice]&appVersion=[appVersion]",
            "https://qa.client-two.example?platform=[appSO]&device=[tokenDevice]&appVersion=[appVersion]",
            "https://qa.client-three.example?platform=[appSO]&device=[tokenDevice]&appVersion=[appVersion]"
    };

    static String[] urlsB2B_STG = {
            "https://stg.portal-one.example:8592/?platform=[appSO]&device=[tokenDevice]",
            "https://uat.client-two.example?platform=[appSO]&device=[tokenDevice]",
            "https://uat.client-three.example?platform=[appSO]&device=[tokenDevice]"
    };

    static String[] urlsB2B_PROD = {
            "https://www.portal-one.example/?platform=[appSO]&device=[tokenDevice]",
            "https://client-two.example?platform=[appSO]&device=[tokenDevice]",
            "https://client-three.example?platform=[appSO]&device=[tokenDevice]"
    };

    /**
     * Whether the B2B page opens in a custom tab; only the second country's entry is false in
     * every environment.
     */
    static boolean[] openInCustomTabsB2B_QA = { true, false, true };
    static boolean[] openInCustomTabsB2B_STG = { true, false, true };
    static boolean[] openInCustomTabsB2B_PROD = { true, false, true };

     // Urls por defecto seteados local variables
    static String baseURL = baseUrlsPROD[0];
    /**
     * Defaults to the first production entry, which is what the getters return if setCountry is
     * never called.
     */
    static String apiURL = apiUrlsPROD[0];
    static String urlB2B = urlsB2B_PROD[0];
    static boolean openInCustomTabsB2B = openInCustomTabsB2B_PROD[0];
    // End
    static CertificatePinner publicKeyPinner;

    public static String getUrlB2B() {
        return urlB2B;
    }

    public static boolean getOpenInCustomTabsB2B() {
        return openInCustomTabsB2B;
    }

    public static String getBaseUrl()
    {
       return baseURL;
    }

    public static String getApiUrl()
    {
        return apiURL;
    }

    /**
     * Joins baseURL and the template at index type. For example, URL_NUEVO_CLIENTE (4) gives
     * baseURL followed by "/NuevoCliente.aspx"; a type outside 0 to 7 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getUrl(int type)
    {
        return baseURL+relative_urls[type];
    }

	/**
	 * Reads the path from the current user on each call and prefixes it with whichever baseURL
	 * setCountry last chose.
	 */
	public static String getUrlTermsConditions()
    {
        String pathUrlTyC = UserUtils.getInstance().getUser().getPathUrlTyC();
        return baseURL + pathUrlTyC;
    }

    public static String getBaseUrlComercialCliente()
    {
        return baseURL+"/WebComercialCliente";
    }

	public static String getPlatform()
    {
        return "android";
    }

	/**
	 * Reads the saved messaging token from the app's private preferences through
	 * AppMiCoca.context, returning an empty string when none is stored.
	 */
	public static String getGCM_Token()
    {
		SharedPreferences prefs = AppMiCoca.context.getSharedPreferences(
				"Mi Coca-Cola Andina Preferences", Context.MODE_PRIVATE);
        return prefs.getString("gcm_token", /*defaultValue*/ "");
	}



    // For Retrofit Client
    public static Retrofit getRetro(){

        // Each call builds a new OkHttp client and Retrofit instance, with 30-second connect and
        // read timeouts.
        OkHttpClient.Builder httpClient =
                new OkHttpClient().newBuilder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS);

        if (useSSLPinning) {
            httpClient.certificatePinner(publicKeyPinner);
        }

        OkHttpClient client = httpClient.build();

        // Dates in JSON are parsed and written as year-month-day, a literal T, then hours, minutes
        // and seconds, with no zone or fraction.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create();

        // The base URL is read now, so a client built before setCountry keeps pointing at the
        // default production API.
        return new Retrofit.Builder()
                .baseUrl(ClientService.getApiUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }


    public static void setCountry(String country){
        // A country not in countries, including null, leaves index at 0, so it gets the AR column.
        int index=0;
        for (int i=0; i<countries.length; i++)
        {
            if (countries[i].equals(country)){
                index=i;
                break;
            }
        }

        // Runs before the environment switch because the QA and STG names append
        // targetPlatformName.
        switch (targetPlatformBuild)
        {
            case APP_MCC:
                ClientService.targetPlatformName = "";
                ClientService.targetPlatformVersion = "";
                break;
            case TERMINAL_POS_INI:
                ClientService.targetPlatformName = " (TPOS-INI)";
                ClientService.targetPlatformVersion = ".INI";
                break;
        }

        // PROD leaves environmentName empty; QA and STG build it from the environment label and
        // the platform suffix, so QA with TERMINAL_POS_INI gives " - QA - AR (TPOS-INI)".
        switch(ClientService.environmentBuild)
        {
            case PROD:
                ClientService.environmentName = "";
                baseURL = baseUrlsPROD[index];
                apiURL = apiUrlsPROD[index];
                urlB2B = urlsB2B_PROD[index];
                openInCustomTabsB2B = openInCustomTabsB2B_PROD[index];
                break;
            case QA:
                ClientService.environmentName = " - QA - AR" + ClientService.targetPlatformName;
                baseURL = baseUrlsQA[index];
                apiURL = apiUrlsQA[index];
                urlB2B = urlsB2B_QA[index];
                openInCustomTabsB2B = openInCustomTabsB2B_QA[index];
                break;
            case STG:
                ClientService.environmentName = " - STG - AR" + ClientService.targetPlatformName;
                baseURL = baseUrlsSTG[index];
                apiURL = apiUrlsSTG[index];
                urlB2B = urlsB2B_STG[index];
                openInCustomTabsB2B = openInCustomTabsB2B_STG[index];
                break;
        }

    }

    static {

        // Pins one public-key hash to each of the three production hosts; OkHttp checks pins only
        // for hosts listed here, so other hosts connect without a pin check.
        publicKeyPinner = new CertificatePinner.Builder()
                .add("www.portal-one.example", "sha256/ole8L0Rl4LS0D2lY6xmZ645oPR1zf9qye1M30jIHn/M=")
                .add("www.portal-two.example", "sha256/URe6PICNI1ADBGwOY2tElUOUUbvMt9PufiR+FqT4+AI=")
                .add("www.portal-three.example", "sha256/R483KsLySABLdbmJJugMKeLC5mQpStjV3FaWk6se9Pg=")
                .build();
    }

}
