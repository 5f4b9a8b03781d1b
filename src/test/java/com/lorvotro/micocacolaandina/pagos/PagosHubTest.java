/*
 * Checks what the payments hub and the data screens it opens show against the backend's seed: the
 * wallet balance, the contact page's URL, the top-up help tabs, wallet movements between two
 * dates, the payment history and the payment methods screen. Several tests hold a backend route
 * with a latch, then destroy the activity or leave the screen while that call is out. Only after
 * that do they release it, to see that late answers leave no dialog and raise nothing. The static
 * helpers pick, text and find are shared with the other payment tests.
 */
package com.lorvotro.micocacolaandina.pagos;

import static com.lorvotro.micocacolaandina.pagos.Pagos.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.lorvotro.micocacolaandina.MovimientosActivity;
import com.lorvotro.micocacolaandina.MovimientosBilleteraActivity;
import com.lorvotro.micocacolaandina.MyCardsActivity;
import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.WebActivity;
import com.lorvotro.micocacolaandina.client.HostedTest;
import com.lorvotro.micocacolaandina.client.TestHost;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.NumberFormat;
import java.util.concurrent.CountDownLatch;

/** The payments hub and the screens it leads to that show data: balance, contact, help, movements, history, methods. */
public class PagosHubTest extends HostedTest {

    @After
    public void tearDown() {
        // Leaves no signed-in user and no static pending or help state for the next test.
        Pagos.reset();
    }

