/*
 * Drives the Hot Sale screens end to end under Robolectric. Each test logs in as hugo through
 * TestHost, opens the drawer entry into a HotSaleWithCheckFragment, then goes into the receive,
 * deliver, history or contact sections. It asserts on the rows, alerts, toasts and records the
 * backend kept. openMenu (directly or through tab) sets the shared fields app, main and menu, so
 * it must run before any helper that reads them. Waiting goes through TestHost.await on conditions
 * such as the current fragment being resumed and no call busy, and alert handling reuses
 * PromoCodesTest's static helpers.
 */
package com.lorvotro.micocacolaandina.promo;

import static com.lorvotro.micocacolaandina.client.TestHost.busy;
import static com.lorvotro.micocacolaandina.promo.PromoCodesTest.awaitDialog;
import static com.lorvotro.micocacolaandina.promo.PromoCodesTest.click;
import static com.lorvotro.micocacolaandina.promo.PromoCodesTest.current;
import static com.lorvotro.micocacolaandina.promo.PromoCodesTest.dialog;
import static com.lorvotro.micocacolaandina.promo.PromoCodesTest.message;
import static com.lorvotro.micocacolaandina.promo.PromoCodesTest.open;
import static com.lorvotro.micocacolaandina.promo.PromoCodesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvotro.micocacolaandina.MainActivity;
import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.client.HostedTest;
import com.lorvotro.micocacolaandina.client.TestHost;
import com.lorvotro.micocacolaandina.domain.Comercio;
import com.lorvotro.micocacolaandina.fragments.PrimaryFragment;
import com.lorvotro.micocacolaandina.fragments.hotsale.EntregarProductosFragment;
import com.lorvotro.micocacolaandina.fragments.hotsale.EntregarProductosTabFragment;
import com.lorvotro.micocacolaandina.fragments.hotsale.EntregasPendientesFragment;
import com.lorvotro.micocacolaandina.fragments.hotsale.HistorialEntregasFragment;
import com.lorvotro.micocacolaandina.fragments.hotsale.HotSaleContactFragment;
import com.lorvotro.micocacolaandina.fragments.hotsale.HotSaleWithCheckFragment;
import com.lorvotro.micocacolaandina.fragments.hotsale.RecibirProductosDetalleFragment;
import com.lorvotro.micocacolaandina.fragments.hotsale.RecibirProductosFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

/** Hot Sale / Tienda from the app's start: hugo (a delivery point) logs in and opens the Hot Sale item of the drawer. */
public class HotSaleTest extends HostedTest {

    /**
     * Order in which sections() reports visibilities; every expected string in the tests follows
     * this order, so reordering the array changes each such assertion.
     */
    static final int[] SECTIONS = {R.id.mis_datos, R.id.recibir_productos, R.id.entregar_productos, R.id.historial, R.id.contact};

    /**
     * Expected both as an alert message, after a failed receipt confirmation, and as a toast,
     * after failed summary and list loads, for 500 and 422 alike.
     */
    static final String LOAD_ERROR = "No se pudo cargar el resumen de productos.";

    /**
     * Set by openMenu and kept so leave() and answersAfterLeaving can take the activity down to
     * destroy.
     */
    ActivityController<MainActivity> app;
    MainActivity main;
    /**
     * The Hot Sale menu opened last; the section buttons are clicked through its view.
     */
    HotSaleWithCheckFragment menu;

