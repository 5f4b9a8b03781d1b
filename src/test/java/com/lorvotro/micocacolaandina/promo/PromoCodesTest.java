/*
 * Drives the digital promotions screen end to end: each test logs in as hugo, opens the drawer
 * item and works the terms, typed, manual and scanned codes, the product filter and the banner,
 * asserting on alerts and on records the backend keeps. acceptTerms seeds an acceptance record
 * before login so the tests that call it don't face the terms dialog. The static helpers at the
 * bottom find the current fragment, open drawer items, wait for and click alerts, and feed
 * barcodes to the camera's processor; HotSaleTest imports them, so they serve both test classes.
 */
package com.lorvotro.micocacolaandina.promo;

import static com.lorvotro.micocacolaandina.client.TestHost.busy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.request.Request;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.lorvotro.micocacolaandina.MainActivity;
import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.backend.BackendStub;
import com.lorvotro.micocacolaandina.client.HostedTest;
import com.lorvotro.micocacolaandina.client.TestHost;
import com.lorvotro.micocacolaandina.fragments.PrimaryFragment;
import com.lorvotro.micocacolaandina.fragments.PromoQRFragment;
import com.lorvotro.micocacolaandina.views.SearchListDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

/** Digital promotions (PromoQRFragment) from the app's start: hugo logs in and opens "Promociones digitales" in the drawer. */
public class PromoCodesTest extends HostedTest {

    /**
     * Kept across open() calls so a test logs in only once.
     */
    MainActivity main;
    /**
     * The promotions fragment opened last, refreshed by each open().
     */
    PromoQRFragment promos;

    // ---- tests ----

