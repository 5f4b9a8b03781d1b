/*
 * Robolectric tests of the main screen's web-backed entries. Each test logs in through the
 * MainTestBase helpers and taps drawer entries. It then checks the URL the content fragment's
 * WebView loads, the intent handed to Chrome or the browser, or the trace the backend recorded.
 * Backend rows are edited before login so the app reads the changed data, and backend.stop or a
 * null active network drives the error pages. Shadows of WebView, DownloadManager,
 * NotificationManager and the dialogs let the tests call the web clients' callbacks directly and
 * count their effects.
 */
package com.lorvotro.micocacolaandina.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorvotro.micocacolaandina.AppConfig;
import com.lorvotro.micocacolaandina.LoginActivity;
import com.lorvotro.micocacolaandina.MainActivity;
import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.WebActivity;
import com.lorvotro.micocacolaandina.backend.BackendStub;
import com.lorvotro.micocacolaandina.client.TestHost;
import com.lorvotro.micocacolaandina.fragments.B2bIntegracionFragment;
import com.lorvotro.micocacolaandina.fragments.ConcursosTabFragment;
import com.lorvotro.micocacolaandina.fragments.PerfilTabFragment;
import com.lorvotro.micocacolaandina.fragments.WebViewFragmentB2b;
import com.lorvotro.micocacolaandina.utils.BankLinkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends MainTestBase {

    /**
     * Asset page the app loads when an entry has no URL or the device is offline; several tests
     * compare loaded() against it.
     */
    static final String ERROR_PAGE = "file:///android_asset/web/error.html";

    /**
     * Builds an absolute URL on the running backend, so expectations follow whatever address
     * baseUrl returns.
     */
    String site(String path) {
        return backend.baseUrl() + path;
    }

    WebView webView() {
        return current().getView().findViewById(R.id.webView_content);
    }

    /** The view of a tab's page. */
    static android.view.View page(androidx.fragment.app.Fragment tabs, int i) {
        // Gets the tab's fragment from the ViewPager's adapter, which must implement
        // FragmentPagerAdapterInterface; the view is null until that page's fragment has created
        // it.
        return ((com.lorvotro.micocacolaandina.views.adapters.FragmentPagerAdapterInterface)
                ((androidx.viewpager.widget.ViewPager) tabs.getView().findViewById(R.id.viewpager)).getAdapter()).getFragment(i).getView();
    }

    @Test
    public void profileAndContestTabsLoadTheirPagesTraceAndGoBack() {
        // This commerce has no discounts now: the discounts tab is hidden.
        backend.commerce("0000100001").addProperty("hayDescuentos", false);
        // With hayDescuentos false for the first commerce, the promotions tabs are expected to
        // number two.
        login("ana", "Clave123!");
        // Promotions is opened only after AppConfig.flagDatosSecciones is set, so the fragment
        // reads the section flags that login loaded.
        TestHost.await(() -> AppConfig.flagDatosSecciones != null);
        drawer(R.id.menu_promociones);
        ConcursosTabFragment tabs = (ConcursosTabFragment) current();
        TestHost.await(() -> tabs.getView().<com.google.android.material.tabs.TabLayout>findViewById(R.id.tabs).getTabCount() == 2);
        // pKUNNR carries the selected commerce code with its leading zeros, while the contests
        // trace below uses the short client number 100001.
        assertEquals("0000100001", trace("Promociones").get("pKUNNR").getAsString());
        // The checked drawer entry is the promotions one, not the second of a fixed list.
        assertTrue(((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.menu_promociones).isChecked());
        // Contests tab: traced; going back walks its web history before leaving the tabs.
        tabs.getView().<com.google.android.material.tabs.TabLayout>findViewById(R.id.tabs).getTabAt(0).select();
        ShadowLooper.idleMainLooper();
        assertEquals("100001", trace("Campania").get("pNumClienteBasis").getAsString());
        WebView contests = page(tabs, 0).findViewById(R.id.webView_content);
        // Two history entries let the shadow report that it can go back, so one back press must
        // call goBack on the contests web view exactly once and keep the tabs fragment shown.
        String first = loaded(contests);
        shadowOf(contests).pushEntryToHistory(first);
        shadowOf(contests).pushEntryToHistory(site("/WebComercialCliente/WebComercialCliente/AppConcursos.aspx?detalle=1"));
        main.onBackPressed();
        assertEquals(1, shadowOf(contests).getGoBackInvocations());
        assertTrue(current() instanceof ConcursosTabFragment);

        // My profile from the drawer's header: three tabs of one page, {1} the section, token in {2}.
        main.onBackPressed();
        ((androidx.drawerlayout.widget.DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(androidx.core.view.GravityCompat.START, false);
        ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0)
                .findViewById(R.id.menu_mi_perfil).performClick();
        // The profile is opened from the header's menu_mi_perfil view, not a menu item, so the
        // drawer is opened without animation first; the content must then be PerfilTabFragment.
        PerfilTabFragment profile = (PerfilTabFragment) current();
        TestHost.await(() -> profile.getView().<com.google.android.material.tabs.TabLayout>findViewById(R.id.tabs).getTabCount() == 3);
        // Idles again so the second tab's page has a view before its URL is awaited; the expected
        // URL carries UserId 1, the COMERCIO section, the session token and client number 100001.
        ShadowLooper.idleMainLooper();
        assertEquals(site("/WebComercialCliente/WebComercialCliente/AppPerfil.aspx?UserId=1&Seccion=COMERCIO&Token=" + token() + "&NumClienteBasis=100001"),
                loaded(page(profile, 1)));
    }

    @Test
    public void newOrderOpensB2bPageOrTheErrorWithItsReference() {
        login("ana", "Clave123!");
        drawer(R.id.menu_nuevo_pedido);
        // Awaiting the entry trace first shows the B2B request went out before the fragment type
        // is checked.
        trace("IngresoNuevoPedido_B2B");
        TestHost.await(() -> current() instanceof WebViewFragmentB2b);
        // The cliente parameter keeps the ten-character code 0000100001 and the device parameter
        // is expected empty.
        assertEquals(site("/B2B/NuevoPedido.aspx?cliente=0000100001&token=" + token() + "&so=android&device="), loaded());
        // The other commerce cannot order through B2B: the server's reference is shown.
        ((android.widget.Spinner) ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view))
                .getHeaderView(0).findViewById(R.id.user_info_comercios)).setSelection(1);
        // Selecting the second commerce in the header spinner changes the client the next tap
        // sends; the backend refuses B2B for it, so B2bIntegracionFragment shows the server's
        // reference B2B-4021.
        drawer(R.id.menu_nuevo_pedido);
        TestHost.await(() -> current() instanceof B2bIntegracionFragment && current().getView().findViewById(R.id.text_code) != null);
        assertEquals("(Ref: B2B-4021)", ((TextView) current().getView().findViewById(R.id.text_code)).getText().toString());
        // No network answer: the error page with reference 0000, not the loading page for good.
        backend.stop();
        // With the backend stopped no answer arrives; the wait passes only once the error page
        // shows reference 0000 instead of the loading page staying up.
        drawer(R.id.menu_nuevo_pedido);
        TestHost.await(() -> current().getView() != null && current().getView().findViewById(R.id.text_code) != null
                && "(Ref: 0000)".equals(((TextView) current().getView().findViewById(R.id.text_code)).getText().toString()));
        // Back leaves the error page for the one before it, not for the loading page.
        main.onBackPressed();
        assertEquals("(Ref: B2B-4021)", ((TextView) current().getView().findViewById(R.id.text_code)).getText().toString());
    }

    @Test
    public void digitalPaymentsOpenInChromeAlsoFromDeepLinks() {
        login("eva", "Eva12345!");
        drawer(R.id.menu_pagos_digitales);
        // started() consumes the intent, so each later call reads the next activity launched.
        Intent tab = started();
        // The portal is sent to Chrome by package name instead of loading in the content web view.
        assertEquals("com.android.chrome", tab.getPackage());
        String portal = site("/PagosDigitales/Portal.aspx?NumClienteBasis=100001&Token=" + token());
        assertEquals(portal, tab.getDataString());
        // A link to the app from a browser reaches it, and while it runs and at its start opens it with the link's query.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("micocacolaandina://pagosdigitales?trx=77&estado=ok")).addCategory(Intent.CATEGORY_BROWSABLE);
        // The browsable link must resolve to MainActivity through the manifest's filter for the
        // micocacolaandina scheme and pagosdigitales host.
        assertEquals(MainActivity.class.getName(), main.getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        // newIntent delivers the link to the running activity; its query trx=77&estado=ok is
        // appended to the portal URL after an ampersand.
        controller.newIntent(link);
        assertEquals(portal + "&trx=77&estado=ok", started().getDataString());
        // A freshly built activity launched with the same link opens the same URL, covering the
        // path where the link starts the app.
        MainActivity other = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        assertEquals(portal + "&trx=77&estado=ok", shadowOf(other).getNextStartedActivity().getDataString());
        // Without Chrome: the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        drawer(R.id.menu_pagos_digitales);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Chrome"));
    }

    @Test
    public void inAppPagesLoadWithTokenAndHandleLinksDownloadsAndUploads() throws Exception {
        login("eva", "Eva12345!");
        drawer(R.id.menu_contacto);
        // Each entry is checked for the id it carries: client number 100001, UserId 5, or kunnr
        // 0000100001, together with the session token.
        assertEquals(site("/WebComercialCliente/WebComercialCliente/AppContacto.aspx?NumClienteBasis=100001&Token=" + token()), loaded());
        drawer(R.id.menu_settings);
        assertEquals(site("/WebComercialCliente/WebComercialCliente/AppConfiguracion.aspx?UserId=5&Token=" + token()), loaded());
        drawer(R.id.menu_mis_ticket);
        assertEquals(site("/WebComercialCliente/Tickets/Index.aspx?NumClienteBasis=100001&Token=" + token()), loaded());
        trace("ViewMisTickets");
        drawer(R.id.menu_visita_planta);
        // Visita planta lives on another host, so its URL is compared literally instead of through
        // site().
        assertEquals("https://planta.example/visitas?kunnr=0000100001&origen=APP_ANDROID&t=" + token(), loaded());
        trace("ViewVisitaPlanta");
        drawer(R.id.menu_mis_ahorros);
        assertEquals(site("/WebComercialCliente/Ahorros/Index.aspx?kunnr=0000100001&origen=APP_ANDROID&token=" + token()), loaded());
        trace("Visualizacion_Ahorros");
        drawer(R.id.menu_saldo);
        assertEquals(site("/WebComercialCliente/WebComercialCliente/AppSaldo.aspx?NumClienteBasis=100001&Token=" + token()), loaded());
        drawer(R.id.menu_combos_digitales_b2b);
        // Combos put the client number without leading zeros in cliente, unlike new order's
        // 0000100001.
        assertEquals(site("/B2B/Combos.aspx?cliente=100001&token=" + token()), loaded());

        // Manuals: later links go to the browser; the logout link of any page logs out.
        drawer(R.id.menu_manuales);
        // Only waits until the manuals page has loaded before its web view client is used.
        loaded();
        WebView wv = webView();
        // true from shouldOverrideUrlLoading means the web view does not load the link itself; the
        // browser intent that follows carries it.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "https://manuales.example/m1.pdf"));
        assertEquals("https://manuales.example/m1.pdf", started().getDataString());

        // Downloads: http through DownloadManager, data: to Downloads with its notification, blob: through the page.
        shadowOf(wv).getDownloadListener().onDownloadStart("http://files.example/factura.pdf", "UA", "attachment; filename=factura.pdf", "application/pdf", 10);
        // An http download asks for confirmation first; only after the positive button is clicked
        // is one request queued in DownloadManager.
        accept();
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        // The data: URL is decoded by the app and written into the public Downloads directory,
        // which must then hold exactly that file, plus one notification.
        shadowOf(wv).getDownloadListener().onDownloadStart("data:application/pdf;base64,JVBERi0xLjQ=", "UA", null, "application/pdf", 8);
        accept();
        java.io.File[] saved = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertEquals(1, saved.length);
        assertEquals("%PDF-1.4", new String(java.nio.file.Files.readAllBytes(saved[0].toPath())));
        assertEquals(1, shadowOf((android.app.NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        // The app cannot fetch a blob: URL itself, so it makes the page run a javascript: URL,
        // whose script later calls the Android interface with the data.
        shadowOf(wv).getDownloadListener().onDownloadStart("blob:https://files.example/1", "UA", null, "application/pdf", 8);
        accept();
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("javascript:"));
        // The page's script hands the blob's data to the app, which saves it beside the first and notifies.
        ((com.lorvotro.micocacolaandina.utils.WebViewJavaScriptInterface) shadowOf(wv).getJavascriptInterface("Android"))
                .getBase64FromBlobData("data:application/pdf;base64,JVBERi0xLjU=");
        // The data handed back through the interface is saved as a second file beside the first,
        // with a second notification.
        assertEquals(2, android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).listFiles().length);
        assertEquals(2, shadowOf((android.app.NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        // A type with a plus sign is stripped from the data as well.
        shadowOf(wv).getDownloadListener().onDownloadStart("blob:https://files.example/2", "UA", null, "image/svg+xml", 6);
        accept();
        ((com.lorvotro.micocacolaandina.utils.WebViewJavaScriptInterface) shadowOf(wv).getJavascriptInterface("Android"))
                .getBase64FromBlobData("data:image/svg+xml;base64,PHN2Zy8+");
        // The expected name 2.svg joins the blob's last path segment with an svg extension, and
        // the content check shows the image/svg+xml prefix was removed before decoding.
        assertEquals("<svg/>", new String(java.nio.file.Files.readAllBytes(new java.io.File(saved[0].getParentFile(), "2.svg").toPath())));
        // So is a data: download's type when the page names another.
        shadowOf(wv).getDownloadListener().onDownloadStart("data:application/pdf;base64,JVBERi0xLjY=", "UA", null, "application/octet-stream", 8);
        accept();
        // The file's name is not fixed here, so every file in Downloads is read; the check passes
        // if one holds the decoded data even though the listener was given
        // application/octet-stream.
        boolean found = false;
        for (java.io.File f : saved[0].getParentFile().listFiles()) found |= "%PDF-1.6".equals(new String(java.nio.file.Files.readAllBytes(f.toPath())));
        assertTrue(found);

        // Upload: the page's file chooser starts the picker.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
        // The params' createIntent returns pick, and the app must start that very intent for a
        // result; the callback passed in ignores what comes back.
        shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, uris -> { }, new android.webkit.WebChromeClient.FileChooserParams() {
            public Intent createIntent() { return pick; }
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"*/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
        });
        assertEquals(pick, shadowOf(main).getNextStartedActivityForResult().intent);

        // Offline: the offline page.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network the contact entry loads the error asset instead of the remote
        // page.
        drawer(R.id.menu_contacto);
        assertEquals(ERROR_PAGE, loaded());
        // The micocacola logout URL is intercepted even on the error page and starts
        // LoginActivity.
        assertTrue(shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), "micocacola://mi.coca.cola/logout"));
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
    }

    /**
     * Confirms the latest dialog, which must be an androidx AlertDialog, by clicking its positive
     * button, then idles so the work the click posts runs before the checks.
     */
    static void accept() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void externalEntriesOpenTheBrowserWithTheirUrlsAndTraces() {
        // Two external links are rewritten before login so both placeholder styles get tested:
        // #UserId# becomes 5 and #Token# the session token, while {0} becomes the client code
        // 0000100001.
        for (JsonObject u : backend.rows("externalUrls")) {
            if ("URL_WABI".equals(BackendStub.str(u, "Code"))) u.addProperty("Link", "/Externo/TiendaWabi.aspx?u=#UserId#&t=#Token#");
            if ("URL_ENCUESTA".equals(BackendStub.str(u, "Code"))) u.addProperty("Link", "/Externo/Encuesta.aspx?cliente={0}");
        }
        login("eva", "Eva12345!");
        drawer(R.id.menu_capacitacion);
        // External entries start a browser intent instead of loading in the content web view, so
        // started() is read rather than loaded().
        assertEquals(site("/WebComercialCliente/WebComercialCliente/IndexEscuelaNegocios.aspx?UserId=5&Token=" + token()), started().getDataString());
        drawer(R.id.menu_privacy_policy);
        assertEquals(site("/WebComercialCliente/TerminosYCondiciones.aspx"), started().getDataString());
        assertEquals("Concurso de verano", ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view))
                .getMenu().findItem(R.id.menu_concurso_externo).getTitle().toString());
        drawer(R.id.menu_concurso_externo);
        assertEquals(site("/Externo/Concurso.aspx"), started().getDataString());
        trace("IngresoConcursoExterno");
        drawer(R.id.menu_wabi);
        assertEquals(site("/Externo/TiendaWabi.aspx?u=5&t=" + token()), started().getDataString());
        trace("IngresoWabi");
        drawer(R.id.menu_encuesta);
        assertEquals(site("/Externo/Encuesta.aspx?cliente=0000100001"), started().getDataString());
        trace("IngresoEncuesta");
    }

    @Test
    public void logoutEndsTheSessionClearsDataAndReturnsToLogin() {
        login("ana", "Clave123!");
        // Kept before logout so the backend session can still be looked up once the app's data is
        // cleared.
        String token = token();
        drawer(R.id.menu_logout);
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Logout must leave the named preference file with no entries.
        assertTrue(main.getSharedPreferences("Mi Coca-Cola Andina Preferences", 0).getAll().isEmpty());
        // Ending the session may happen after the activity finishes, so the wait polls until
        // backend.session throws Fail for that token.
        TestHost.await(() -> {
            try {
                backend.session(token);
                return false;
            } catch (BackendStub.Fail ended) {
                return true;
            }
        });
    }

    @Test
    public void webActivityShowsItsPage() {
        login("ana", "Clave123!");
        // With 2 and null, getWebViewIntent leads WebActivity to the link window with
        // Accion=MiPerfil and ClienteId=0.
        Intent bank = BankLinkUtils.getWebViewIntent(main, 2, null);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, bank).setup().get();
        assertEquals(site("/WebComercialCliente/MedioPagoLink/LinkWindow.aspx?DesdeApp=true&TokenUser=" + token() + "&ClienteId=0&Accion=MiPerfil"),
                loaded(web.getWindow().getDecorView()));
        // Turning the network off affects only activities built afterwards, so a new WebActivity
        // is built from the same intent and shows the error asset.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        web = Robolectric.buildActivity(WebActivity.class, bank).setup().get();
        assertEquals(ERROR_PAGE, loaded(web.getWindow().getDecorView()));
    }

    @Test
    public void promotionsWithoutASelectedCommerceTraceNoCommerce() {
        // A user without commerces, in a new process: none is selected.
        backend.userByName("ana").add("commerces", new com.google.gson.JsonArray());
        // UserUtils is a singleton, so the selection is reset by hand to match the empty commerce
        // list given to the user.
        com.lorvotro.micocacolaandina.utils.UserUtils.getInstance().setSelectedComerce(null);
        login("ana", "Clave123!");
        TestHost.await(() -> AppConfig.flagDatosSecciones != null);
        drawer(R.id.menu_promociones);
        // With no commerce selected, the promotions trace sends the literal noCommerce in pKUNNR.
        assertEquals("noCommerce", trace("Promociones").get("pKUNNR").getAsString());
    }

    @Test
    public void entriesWhosePermissionHasNoUrlShowTheErrorPage() {
        // Removing mUrlAppMobile from these two permission rows before login leaves both entries
        // without a URL; even the payments entry then loads the error asset in the content view
        // instead of opening Chrome.
        for (JsonObject p : backend.rows("permissions"))
            if ("MenuSaldo".equals(BackendStub.str(p, "mResourceName")) || "Menu_PortalPagosDigitales".equals(BackendStub.str(p, "mResourceName")))
                p.remove("mUrlAppMobile");
        login("eva", "Eva12345!");
        drawer(R.id.menu_saldo);
        assertEquals(ERROR_PAGE, loaded());
        drawer(R.id.menu_pagos_digitales);
        assertEquals(ERROR_PAGE, loaded());
    }

    @Test
    public void newOrderErrorPageKeepsItsReferenceWhenRecreated() {
        // Her commerce that cannot order through B2B is the one selected.
        backend.userByName("ana").addProperty("mNumClienteBasis", 100002);
        // mNumClienteBasis 100002 makes the commerce refused by B2B the one selected at login.
        login("ana", "Clave123!");
        drawer(R.id.menu_nuevo_pedido);
        TestHost.await(() -> current() instanceof B2bIntegracionFragment && current().getView().findViewById(R.id.text_code) != null);
        // Moving to contact puts the B2B error page on the back stack beneath it.
        drawer(R.id.menu_contacto);
        loaded();
        // The system recreates the activity (e.g. the screen turns); back returns to the error page.
        main = controller.recreate().get();
        main.onBackPressed();
        TestHost.await(() -> current() instanceof B2bIntegracionFragment && current().getView() != null);
        assertEquals("(Ref: B2B-4021)", ((TextView) current().getView().findViewById(R.id.text_code)).getText().toString());
    }
}
