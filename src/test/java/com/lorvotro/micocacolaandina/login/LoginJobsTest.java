package com.lorvotro.micocacolaandina.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.lorvotro.micocacolaandina.AppConfig;
import com.lorvotro.micocacolaandina.ChangePassActivity;
import com.lorvotro.micocacolaandina.LanguageActivity;
import com.lorvotro.micocacolaandina.LoginActivity;
import com.lorvotro.micocacolaandina.MainActivity;
import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.WebViewBR;
import com.lorvotro.micocacolaandina.client.ClientService;
import com.lorvotro.micocacolaandina.client.HostedTest;
import com.lorvotro.micocacolaandina.client.TestHost;
import com.lorvotro.micocacolaandina.utils.LocaleHelper;
import com.lorvotro.micocacolaandina.utils.UserUtils;
import com.lorvotro.micocacolaandina.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

/** The login screen's paths, against the backend stand-in. */
public class LoginJobsTest extends HostedTest {

    @After
    public void tearDown() {
        backend.stop();
        // Returns the app to Spanish (Argentina), so a country chosen in one test does not change
        // the strings that later tests compare.
        LocaleHelper.setLocale(RuntimeEnvironment.getApplication(), new Locale("es", "AR"));
    }

    /**
     * Only taps; it does not wait, so callers poll for the result they expect.
     */
    static void type(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    static void awaitToast(String text) {
        // Compares only the latest toast, so a toast shown after the awaited one hides it and the
        // wait times out.
        TestHost.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static SharedPreferences prefs() {
        // The same preferences file the app keeps token, user_id, country and the fingerprint
        // credentials in.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Mi Coca-Cola Andina Preferences", Context.MODE_PRIVATE);
    }

    /** The login's refusals (empty password, the server's message, no server). */
    @Test
    public void loginRefusals() {
        LoginActivity login = TestHost.launch().get();
        type(login, "ana", "");
        // An empty password is refused before any request, so the toast can be read without
        // waiting.
        assertEquals(login.getString(R.string.error_password_requerido), ShadowToast.getTextOfLatestToast());
        type(login, "ana", "otra");
        // The server's refusal text is shown as it comes.
        awaitToast("Usuario o contraseña incorrectos.");
        backend.stop();
        type(login, "ana", "Clave123!");
        awaitToast(login.getString(R.string.error_no_wifi));
        // None of the refusals closes the login screen.
        assertFalse(login.isFinishing());
    }

    /** LoginActivity.preLogin's session settings, then MainActivity as a fresh login (fingerprint off in SetUp). */
    @Test
    public void sessionSettingsThenMain() {
        backend.setup().getAsJsonObject("SetUp").addProperty("HuellaDigitalEnabled", false);
        LoginActivity login = TestHost.launch().get();
        Intent main = TestHost.typeLogin(login, "ana", "Clave123!");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("isFreshLogin", false));
        assertEquals(AppConfig.COMMERCE_TYPE_TIENDA_CC, AppConfig.getCommerceType());
        assertTrue(AppConfig.isPagoContactoHabilitado());
        assertNotNull(AppConfig.decidir);
        assertFalse(AppConfig.isHuellaDigitalEnabled);
        assertEquals("Pagá con tu cuenta de Mercado Pago.", UserUtils.getInstance().getParametros().get("misMediosDePago_MP"));
        assertEquals(backend.baseUrl() + "/Externo/TiendaWabi.aspx", ClientService.URL_TIENDA_WABI);
        assertEquals("Concurso de verano", ClientService.TITULO_CONCURSO_EXTERNO);
        assertEquals(UserUtils.getInstance().getToken(), prefs().getString("token", null));
        assertEquals(1, prefs().getInt("user_id", 0));
        TestHost.await(() -> backend.records("logLogin").size() == 1);
    }

    /** A user who has not accepted the platform terms accepts them; the checkbox enables accept. */
    @Test
    public void termsAcceptedThenOn() {
        LoginActivity login = TestHost.launch().get();
        type(login, "carla", "Carla123!");
        AlertDialog[] terms = new AlertDialog[1];
        // Waits for a dialog that holds R.id.check, which tells the terms dialog apart from the
        // others.
        TestHost.await(() -> (terms[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && terms[0].findViewById(R.id.check) != null);
        View accept = terms[0].getButton(AlertDialog.BUTTON_POSITIVE);
        // Accept stays disabled until the checkbox is ticked.
        assertFalse(accept.isEnabled());
        ((CheckBox) terms[0].findViewById(R.id.check)).setChecked(true);
        assertTrue(accept.isEnabled());
        accept.performClick();
        TestHost.await(() -> TestHost.offer() != null);
        JsonObject accepted = backend.records("termsAccepted").get(0).getAsJsonObject();
        assertEquals("0000100004", accepted.get("kunnr").getAsString());
        TestHost.offer().findViewById(R.id.Cancelar).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** The offer after a login stores the credentials; then the fingerprint logs in with them. */
    @Test
    public void fingerprintOfferThenFingerprintLogin() {
        LoginActivity login = TestHost.launch().get();
        // With no stored credentials, the fingerprint row is hidden.
        assertEquals(View.GONE, login.findViewById(R.id.layout_huella).getVisibility());
        type(login, "ana", "Clave123!");
        TestHost.await(() -> TestHost.offer() != null);
        TestHost.offer().findViewById(R.id.Activar).performClick();
        // Activar shows this toast on the spot, before any prompt completes.
        assertEquals(login.getString(R.string.validando_huella), ShadowToast.getTextOfLatestToast());
        // Runs the posted work so the biometric prompt is current before the shadow completes it.
        ShadowLooper.idleMainLooper();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        TestHost.await(() -> shadowOf(login).getNextStartedActivity() != null);
        assertEquals("ana", prefs().getString("NNusername", null));
        // The password is stored as Utils.hash of the typed text, not as typed.
        assertEquals(Utils.hash("Clave123!"), prefs().getString("NNpassword", null));

        LoginActivity again = TestHost.launch().get();
        // A new launch finds the stored credentials and shows the fingerprint row.
        assertEquals(View.VISIBLE, again.findViewById(R.id.layout_huella).getVisibility());
        again.findViewById(R.id.textView_huella).performClick();
        ShadowLooper.idleMainLooper();
        // One failed read shows the error toast but leaves the prompt open, so the next success
        // still logs in.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        awaitToast(again.getString(R.string.falla_huella_validacion));
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        Intent[] next = new Intent[1];
        TestHost.await(() -> (next[0] = shadowOf(again).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // The logged-in user comes from the stored credentials; nothing was typed on this screen.
        assertEquals("ana", UserUtils.getInstance().getUser().getMUserName());
    }

    /** The country chosen is stored and used for the next start's first request. */
    @Test
    public void countryChangeIsUsedAtNextStart() throws Exception {
        LoginActivity login = TestHost.launch().get();
        login.findViewById(R.id.flag).performClick();
        // Tapping the flag leaves the login, which finishes as it starts LanguageActivity.
        assertTrue(login.isFinishing());
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        // Countries are found by their view tag, the country code.
        language.getWindow().getDecorView().findViewWithTag("PY").performClick();
        assertEquals("PY", prefs().getString("country", null));
        // Choosing a country stores it and goes back to the login.
        assertEquals(LoginActivity.class.getName(), shadowOf(language).getNextStartedActivity().getComponent().getClassName());

        // A new process: ClientService starts on the first country, whose server is not this one.
        Field prod = ClientService.class.getDeclaredField("apiUrlsPROD");
        prod.setAccessible(true);
        ((String[]) prod.get(null))[0] = "http://127.0.0.1:9/WebApiComercialCliente/api/";
        // Resets the current country, as a new process would, before the login reads the stored
        // one.
        ClientService.setCountry("AR");
        LoginActivity again = TestHost.launch().get();
        // The flag shown comes from the stored country.
        assertEquals(R.drawable.flag_py, shadowOf(((ImageView) again.findViewById(R.id.flag)).getDrawable()).getCreatedFromResId());
        type(again, "ana", "Clave123!");
        TestHost.await(() -> TestHost.offer() != null);
    }

    /** Brazil's customers use their regional B2B portal in WebViewBR, its placeholders filled. */
    @Test
    public void brazilOpensItsRegionalPortal() {
        // The stored FCM token is what fills device= in the portal URL.
        prefs().edit().putString("gcm_token", "fcm-1").apply();
        LoginActivity login = TestHost.launch().get();
        login.findViewById(R.id.flag).performClick();
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        language.getWindow().getDecorView().findViewWithTag("BR").performClick();
        // With BR chosen, the rebuilt login opens the portal by itself, with no typing.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, shadowOf(language).getNextStartedActivity()).setup().get();
        Intent[] next = new Intent[1];
        TestHost.await(() -> (next[0] = shadowOf(again).getNextStartedActivity()) != null);
        WebViewBR portal = Robolectric.buildActivity(WebViewBR.class, next[0]).setup().get();
        // The query carries the country, platform, stored token and app version.
        assertEquals(backend.baseUrl() + "/B2BRegional/Portal.aspx?pais=BR&platform=android&device=fcm-1&appVersion=17.26.150",
                shadowOf((WebView) portal.findViewById(R.id.webview_br)).getLastLoadedUrl());
    }

    /** A portal set to open in a Custom Tab leaves the app for it. */
    @Test
    public void regionalPortalSetForCustomTabsOpensInOne() {
        backend.setup().getAsJsonObject("configOpenB2B").getAsJsonObject("BR").addProperty("OpenInCustomTabs", true);
        // The country is stored directly, skipping LanguageActivity.
        prefs().edit().putString("country", "BR").apply();
        LoginActivity login = TestHost.launch().get();
        Intent[] portal = new Intent[1];
        TestHost.await(() -> (portal[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, portal[0].getAction());
        // No FCM token is stored in this test, so device= is empty.
        assertEquals(backend.baseUrl() + "/B2BRegional/Portal.aspx?pais=BR&platform=android&device=&appVersion=17.26.150", portal[0].getDataString());
        assertTrue(login.isFinishing());
    }

    /** "Debe cambiar el password." leads to ChangePassActivity, which changes it and leads to the login. */
    @Test
    public void forcedPasswordChange() {
        LoginActivity login = TestHost.launch().get();
        // beto's login answers that the password must change, so typeLogin returns
        // ChangePassActivity's intent.
        Intent change = TestHost.typeLogin(login, "beto", "Inicial1!");
        assertEquals(ChangePassActivity.class.getName(), change.getComponent().getClassName());
        ChangePassActivity screen = Robolectric.buildActivity(ChangePassActivity.class, change).setup().get();
        ((EditText) screen.findViewById(R.id.etNewPass)).setText("Nueva123!");
        ((EditText) screen.findViewById(R.id.etRepPass)).setText("Nueva124!");
        screen.findViewById(R.id.btnChangePass).performClick();
        // Mismatched entries are refused locally, with a toast and no request.
        assertEquals(screen.getString(R.string.error_pass_diff), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.etRepPass)).setText("Nueva123!");
        screen.findViewById(R.id.btnChangePass).performClick();
        Intent[] next = new Intent[1];
        TestHost.await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(Utils.hash("Nueva123!"), backend.userByName("beto").get("password").getAsString());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, next[0]).setup().get();
        type(again, "beto", "Nueva123!");
        // The new password logs in, reaching the fingerprint offer.
        TestHost.await(() -> TestHost.offer() != null);
    }

    /** Register, new client (shown per GetPermitirNuevoUsuario) and forgot password open the browser. */
    @Test
    public void webPagesOpenInBrowser() {
        backend.setup().addProperty("permitirNuevoUsuario", false);
        LoginActivity login = TestHost.launch().get();
        // The Google button's showing is taken as the sign that the screen's start-up setup is
        // done, before new_client is checked.
        TestHost.await(() -> login.findViewById(R.id.btnLoginGoogle).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, login.findViewById(R.id.new_client).getVisibility());
        String[][] pages = {{"Registrarse", "/RegistrarPasos.aspx"}, {"¿Olvidaste tu contraseña?", "/Main.aspx?recpass=1"}};
        for (String[] page : pages) {
            ArrayList<View> found = new ArrayList<>();
            // Found by their visible text, so these literals must match the screen's strings in
            // the current locale.
            login.getWindow().getDecorView().findViewsWithText(found, page[0], View.FIND_VIEWS_WITH_TEXT);
            found.get(0).performClick();
            // These links start a browser intent at once, with no request, so no wait is needed.
            Intent browser = shadowOf(login).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(backend.baseUrl() + page[1], browser.getDataString());
        }
        // performClick runs the listener even on a gone view, so the link's URL can still be
        // checked.
        login.findViewById(R.id.new_client).performClick();
        assertEquals(backend.baseUrl() + "/NuevoCliente.aspx", shadowOf(login).getNextStartedActivity().getDataString());
    }
}