    @Test
    public void termsRejectLeavesAcceptStaysAndReadAgain() {
        open();
        AlertDialog terms = awaitDialog("Términos y condiciones");
        // Back leaves the terms to be accepted or rejected.
        terms.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Still showing after back was handled, so the terms can't be dismissed that way.
        assertTrue(terms.isShowing());
        assertEquals("Rechazar", terms.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(terms, DialogInterface.BUTTON_NEGATIVE);
        // Rejecting returns to PrimaryFragment and records no acceptance.
        TestHost.await(() -> current(main) instanceof PrimaryFragment);
        assertEquals(0, backend.records("promoTermsAccepted").size());

        open();
        click(awaitDialog("Términos y condiciones"), DialogInterface.BUTTON_POSITIVE);
        // Accepting writes exactly one acceptance record and stays on the promotions screen.
        TestHost.await(() -> backend.records("promoTermsAccepted").size() == 1);
        assertTrue(current(main) instanceof PromoQRFragment);

        // Reading the terms again offers only Cerrar; the accept button is hidden.
        promos.getView().findViewById(R.id.textViewTerminos).performClick();
        AlertDialog again = awaitDialog("Términos y condiciones");
        assertEquals(View.GONE, again.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals("Cerrar", again.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void typedCodeRedeemsOnceAndCountsInTheReport() {
        acceptTerms();
        open();
        assertEquals("Combo_Digital_2LREF", text(promos, R.id.promocion_titulo));
        // The count goes from 2 to 3 after the one redemption below.
        assertEquals("2", text(promos, R.id.item_canje));

        // An empty code is refused with an Error alert.
        sendTyped("");
        assertTrue(message(awaitDialog("Error")).startsWith("El código ingresado es inválido"));
        sendTyped("2TP5OR");
        AlertDialog confirm = awaitDialog("PROMOCIONES DIGITALES");
        assertTrue(message(confirm).contains("Combo_Digital_2LREF"));
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        assertEquals("El canje se registró correctamente.", message(awaitDialog("Éxito")));

        // A second send of the redeemed code is refused; awaitDialog matches the text in the
        // title, while the message names the code.
        sendTyped("2TP5OR");
        assertTrue(message(awaitDialog("ya fue canjeado")).startsWith("El código 2TP5OR ya fue canjeado el "));
        // Reopening reloads the report. The amount pattern accepts either "." or "," as
        // separators, for example $1.050,00 or $1,050.00.
        open();
        assertEquals("3", text(promos, R.id.item_canje));
        assertTrue(text(promos, R.id.item_monto).matches("\\$1[.,]050[.,]00"));
    }

    @Test
    public void failedSecondLookupClosesTheProgress() {
        acceptTerms();
        open();
        sendTyped("QR7788AB");
        click(awaitDialog("PROMOCIONES DIGITALES"), DialogInterface.BUTTON_POSITIVE);
        // The progress is up once the redemption starts; after the sessions are dropped, the Error
        // alert must come with the progress closed and the code left unused.
        assertTrue(busy());
        backend.dropSessions();
        assertEquals("No se pudo canjear el código.", message(awaitDialog("Error")));
        assertFalse(busy());
        assertFalse(code("QR7788AB").get("used").getAsBoolean());
    }

    @Test
    public void productButtonAfterTheProductsFailed() {
        // The returnable products load is failed before login, and clicking the product button
        // must then not open the search dialog.
        backend.failRoute("GET Canje/RecibirProductosRetornables", 500);
        acceptTerms();
        main = TestHost.loginToMain("hugo", "Hugo123!").get();
        // The instance open() isn't used, since it waits for the product button to get text.
        promos = open(main, R.id.menu_qrc_promociones, PromoQRFragment.class);
        TestHost.awaitLoaded();
        promos.getView().findViewById(R.id.product_button).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog() instanceof SearchListDialog);
    }

    /** The code's look-up answers after the app has left (its activity destroyed). */
    @Test
    public void lookupAnswersAfterLeaving() {
        acceptTerms();
        // Logs in here to keep the controller so the activity can be destroyed; open() then reuses
        // main.
        ActivityController<MainActivity> app = TestHost.loginToMain("hugo", "Hugo123!");
        main = app.get();
        open();
        CountDownLatch slow = backend.hold("GET Canje/ConsultarPromocionCodigoGoldWay");
        sendTyped("QR7788AB");
        // Destroyed while the look-up is held; releasing it afterwards makes the answer arrive
        // with no activity, and awaitCalls waits for it.
        app.pause().stop().destroy();
        slow.countDown();
        TestHost.awaitCalls();
    }

    @Test
    public void manualDialogAndCameraCodes() throws Exception {
        acceptTerms();
        open();
        promos.getView().findViewById(R.id.manual_button).performClick();
        AlertDialog manual = awaitDialog("Ingresar código manualmente");
        ((EditText) shadowOf(manual).getView()).setText("USADO01");
        // USADO01 comes back as already redeemed.
        click(manual, DialogInterface.BUTTON_POSITIVE);
        awaitDialog("USADO01 ya fue canjeado");

        promos.getView().findViewById(R.id.scan_qr).performClick();
        // Scanning shows the camera view; after the scan below it is hidden again.
        assertEquals(View.VISIBLE, promos.getView().findViewById(R.id.camera_view).getVisibility());
        // The camera sees the code in two frames before it stops: one look-up, one offer.
        scan(promos, "QR7788AB", 2);
        assertEquals(View.GONE, promos.getView().findViewById(R.id.camera_view).getVisibility());
        awaitDialog("PROMOCIONES DIGITALES");
        TestHost.awaitCalls();
        // Counts the showing alerts titled PROMOCIONES DIGITALES among all dialogs shown so far;
        // exactly one may be open once the calls have settled.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d instanceof AlertDialog
                && "PROMOCIONES DIGITALES".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).count());
        click(awaitDialog("PROMOCIONES DIGITALES"), DialogInterface.BUTTON_POSITIVE);
        awaitDialog("Éxito");
        assertTrue(code("QR7788AB").get("used").getAsBoolean());
    }

    @Test
    public void codeValidatedAgainstTheFilteredProduct() {
        acceptTerms();
        open();
        // The product button starts on the 2 L returnable.
        assertEquals("Coca-Cola 2 L retornable", ((Button) promos.getView().findViewById(R.id.product_button)).getText().toString());
        // A code held from a look-up whose redemption was cancelled is validated with the product picked.
        validate("7KX2MN", "1,25");
        // Filtering the list to one row and picking it renames the button after that product.
        assertEquals("Coca-Cola 1,25 L retornable", ((Button) promos.getView().findViewById(R.id.product_button)).getText().toString());
        assertEquals("El código es válido.", message(awaitDialog("Éxito")));
        // The same code checked against Sprite is refused with an Error alert.
        validate("7KX2MN", "Sprite");
        assertEquals("El código no corresponde al producto retornable elegido.", message(awaitDialog("Error")));
    }

    @Test
    public void bannerShownAndReportHiddenWithoutPermission() throws Exception {
        // Without VerInformeCanjes the report container and the title stay hidden.
        backend.userByName("hugo").getAsJsonArray("permissions").remove(new JsonPrimitive("VerInformeCanjes"));
        acceptTerms();
        open();
        assertEquals(View.GONE, promos.getView().findViewById(R.id.canjes_container).getVisibility());
        assertEquals(View.GONE, promos.getView().findViewById(R.id.layout_title).getVisibility());
        ImageView banner = promos.getView().findViewById(R.id.banner);
        // Glide keeps its request on the view's tag under glide_custom_view_target_tag; the wait
        // ends once it is set.
        TestHost.await(() -> banner.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) != null);
        Request request = (Request) banner.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        // The URL is read by reflection from the request's field named model, so this step depends
        // on that Glide field.
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        assertEquals(backend.baseUrl() + "/Banners/promociones-digitales.png", model.get(request));
        // Once the request stops running, the banner must hold a bitmap.
        TestHost.await(() -> !request.isRunning());
        assertTrue(banner.getDrawable() instanceof BitmapDrawable);
    }