    @Test
    public void menuFollowsCommerceTypeAndDeliveryPoint() {
        // The user's e-commerce type sets the drawer entry's title and the section screen's title,
        // as the next assertions check.
        backend.userByName("hugo").addProperty("eCommerceType", "BLACK_FRIDAY");
        openMenu();
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals("Black Friday", nav.getMenu().findItem(R.id.menu_hot_sale).getTitle().toString());
        // For a delivery point, mis_datos is hidden and the other four sections show.
        assertEquals("GONE VISIBLE VISIBLE VISIBLE VISIBLE", sections());
        menu.getView().findViewById(R.id.recibir_productos).performClick();
        Fragment receive = await(RecibirProductosFragment.class);
        assertEquals("Black Friday: recibir productos", text(receive, R.id.title));

        // Lavalle 80 is not a delivery point: only the contact form is left.
        Spinner commerces = nav.getHeaderView(0).findViewById(R.id.user_info_comercios);
        // Picks the commerce by its client number rather than by position, so the spinner's order
        // doesn't matter; the test then expects the app to fall back to PrimaryFragment before the
        // menu is reopened.
        for (int i = 0; i < commerces.getCount(); i++)
            if (((Comercio) commerces.getItemAtPosition(i)).getNumClienteBasis() == 600002) commerces.setSelection(i);
        TestHost.await(() -> current(main) instanceof PrimaryFragment);
        menu = open(main, R.id.menu_hot_sale, HotSaleWithCheckFragment.class);
        // The helpers take the contact section turning visible as the sign that the menu has
        // applied the commerce's sections.
        TestHost.await(() -> menu.getView().findViewById(R.id.contact).getVisibility() == View.VISIBLE);
        assertEquals("GONE GONE GONE GONE VISIBLE", sections());

        // Logged out and in again in the same process, once the server names no e-commerce type: no entry is left.
        nav.getMenu().performIdentifierAction(R.id.menu_logout, 0);
        // Takes the activity that logout started off Robolectric's queue of started activities.
        shadowOf(main).getNextStartedActivity();
        // An empty type must hide the entry even though the same process saw a type before logout.
        backend.userByName("hugo").addProperty("eCommerceType", "");
        main = TestHost.loginToMain("hugo", "Hugo123!").get();
        assertFalse(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.menu_hot_sale).isVisible());
    }

    @Test
    public void receiveChosenRemitos() {
        openMenu();
        menu.getView().findViewById(R.id.recibir_productos).performClick();
        RecibirProductosFragment receive = await(RecibirProductosFragment.class);
        // Header row plus Coca-Cola 2 L (12 + 6), Sprite and water of the two notes that can be received.
        assertEquals(4, rows(receive).getChildCount());
        assertEquals("Hugo Benítez SRL", text(receive, R.id.razon_social));

        // Opens the per-remito detail; row 2 is the cancelled note and row 3 the other note that
        // can't be received, so both checks are disabled.
        receive.getView().findViewById(R.id.detalle).performClick();
        RecibirProductosDetalleFragment detail = await(RecibirProductosDetalleFragment.class);
        ViewGroup notes = rows(detail);
        assertEquals(4, notes.getChildCount());
        assertFalse(check(notes, 2).isEnabled());
        assertEquals("Pedido cancelado por el consumidor", ((TextView) notes.getChildAt(2).findViewById(R.id.text_estado)).getText().toString());
        assertFalse(check(notes, 3).isEnabled());
        ((CheckBox) detail.getView().findViewById(R.id.check)).setChecked(false);
        // With the check above cleared, no remito is selected, so accepting must raise the
        // warning.
        detail.getView().findViewById(R.id.accept).performClick();
        awaitDialog("Seleccioná al menos un remito");
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);

        // Tapping the first row selects that remito alone, which gives the "1 remitos de 2"
        // question, 2 being the receivable ones.
        rows(detail).getChildAt(0).performClick();
        detail.getView().findViewById(R.id.accept).performClick();
        click(awaitDialog("¿Seguro que querés seleccionar 1 remitos de 2?"), DialogInterface.BUTTON_POSITIVE);
        receive = await(RecibirProductosFragment.class);
        // remitosList is static, so it carries the chosen ids back to the summary; with only 7001
        // left, the summary drops to the header plus two product rows.
        assertEquals("7001", RecibirProductosFragment.remitosList);
        assertEquals(3, rows(receive).getChildCount());

        confirm(receive);
        click(awaitDialog("Se confirmó la recepción de 1 remito."), DialogInterface.BUTTON_NEGATIVE);
        // One received flag per remito record, in record order: only the first record was marked.
        assertEquals("true false false false", received());
        // receive is reassigned above, so the lambda below needs this effectively final copy.
        RecibirProductosFragment reloaded = receive;
        // After confirming, the summary reloads and remitosList lists the remaining ids, including
        // the two that can't be received.
        TestHost.await(() -> !busy() && rows(reloaded).getChildCount() == 3 && "7002,7003,7004".equals(RecibirProductosFragment.remitosList));
    }

    @Test
    public void confirmingUnreceivableRemitosShowsTheRefusal() {
        openMenu();
        menu.getView().findViewById(R.id.recibir_productos).performClick();
        RecibirProductosFragment receive = await(RecibirProductosFragment.class);
        // Confirming without going through the detail receives every receivable remito, here two.
        confirm(receive);
        click(awaitDialog("Se confirmó la recepción de 2 remitos."), DialogInterface.BUTTON_NEGATIVE);
        // Left are the cancelled and incomplete notes, which can't be received.
        TestHost.await(() -> !busy() && "7003,7004".equals(RecibirProductosFragment.remitosList));
        // The list now holds only notes that can't be received, so the second confirm gets the
        // refusal as an Error alert.
        confirm(receive);
        assertEquals("No hay remitos para recibir entre los elegidos.", message(awaitDialog("Error")));
    }

    /** The summary, the remito lists and the confirmation failing (500) or failing over HTTP/2 (422, no reason phrase). */
    @Test
    public void receiveShowsServerErrors() {
        openMenu();
        menu.getView().findViewById(R.id.recibir_productos).performClick();
        RecibirProductosFragment receive = await(RecibirProductosFragment.class);
        // For each status, the confirm route is failed and the alert must read LOAD_ERROR;
        // dismissing it leaves the summary on screen for the next round.
        for (int status : new int[]{500, 422}) {
            backend.failRoute("GET HotSale/RecibirProductosConfirmarRecepcion", status);
            confirm(receive);
            assertEquals(LOAD_ERROR, message(awaitDialog("Error")));
            click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        }
        for (int status : new int[]{500, 422}) {
            backend.failRoute("GET HotSale/RecibirProductosObtenerResumen", status);
            backend.failRoute("GET HotSale/RecibirProductosObtenerResumenDetalle", status);
            // Reset so awaitFailed reads only the toast from this round's loads.
            ShadowToast.reset();
            // Looked up through current(main) rather than receive, since back from the detail has
            // already replaced what is on screen in earlier rounds.
            current(main).getView().findViewById(R.id.detalle).performClick();
            awaitFailed(RecibirProductosDetalleFragment.class);
            main.onBackPressed();
            awaitFailed(RecibirProductosFragment.class);
            // With the summary load failed, only the header row is left.
            assertEquals(1, rows(current(main)).getChildCount());
        }
    }

    @Test
    public void deliverByTypedAndScannedCar() throws Exception {
        EntregarProductosFragment deliver = (EntregarProductosFragment) tab(0);
        typeCar(deliver, "");
        awaitDialog("El código ingresado es inválido");
        typeCar(deliver, "NOEXISTE");
        // An unknown CAR answers with a custom dialog whose text view holds the message, so
        // dialogText is used rather than message().
        assertEquals("El código no corresponde a un pedido de este punto de entrega.", dialogText(R.id.text));

        typeCar(deliver, "QY392177");
        // A deliverable order first shows a preview with three rows; accept registers the delivery
        // and the order record's Estado turns to Entregado.
        AlertDialog pre = awaitCustom(R.id.view_to_deliver);
        assertEquals(3, ((ViewGroup) pre.findViewById(R.id.container)).getChildCount());
        pre.findViewById(R.id.accept).performClick();
        assertEquals("¡Entrega registrada!", dialogText(R.id.title));
        assertEquals("Entregado", order("QY392177").get("Estado").getAsString());

        // Scanning the same CAR finds it delivered: the dialog names the user, shows a dd/MM/yyyy
        // HH:mm:ss time and hides cancel.
        PromoCodesTest.scan(deliver, "QY392177");
        AlertDialog delivered = awaitCustom(R.id.view_delivered);
        assertEquals("hugo", ((TextView) delivered.findViewById(R.id.user)).getText().toString());
        assertTrue(((TextView) delivered.findViewById(R.id.date)).getText().toString().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(View.GONE, delivered.findViewById(R.id.cancel).getVisibility());
    }

    @Test
    public void pendingDeliveriesFiltered() {
        EntregasPendientesFragment pending = (EntregasPendientesFragment) tab(1);
        // Orders appear in list order; the third row carries the cancelled state and the first row
        // the delivery window text.
        assertEquals("TCC-1001 TCC-1002 TCC-1003", orders(pending));
        assertEquals("Pedido cancelado por el consumidor", ((TextView) rows(pending).getChildAt(2).findViewById(R.id.text_estado)).getText().toString());
        assertEquals("20/11/2024 - 10 a 13 hs", ((TextView) rows(pending).getChildAt(0).findViewById(R.id.fechaEntrega)).getText().toString());
        filter(pending, R.id.spinner_tipo_entregas, 1, "");
        assertEquals("TCC-1002", orders(pending));
        filter(pending, R.id.spinner_tipo_entregas, 0, "corrientes");
        assertEquals("TCC-1001", orders(pending));
    }

    /** The lists answer a refusal (203, detail in the body), a server error (500) and an error over HTTP/2 (422, no reason phrase). */
    @Test
    public void deliveryListsShowServerErrors() {
        openMenu();
        menu.getView().findViewById(R.id.historial).performClick();
        // History opens from the menu, pending from the second tab; tab() logs in again, so the
        // second check runs in a fresh session.
        filterFails(await(HistorialEntregasFragment.class), "GET HotSale/HistoricoObtenerEntregasHistoricas", R.id.spinner_tipo_historial);
        filterFails(tab(1), "GET HotSale/EntregarObtenerEntregasPendientes", R.id.spinner_tipo_entregas);
    }

    /** Answers that come after the app has left (its activity destroyed): a CAR check's error, a history reload, the receive summary, a pending list that fails. */
    @Test
    public void answersAfterLeaving() {
        // The CAR check is both failed and held, so its error answer arrives only after leave()
        // has destroyed the activity.
        backend.failRoute("GET HotSale/ValidarCAR", 500);
        CountDownLatch slow = backend.hold("GET HotSale/ValidarCAR");
        typeCar((EntregarProductosFragment) tab(0), "QY392177");
        leave(slow);

        // Each round logs in again, since leave() destroyed the previous activity.
        openMenu();
        menu.getView().findViewById(R.id.historial).performClick();
        HistorialEntregasFragment history = await(HistorialEntregasFragment.class);
        backend.failRoute("GET HotSale/HistoricoObtenerEntregasHistoricas", 500);
        slow = backend.hold("GET HotSale/HistoricoObtenerEntregasHistoricas");
        history.filtrar.performClick();
        leave(slow);

        openMenu();
        slow = backend.hold("GET HotSale/RecibirProductosObtenerResumen");
        menu.getView().findViewById(R.id.recibir_productos).performClick();
        // Waits until the summary load is in flight before leaving, so the held answer lands on a
        // destroyed screen.
        TestHost.await(() -> current(main) instanceof RecibirProductosFragment && busy());
        leave(slow);

        EntregasPendientesFragment pending = (EntregasPendientesFragment) tab(1);
        slow = backend.hold("GET HotSale/EntregarObtenerEntregasPendientes");
        pending.filtrar.performClick();
        // Unlike leave(), the latch isn't released first; the held call ends because the backend
        // stops.
        app.pause().stop().destroy();
        // The stand-in stops (it closes the held call's connection at once), so the call fails.
        new Thread(backend::stop).start();
        try {
            TestHost.awaitCalls();
        } finally {
            // Released in finally so the held request's thread is never left waiting, even when
            // awaitCalls throws.
            slow.countDown();
        }
    }

    /** Back on "Entregar productos" before the token refresh has built its tabs. */
    @Test
    public void backBeforeTheTabsLoad() {
        // A token duration of 0 makes opening the section go through the token refresh, whose
        // LoginRevalidate call is held below.
        backend.setup().addProperty("tokenDurationSeconds", 0);
        openMenu();
        CountDownLatch slow = backend.hold("GET Login/LoginRevalidate");
        menu.getView().findViewById(R.id.entregar_productos).performClick();
        TestHost.await(() -> current(main) instanceof EntregarProductosTabFragment && current(main).isResumed());
        // The refresh answers, but its callback waits for the main thread, where back comes first.
        slow.countDown();
        main.onBackPressed();
        // Back must land on the menu before the refresh callback builds the tabs; awaitCalls then
        // lets that callback finish after the tab screen has left.
        assertTrue(current(main) instanceof HotSaleWithCheckFragment);
        TestHost.awaitCalls();
    }

    @Test
    public void deliveryHistoryFiltered() {
        openMenu();
        menu.getView().findViewById(R.id.historial).performClick();
        HistorialEntregasFragment history = await(HistorialEntregasFragment.class);
        // A type at position 2 keeps one delivery, and an address text with no match leaves the
        // list empty.
        assertEquals("Carlos Ruiz Ana Torres", names(history));
        filter(history, R.id.spinner_tipo_historial, 2, "");
        assertEquals("Carlos Ruiz", names(history));
        filter(history, R.id.spinner_tipo_historial, 0, "mitre");
        assertEquals("", names(history));
    }

    @Test
    public void contactFormChecksAndSends() {
        openMenu();
        menu.getView().findViewById(R.id.contact).performClick();
        HotSaleContactFragment contact = await(HotSaleContactFragment.class);
        View send = contact.getView().findViewById(R.id.send);
        // Send starts disabled, so the checks wait until the form is ready.
        TestHost.await(send::isEnabled);
        send(contact, "Consulta", "");
        // The empty message is answered at once; the blank subject below gets a different text
        // that arrives later, hence the await.
        assertEquals("Completá el asunto y el mensaje.", ShadowToast.getTextOfLatestToast());
        send(contact, "  ", "¿Cuándo llega el próximo pedido?");
        TestHost.await(() -> "Debe completar el asunto y el mensaje.".equals(ShadowToast.getTextOfLatestToast()));
        send(contact, "Consulta", "¿Cuándo llega el próximo pedido?");
        TestHost.await(() -> "El mensaje se envió correctamente.".equals(ShadowToast.getTextOfLatestToast()));
        // A successful send clears the subject field.
        assertEquals("", text(contact, R.id.subject));
        JsonObject mail = backend.records("mails").get(0).getAsJsonObject();
        assertEquals("Consulta", mail.get("subject").getAsString());
        // The mail carries the client number of the commerce in use, 600001 here.
        assertEquals(600001, mail.get("numClienteBasis").getAsInt());
    }

    // ---- steps ----

    void openMenu() {
        // Logs in anew on every call, replacing app, main and menu, so a test that calls it twice
        // works on a new activity.
        app = TestHost.loginToMain("hugo", "Hugo123!");
        main = app.get();
        menu = open(main, R.id.menu_hot_sale, HotSaleWithCheckFragment.class);
        TestHost.await(() -> menu.getView().findViewById(R.id.contact).getVisibility() == View.VISIBLE);
    }

    String sections() {
        StringBuilder out = new StringBuilder();
        // Builds, for example, "GONE VISIBLE VISIBLE VISIBLE VISIBLE": one word per SECTIONS
        // entry, separated by single spaces, with none leading.
        for (int id : SECTIONS) out.append(out.length() > 0 ? " " : "").append(menu.getView().findViewById(id).getVisibility() == View.VISIBLE ? "VISIBLE" : "GONE");
        return out.toString();
    }

    /** Waits for the screen a section opened and for its loads. */
    <T extends Fragment> T await(Class<T> type) {
        // The receive summary counts as loaded only once remitosList is non-empty; other screens
        // skip that clause.
        TestHost.await(() -> type.isInstance(current(main)) && current(main).isResumed() && !busy()
                && (!(current(main) instanceof RecibirProductosFragment) || !RecibirProductosFragment.remitosList.isEmpty()));
        // Runs main-thread work the load posted, so its views are filled before the caller reads
        // them.
        ShadowLooper.idleMainLooper();
        return type.cast(current(main));
    }

    /**
     * Clicks confirm and accepts the Confirmar alert; the alert with the outcome is left to the
     * caller.
     */
    static void confirm(RecibirProductosFragment receive) {
        receive.getView().findViewById(R.id.confirmar).performClick();
        click(awaitDialog("Confirmar"), DialogInterface.BUTTON_POSITIVE);
    }

    /** A tab of "Entregar productos", once loaded. */
    Fragment tab(int i) {
        // Opens the menu and the tab screen anew; the pager's adapter appears only once the tabs
        // are built, and both child fragments must exist before one is picked.
        openMenu();
        menu.getView().findViewById(R.id.entregar_productos).performClick();
        EntregarProductosTabFragment tabs = await(EntregarProductosTabFragment.class);
        TestHost.await(() -> tabs.viewPager.getAdapter() != null);
        tabs.viewPager.setCurrentItem(i);
        ViewPager pager = tabs.viewPager;
        TestHost.await(() -> tabs.getChildFragmentManager().getFragments().size() == 2 && !busy());
        for (Fragment f : tabs.getChildFragmentManager().getFragments())
            if (f.getView() != null && (i == 0) == (f instanceof EntregarProductosFragment)) return f;
        // Reached only when no child fragment matched; the message gives the pager's page count.
        throw new AssertionError("tab " + i + " of " + pager.getAdapter().getCount());
    }

    /** Waits for the screen whose loads failed, and for the error they showed. */
    <T extends Fragment> void awaitFailed(Class<T> type) {
        // The latest toast must be LOAD_ERROR; toasts are then reset so the next round starts
        // clean.
        TestHost.await(() -> type.isInstance(current(main)) && current(main).isResumed() && !busy());
        assertEquals(LOAD_ERROR, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    void filterFails(Fragment list, String route, int spinner) {
        // For 203, 500 and 422 in turn: 203 shows the server's own text, while the other two show
        // LOAD_ERROR.
        String[] shown = {"Error del servidor.", LOAD_ERROR, LOAD_ERROR};
        int[] statuses = {203, 500, 422};
        for (int i = 0; i < statuses.length; i++) {
            backend.failRoute(route, statuses[i]);
            ShadowToast.reset();
            // Refilters with position 0 and an empty address so a new load runs under the failed
            // route.
            filter(list, spinner, 0, "");
            assertEquals(shown[i], ShadowToast.getTextOfLatestToast());
            // The list must end empty after a failed load, not keep the rows it held before.
            assertEquals(0, rows(list).getChildCount());
        }
    }

    /** The app leaves while the request is held (its activity is destroyed), then the answer comes. */
    void leave(CountDownLatch slow) {
        // Destroys first, then releases the held request, so the answer always arrives after the
        // activity is gone; awaitCalls waits for the outstanding calls.
        app.pause().stop().destroy();
        slow.countDown();
        TestHost.awaitCalls();
    }

    static ViewGroup rows(Fragment f) {
        // Every list screen here keeps its rows in a view with id container.
        return f.getView().findViewById(R.id.container);
    }

    static CheckBox check(ViewGroup notes, int i) {
        // The row's own check, found within child i only.
        return notes.getChildAt(i).findViewById(R.id.check);
    }

    String received() {
        StringBuilder out = new StringBuilder();
        // Reads the received flag of every remito record, in record order, joined by single
        // spaces.
        for (JsonElement r : backend.records("remitos")) out.append(out.length() > 0 ? " " : "").append(r.getAsJsonObject().get("received").getAsBoolean());
        return out.toString();
    }

    JsonObject order(String car) {
        // Finds the consumer order record by its CAR; a missing one fails the test with the CAR as
        // message.
        for (JsonElement o : backend.records("consumerOrders"))
            if (car.equals(o.getAsJsonObject().get("car").getAsString())) return o.getAsJsonObject();
        throw new AssertionError(car);
    }

    void typeCar(EntregarProductosFragment f, String car) {
        // Opens the manual entry dialog, whose custom view is the EditText itself, and submits the
        // given code.
        f.getView().findViewById(R.id.manual_button).performClick();
        AlertDialog manual = awaitDialog("Ingresar código manualmente");
        ((EditText) shadowOf(manual).getView()).setText(car);
        click(manual, DialogInterface.BUTTON_POSITIVE);
    }

    static AlertDialog awaitCustom(int id) {
        // Waits for the newest alert to contain the given view and show it, with no call busy.
        TestHost.await(() -> !busy() && dialog() != null && dialog().findViewById(id) != null && dialog().findViewById(id).getVisibility() == View.VISIBLE);
        return dialog();
    }

    static String dialogText(int id) {
        // Reads the text of the view with that id in the custom dialog.
        return ((TextView) awaitCustom(id).findViewById(id)).getText().toString();
    }

    static void filter(Fragment f, int spinner, int type, String address) {
        ((Spinner) f.getView().findViewById(spinner)).setSelection(type);
        // Idles the main looper after choosing the type so the spinner's selection listener runs
        // before the address is typed and filtrar is clicked.
        ShadowLooper.idleMainLooper();
        ((EditText) f.getView().findViewById(R.id.direccion)).setText(address);
        f.getView().findViewById(R.id.filtrar).performClick();
        TestHost.await(() -> !busy());
    }

    static String orders(Fragment f) {
        return join(f, R.id.nro_pedido);
    }

    static String names(Fragment f) {
        return join(f, R.id.nombre);
    }

    /**
     * Reads each row's text view with that id, joined by single spaces; an empty list gives "", as
     * deliveryHistoryFiltered expects.
     */
    static String join(Fragment f, int id) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows(f).getChildCount(); i++)
            out.append(i > 0 ? " " : "").append(((TextView) rows(f).getChildAt(i).findViewById(id)).getText());
        return out.toString();
    }

    static void send(HotSaleContactFragment f, String subject, String text) {
        ((EditText) f.getView().findViewById(R.id.subject)).setText(subject);
        ((EditText) f.getView().findViewById(R.id.msg)).setText(text);
        // Waits only for calls to end; toasts that come later are awaited by the caller.
        f.getView().findViewById(R.id.send).performClick();
        TestHost.await(() -> !busy());
    }
}