    @Test
    public void hubShowsSectionsAndWalletBalanceAndOpensContactPage() {
        View hub = Pagos.hub();
        // The expected value uses the JVM's default currency format, as the screen does, so the
        // check holds in any locale.
        assertEquals(NumberFormat.getCurrencyInstance().format(5000.0), ((TextView) hub.findViewById(R.id.saldo)).getText().toString());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.mis_movimientos).getVisibility());
        click(hub, R.id.contact_button);
        WebView web = find(Pagos.screen("WebViewFragment"), WebView.class);
        TestHost.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        // The contact URL carries the client number and a token.
        assertTrue(url, url.startsWith(backend.baseUrl() + "/WebComercialCliente/WebComercialCliente/AppContacto.aspx?NumClienteBasis=100006&Token="));
        // No brace may be left in the URL, which shows every placeholder was filled.
        assertTrue(url, !url.contains("{"));
    }

    /** The balance's server error, then a network failure, come after the activity was destroyed (e.g. rotated): no dialog is left, no crash. */
    @Test
    public void balanceAnswersAfterTheActivityIsGone() {
        // First round: the held balance call will answer with a 500 once released.
        backend.failRoute("GET PlataCero/ClienteObtenerSaldoEnSAP", 500);
        CountDownLatch slow = backend.hold("GET PlataCero/ClienteObtenerSaldoEnSAP");
        // open rather than hub, because hub would wait for a balance that is being held.
        Pagos.open();
        Pagos.destroyWhileLoading(Pagos.controller, slow);

        // Second round: this time the backend stops with the call out, so the app sees a failed
        // connection instead of a status code.
        slow = backend.hold("GET PlataCero/ClienteObtenerSaldoEnSAP");
        Pagos.open();
        Pagos.controller.pause().stop().destroy();
        // The stand-in stops with the call still out: its connection is closed.
        backend.stop();
        // The outstanding call has to fail and be handled before the latch is released.
        TestHost.awaitCalls();
        slow.countDown();
    }

    @Test
    public void helpTabsShowHowToTopUp() {
        click(Pagos.hub(), R.id.tv_cargarSaldo);
        View tabs = Pagos.screen("BilleteraAyudaTabFragment");
        Fragment help = Pagos.current();
        // One child fragment per tab; waiting on the second one's text makes sure both texts have
        // arrived.
        TestHost.await(() -> help.getChildFragmentManager().getFragments().size() == 2
                && text(help.getChildFragmentManager().getFragments().get(1).getView(), R.id.text).contains("efectivo"));
        assertTrue(text(help.getChildFragmentManager().getFragments().get(0).getView(), R.id.text).contains("CBU"));
        TabLayout tabLayout = tabs.findViewById(R.id.tabs);
        assertEquals("Efectivo", tabLayout.getTabAt(1).getText().toString());
        // The texts fail after the activity was destroyed: no dialog is left, and the answers find no screen.
        backend.failRoute("GET ComercialCliente/GetParametroValue", 500);
        // The texts are held and will answer with a 500, after a fresh login and activity from hub
        // below.
        CountDownLatch slow = backend.hold("GET ComercialCliente/GetParametroValue");
        click(Pagos.hub(), R.id.tv_cargarSaldo);
        Pagos.screen("BilleteraAyudaTabFragment");
        // busy shows the loading dialog for the held texts is up before the activity is destroyed.
        TestHost.await(TestHost::busy);
        Pagos.destroyWhileLoading(Pagos.controller, slow);
    }

    @Test
    public void walletMovementsBetweenTwoDates() {
        click(Pagos.hub(), R.id.mis_movimientos);
        Intent intent = Pagos.started();
        assertEquals(MovimientosBilleteraActivity.class.getName(), intent.getComponent().getClassName());
        // Both movements activities are built from the same intent and must show the same filtered
        // result.
        for (Class<? extends Activity> type : new Class[]{MovimientosBilleteraActivity.class, MovimientosActivity.class}) {
            Activity movements = Robolectric.buildActivity(type, intent).setup().get();
            LinearLayout rows = movements.findViewById(R.id.historial_container);
            // The end date is picked first, then the start; each pick waits for the load it sends,
            // and months count from 0 as in DatePickerDialog.
            pick(movements, R.id.text_view_hasta, 2026, 10, 30);
            pick(movements, R.id.text_view_desde, 2026, 10, 10);
            // One movement of the seed falls between the two dates.
            TestHost.await(() -> rows.getChildCount() == 1);
            assertEquals("Depósito en efectivo", text(rows.getChildAt(0), R.id.mov_desc));
            assertEquals(NumberFormat.getCurrencyInstance().format(2000.0), text(rows.getChildAt(0), R.id.mov_importe));
        }
        // Destroyed (e.g. rotated) before the answer: its dialog goes with it, and the answer finds none to dismiss.
        CountDownLatch slow = backend.hold("GET PlataCero/ClienteObtenerMovimientosBilletera");
        // setup returns the controller, which destroyWhileLoading needs to destroy the activity.
        Pagos.destroyWhileLoading(Robolectric.buildActivity(MovimientosBilleteraActivity.class, intent).setup(), slow);
    }

    @Test
    public void historyShowsMethodIconsAndInfo() {
        click(Pagos.hub(), R.id.historial_button);
        LinearLayout rows = Pagos.screen("HistorialTabFragment").findViewById(R.id.historial_container);
        // The seed history has two rows.
        TestHost.await(() -> rows.getChildCount() == 2);
        assertEquals("Visa", text(rows.getChildAt(0), R.id.metodo_pago));
        // getCreatedFromResId tells which drawable resource the row's icon was built from.
        assertEquals(R.drawable.bt_ic_visa, shadowOf(((android.widget.ImageView) rows.getChildAt(0).findViewById(R.id.imageButtonMetodoPago)).getDrawable()).getCreatedFromResId());
        assertEquals("Mercado Pago", text(rows.getChildAt(1), R.id.metodo_pago));
        // Tapping a row's date opens a dialog explaining the payment date.
        click(rows.getChildAt(1), R.id.tv_fecha_pago);
        assertEquals(Pagos.main.getString(R.string.msg_pay_date), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** A failed history load hides the spinner; one answered after the user went back shows nothing. */
    @Test
    public void historyFailureHidesTheSpinnerAlsoAfterLeaving() {
        backend.failRoute("GET PlataCero/ClienteObtenerHistorial", 500);
        click(Pagos.hub(), R.id.historial_button);
        View history = Pagos.screen("HistorialTabFragment");
        // The failed call must be handled before the spinner and toast are checked.
        TestHost.awaitCalls();
        assertEquals(View.GONE, history.findViewById(R.id.spin_kit).getVisibility());
        // The toast is the error string with a final period added.
        assertEquals(Pagos.main.getString(R.string.error_pay_hist) + ".", ShadowToast.getTextOfLatestToast());
        Pagos.main.onBackPressed();
        // The hold is set before the second tap on history, so that screen's load stays out.
        CountDownLatch slow = backend.hold("GET PlataCero/ClienteObtenerHistorial");
        View hub = Pagos.screen("PagosFragment");
        // The hub's own loads end before history is tapped again.
        TestHost.awaitLoaded();
        click(hub, R.id.historial_button);
        Pagos.screen("HistorialTabFragment");
        // Going back before the answer; releasing it then must find no history screen to update.
        Pagos.main.onBackPressed();
        Pagos.screen("PagosFragment");
        slow.countDown();
        TestHost.awaitCalls();
    }

    @Test
    public void paymentMethodsRowsPanelsAndPages() {
        click(Pagos.hub(), R.id.medios_button);
        View medios = Pagos.screen("MisMediosFragment");
        // The no-methods label is hidden because the user has payment methods.
        assertEquals(View.GONE, medios.findViewById(R.id.lblSinMediosDePago).getVisibility());
        assertEquals("Pagá con tu cuenta de Mercado Pago.", text(medios, R.id.infoMercadoPago));
        // Tapping a method expands its extra panel; tapping another collapses it, so one panel is
        // open at a time.
        click(medios, R.id.link);
        assertEquals(View.VISIBLE, medios.findViewById(R.id.link_extra).getVisibility());
        click(medios, R.id.card);
        assertEquals(View.GONE, medios.findViewById(R.id.link_extra).getVisibility());
        click(medios, R.id.bank_pagos);
        Intent bank = Pagos.started();
        assertEquals(WebActivity.class.getName(), bank.getComponent().getClassName());
        assertTrue(bank.getStringExtra("url").endsWith("/WebComercialCliente/MedioPagoLink/LinkWindow.aspx?DesdeApp=true&TokenUser={0}&ClienteId=0&Accion=MisPagos"));
        assertEquals("Mis pagos", bank.getStringExtra("title"));
        click(medios, R.id.debit_mycards);
        Intent cards = Pagos.started();
        assertEquals(MyCardsActivity.class.getName(), cards.getComponent().getClassName());
        // The debit extra is set for MyCardsActivity when it is opened from the debit entry.
        assertTrue(cards.getBooleanExtra("debit", false));
    }

    /** Once the screen's load has ended, taps a date label and picks the date in its calendar dialog (month from 0); waits for the load it sends. */
    static void pick(Activity a, int label, int year, int month, int day) {
        TestHost.awaitLoaded();
        a.findViewById(label).performClick();
        DatePickerDialog picker = (DatePickerDialog) Pagos.dialog();
        // updateDate sets the picker, and the positive button runs the screen's listener with that
        // date.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Picking a date sends a load, which is waited for before the caller goes on.
        TestHost.awaitLoaded();
    }

    static String text(View root, int id) {
        // Fails when the id is missing or is not a TextView; an EditText is a TextView, so fields
        // can be read too.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, pre-order: root itself comes first, then each child's subtree in child
        // order.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        // null when no view in the tree is of the type.
        return null;
    }
}