    // ---- steps ----

    void acceptTerms() {
        // Records the acceptance for client 600001 and user 61 straight into the backend, so it is
        // in place before the screen asks.
        backend.record("promoTermsAccepted", BackendStub.obj("numClienteBasis", 600001, "userId", 61));
    }

    /** Logs in once, then opens the promotions from the drawer and waits for its loads. */
    void open() {
        // Logs in only while main is unset.
        if (main == null) main = TestHost.loginToMain("hugo", "Hugo123!").get();
        promos = open(main, R.id.menu_qrc_promociones, PromoQRFragment.class);
        // Loaded means no call busy and the product button has text, plus one of these: the
        // subtitle shown, the report hidden for lack of permission, or an alert up, such as the
        // terms.
        TestHost.await(() -> !busy() && ((Button) promos.getView().findViewById(R.id.product_button)).getText().length() > 0
                && (((TextView) promos.getView().findViewById(R.id.text_sub_title)).getVisibility() == View.VISIBLE
                || promos.getView().findViewById(R.id.canjes_container).getVisibility() == View.GONE || dialog() != null));
    }

    void sendTyped(String code) {
        ((EditText) promos.getView().findViewById(R.id.edit_text_code)).setText(code);
        // Submits whatever the field holds, including an empty string.
        promos.getView().findViewById(R.id.send_code).performClick();
    }

    /**
     * Sends the code and declines the redemption offer, which keeps the code held; then it opens
     * the product list, filters it to one row and picks it, which validates the held code.
     */
    void validate(String code, String filter) {
        sendTyped(code);
        click(awaitDialog("PROMOCIONES DIGITALES"), DialogInterface.BUTTON_NEGATIVE);
        promos.getView().findViewById(R.id.product_button).performClick();
        SearchListDialog list = (SearchListDialog) ShadowDialog.getLatestDialog();
        ((EditText) list.findViewById(R.id.filter)).setText(filter);
        ListView rows = list.findViewById(R.id.list);
        // Waits for the filter to leave exactly one row before clicking position 0.
        TestHost.await(() -> rows.getAdapter().getCount() == 1);
        rows.performItemClick(null, 0, 0);
    }

    JsonObject code(String code) {
        // Finds the promo code record by its code; a missing one fails the test with the code as
        // message.
        for (JsonElement c : backend.records("promoCodes"))
            if (code.equals(c.getAsJsonObject().get("code").getAsString())) return c.getAsJsonObject();
        throw new AssertionError(code);
    }

    /** What the Vision detector does on a device when the camera sees a QR: hands the frame's barcodes to the fragment's processor. */
    static void scan(Fragment f, String value) throws Exception {
        // A single frame: one detection delivered once.
        scan(f, value, 1);
    }

    /** As scan, the code seen in that many consecutive frames before the fragment's answers run. */
    @SuppressWarnings("unchecked")
    static void scan(Fragment f, String value, int frames) throws Exception {
        // Reads the fragment's private cameraSource field, searches down to two levels of Vision
        // objects for the detector, then searches the detector's own fields for its processor.
        Field source = f.getClass().getDeclaredField("cameraSource");
        source.setAccessible(true);
        Detector<Barcode> detector = (Detector<Barcode>) find(source.get(f), Detector.class, 2);
        Detector.Processor<Barcode> processor = (Detector.Processor<Barcode>) find(detector, Detector.Processor.class, 0);
        SparseArray<Barcode> items = new SparseArray<>();
        // The code is set as both the raw and the display value of one QR barcode at key 0.
        items.append(0, new Barcode(Barcode.QR_CODE, value, value, Barcode.TEXT, null, null, null, null, null, null, null, null, null, null, null));
        // Detections are handed over on a separate thread, as a camera thread would; the join
        // comes before the looper is idled, so work the processor posted to the main thread then
        // runs.
        Thread camera = new Thread(() -> {
            // The same items go to the processor frames times; scan(f, v, 2) reproduces two frames
            // seeing one code.
            for (int i = 0; i < frames; i++) processor.receiveDetections(new Detector.Detections<>(items, new Frame.Metadata(), true));
        });
        camera.start();
        camera.join();
        ShadowLooper.idleMainLooper();
    }

    /** The first field value of that type in o (or, up to depth levels down, in the library's own objects). */
    static Object find(Object o, Class<?> type, int depth) throws IllegalAccessException {
        // Walks the class and its superclasses, reading every declared field; the first value of
        // the requested type wins.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                field.setAccessible(true);
                Object v = field.get(o);
                if (type.isInstance(v)) return v;
                // Descends only into values of classes under com.google.android.gms.vision,
                // lowering depth each time: depth 0 checks o's own fields only, while depth 2
                // reaches a field of a field of a field.
                if (v != null && depth > 0 && v.getClass().getName().startsWith("com.google.android.gms.vision")) {
                    Object in = find(v, type, depth - 1);
                    if (in != null) return in;
                }
            }
        }
        // Null when no field at any allowed level holds the type.
        return null;
    }

    // ---- the screen ----

    static Fragment current(MainActivity main) {
        // The fragment now in the main content container.
        return main.getSupportFragmentManager().findFragmentById(R.id.layout_content_main);
    }

    /** Picks a drawer item, as the user does, and waits for the screen it opens. */
    static <T extends Fragment> T open(MainActivity main, int item, Class<T> type) {
        // Remembers the screen shown before, so picking an item already on screen waits for a new
        // instance rather than returning the old one.
        Fragment before = current(main);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The item must be visible, as only a shown item can be picked.
        assertTrue(nav.getMenu().findItem(item).isVisible());
        nav.getMenu().performIdentifierAction(item, 0);
        TestHost.await(() -> current(main) != before && type.isInstance(current(main)) && current(main).isResumed());
        return type.cast(current(main));
    }

    static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /** The newest alert on screen that is not a progress dialog. */
    static AlertDialog dialog() {
        // Walks Robolectric's shown dialogs newest first; ProgressDialog is an AlertDialog
        // subclass, so it is excluded explicitly.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog d = ShadowDialog.getShownDialogs().get(i);
            if (d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog)) return (AlertDialog) d;
        }
        return null;
    }

    static String message(AlertDialog d) {
        // A dialog without a message gives "" rather than null.
        CharSequence m = shadowOf(d).getMessage();
        return m == null ? "" : m.toString();
    }

    /** Waits for an alert whose title or message holds the text. */
    static AlertDialog awaitDialog(String text) {
        // Only the newest alert is checked, so an older alert with the text won't match;
        // String.valueOf turns a missing title into the text "null" instead of throwing.
        TestHost.await(() -> dialog() != null && (String.valueOf(shadowOf(dialog()).getTitle()).contains(text) || message(dialog()).contains(text)));
        return dialog();
    }

    static void click(AlertDialog d, int which) {
        // Idles the main looper so the click's handlers, and what they post, run before the caller
        // continues.
        d.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }
}
