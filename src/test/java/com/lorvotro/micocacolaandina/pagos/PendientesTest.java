/*
 * Covers the pending documents list: which rows may be selected together and how typed amounts and
 * credit notes change the total. It also checks what "next" verifies, the selection kept after
 * coming back, selection by scanned QR, and loads that fail or answer late. open reaches the list,
 * accepts the terms and sets screen and rows. The helpers tap, amount, checked and total drive and
 * read those rows by index in seed order. scan hands a result intent to the main activity as the
 * scanner would, and the last test calls Utils.knapsack directly with worked numbers.
 */
package com.lorvotro.micocacolaandina.pagos;

import static com.lorvotro.micocacolaandina.pagos.Pagos.click;
import static com.lorvotro.micocacolaandina.pagos.PagosHubTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.client.HostedTest;
import com.lorvotro.micocacolaandina.client.TestHost;
import com.lorvotro.micocacolaandina.fragments.pagos.PendientesTabFragment;
import com.lorvotro.micocacolaandina.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/**
 * Pending documents (pablo's seed, in this order): 0 FC 1000, 1 FC 500 (100 paid), 2 NC 200, 3 NC 150 — truck CAM-01
 * delivered 2026-12-01; 4 FC 800 CAM-01 on 2026-12-05; 5 FC 300 CAM-02.
 */
public class PendientesTest extends HostedTest {

    /**
     * Set by open and looked up again whenever the list's view is created anew.
     */
    View screen;
    LinearLayout rows;

    @After
    public void tearDown() {
        Pagos.reset();
    }

    /** Hub -> "Pagar comprobantes"; accepts the payment terms the first visit shows. */
    void open() {
        click(Pagos.hub(), R.id.pagar_button);
        screen = Pagos.screen("PendientesTabFragment");
        rows = screen.findViewById(R.id.pendientes_container);
        TestHost.await(() -> rows.getChildCount() == 6);
        TestHost.awaitLoaded();
        // The first visit shows the terms dialog; its title is checked before it is accepted.
        assertEquals(Pagos.main.getString(R.string.label_terms), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        Pagos.button(DialogInterface.BUTTON_POSITIVE);
        // The backend records the acceptance; the wait is on that record before going on.
        TestHost.await(() -> backend.records("pagosTermsAccepted").size() == 1);
        TestHost.awaitLoaded();
    }

    String total() {
        // The total label sits in the same parent as the "next" button.
        return text((View) screen.findViewById(R.id.next).getParent(), R.id.pendiente_monto_total);
    }

    static String pay(double amount) {
        // Formats the amount as the screen does, the currency format inside the total_to_pay
        // string.
        return Pagos.main.getString(R.string.total_to_pay, NumberFormat.getCurrencyInstance().format(amount));
    }

    void tap(int row) {
        rows.getChildAt(row).performClick();
        // Idling runs the selection handler so totals and enabled states are up to date.
        ShadowLooper.idleMainLooper();
    }

    boolean checked(int row) {
        return ((CheckBox) rows.getChildAt(row).findViewById(R.id.check)).isChecked();
    }

    /** Types an amount in a selected row and presses "done" on the keyboard, which commits it. */
    void amount(int row, String value) {
        EditText e = rows.getChildAt(row).findViewById(R.id.pendiente_monto);
        e.requestFocus();
        e.setText(value);
        e.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pendingListSelectionRulesAndAmounts() {
        open();
        // Row 1 shows 400: its 500 minus the 100 already paid.
        assertEquals(NumberFormat.getCurrencyInstance().format(400.0), text(rows.getChildAt(1), R.id.pendiente_monto_txt));
        assertEquals("0003-00001240", text(rows.getChildAt(2), R.id.pendiente_fc));
        tap(0);
        assertEquals(pay(1000), total());
        // Only documents of the same truck and delivery date stay selectable.
        assertTrue(rows.getChildAt(1).isEnabled());
        // Row 4 is the same truck on another date and row 5 another truck, so both are disabled.
        assertFalse(rows.getChildAt(4).isEnabled());
        assertFalse(rows.getChildAt(5).isEnabled());
        // Tapping a disabled row leaves it unselected.
        tap(5);
        assertFalse(checked(5));
        // An amount above the debt is refused and clamped; a part is kept; zero unselects.
        amount(0, "1500");
        // After the refusal the amount falls back to the debt, so the total is 1000 again.
        assertEquals(Pagos.main.getString(R.string.error_value_grater_than_total), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(pay(1000), total());
        amount(0, "250.50");
        assertEquals(pay(250.5), total());
        tap(2);
        // Worked numbers: 250.5 typed on the invoice minus the 200 credit note gives 50.5.
        assertEquals(pay(50.5), total());
        // Unselecting an invoice drops the credit notes with it.
        tap(0);
        assertFalse(checked(2));
        assertEquals(pay(0), total());
        // With nothing selected, rows of any truck and date can be selected again.
        assertTrue(rows.getChildAt(5).isEnabled());
        tap(1);
        amount(1, "0");
        assertFalse(checked(1));
    }

    @Test
    public void continueChecksAndCreditNoteOffer() {
        open();
        click(screen, R.id.next);
        // "next" with nothing selected is refused.
        assertEquals(Pagos.main.getString(R.string.msg_select_payments), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Pagos.button(DialogInterface.BUTTON_POSITIVE);
        // The credit note alone brings the total to no more than zero, so "next" is refused.
        tap(2);
        click(screen, R.id.next);
        assertEquals(Pagos.main.getString(R.string.error_payment_grater_than_cero), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Pagos.button(DialogInterface.BUTTON_POSITIVE);
        // Unselects the note; with only the invoice selected, "next" offers the credit notes.
        tap(2);
        tap(0);
        click(screen, R.id.next);
        assertEquals(Pagos.main.getString(R.string.tiene_nc), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Pagos.button(DialogInterface.BUTTON_POSITIVE);
        View pay = Pagos.screen("ComoPagarFragment");
        // Both credit notes fit under the invoice: 1000 - 200 - 150.
        assertEquals(pay(650), text(pay, R.id.text_view_total));
        // Listed as the pending list shows them: type, legal number, a credit note's amount negative.
        ViewGroup docs = (ViewGroup) ((ViewGroup) pay.findViewById(R.id.container)).getChildAt(0);
        // The invoice and the two credit notes.
        assertEquals(3, docs.getChildCount());
        assertEquals("NC 0003-00001240", text(docs.getChildAt(1), R.id.editTextDoc));
        assertEquals(NumberFormat.getCurrencyInstance().format(-200.0), text(docs.getChildAt(1), R.id.editTextMonto));
        // The kept list stores the credit note's amount positive; only the screen shows it
        // negative.
        assertEquals(200.0, PendientesTabFragment.selectedDocumentsList.get(1).getMonto(), 0.001);
    }

    @Test
    public void keptSelectionIsShownAfterComingBackFromComoPagar() {
        open();
        tap(0);
        amount(0, "250.50");
        click(screen, R.id.next);
        // Declines the credit-note offer.
        Pagos.button(DialogInterface.BUTTON_NEGATIVE);
        Pagos.screen("ComoPagarFragment");
        // Going back recreates the list's view, so screen and rows are looked up again.
        Pagos.main.onBackPressed();
        screen = Pagos.screen("PendientesTabFragment");
        rows = screen.findViewById(R.id.pendientes_container);
        TestHost.await(() -> rows.getChildCount() == 6);
        assertEquals(pay(250.5), total());
        assertTrue(checked(0));
        assertEquals(NumberFormat.getCurrencyInstance().format(250.5), text(rows.getChildAt(0), R.id.pendiente_monto));
        // An unselected row's amount field shows what remains to pay, here the 400 of row 1.
        assertEquals(NumberFormat.getCurrencyInstance().format(400.0), text(rows.getChildAt(1), R.id.pendiente_monto));
    }

    @Test
    public void scannedInvoiceIsSelectedWhenItIsTheUsersOwn() {
        open();
        // The user's own receiver number, but no pending document with that sale point and number.
        scan("{\"ver\":1,\"nroDocRec\":20301112223,\"ptoVta\":9,\"nroCmp\":1}");
        assertEquals("No se encontraron documentos", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Pagos.button(DialogInterface.BUTTON_NEGATIVE);
        // A receiver number that is not the user's is refused.
        scan("{\"ver\":1,\"nroDocRec\":20999999990,\"ptoVta\":3,\"nroCmp\":1234}");
        assertEquals("Cuit no corresponde con el usuario", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Pagos.button(DialogInterface.BUTTON_NEGATIVE);
        // A code that is not an invoice's finds nothing.
        scan("{\"ver\":1}");
        assertEquals("No se encontraron documentos", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Pagos.button(DialogInterface.BUTTON_NEGATIVE);
        // With CAM-02's invoice selected, CAM-01's is not added.
        tap(5);
        // This scan matches row 0, as the later check shows, but row 5's truck is the one already
        // selected.
        scan("{\"ver\":1,\"nroDocRec\":20301112223,\"ptoVta\":3,\"nroCmp\":1234}");
        assertEquals("No corresponde al camión y la fecha de entrega seleccionados", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Pagos.button(DialogInterface.BUTTON_NEGATIVE);
        // The refused scan leaves the total at row 5's 300.
        assertEquals(pay(300), total());
        tap(5);
        assertFalse(checked(0));
        // With nothing selected, the same scan selects row 0 and the total becomes its 1000.
        scan("{\"ver\":1,\"nroDocRec\":20301112223,\"ptoVta\":3,\"nroCmp\":1234}");
        assertEquals("Comprobante seleccionado", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(checked(0));
        assertEquals(pay(1000), total());
    }

    /** A scan before the list has loaded finds nothing; a list the server refuses is drawn empty, its spinner hidden. */
    @Test
    public void scanBeforeTheListAndAFailedListDoNotCrash() {
        // The user has already accepted the terms, so no terms dialog will show.
        backend.userByName("pablo").addProperty("pagosTerminosAcepto", true);
        backend.failRoute("GET PlataCero/ClienteObtenerDocumentos", 500);
        // The list call is held and will answer with a 500 once released.
        CountDownLatch slow = backend.hold("GET PlataCero/ClienteObtenerDocumentos");
        click(Pagos.hub(), R.id.pagar_button);
        screen = Pagos.screen("PendientesTabFragment");
        rows = screen.findViewById(R.id.pendientes_container);
        // The terms (accepted before) have loaded; the list is still out, its spinner turning.
        TestHost.awaitLoaded();
        scan("{\"ver\":1,\"nroDocRec\":20301112223,\"ptoVta\":3,\"nroCmp\":1234}");
        // Releasing after the scan, so the scan's "not found" comes before the list's failure.
        slow.countDown();
        assertEquals("No se encontraron documentos", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        TestHost.awaitCalls();
        // The failed list is drawn with no rows.
        assertEquals(0, rows.getChildCount());
        assertEquals(View.GONE, screen.findViewById(R.id.spin_kit).getVisibility());
    }

    /** The terms answer after the activity was destroyed (e.g. rotated): no dialog is left, no crash. */
    @Test
    public void termsAnswerAfterTheActivityIsGone() {
        // Holds the terms call; busy shows its loading dialog is up before the activity is
        // destroyed.
        CountDownLatch slow = backend.hold("GET PlataCero/ObtenerTerminosYCondiciones");
        click(Pagos.hub(), R.id.pagar_button);
        Pagos.screen("PendientesTabFragment");
        TestHost.await(TestHost::busy);
        Pagos.destroyWhileLoading(Pagos.controller, slow);
    }

    /** Taps "scan" and hands back what the scanner library returns for an AFIP invoice QR with that data. */
    void scan(String json) {
        click(screen, R.id.btnLeerCodigo);
        Intent scanner = Pagos.started();
        // The intent's action is the one the ZXing scanner answers to.
        assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
        // The JSON is Base64-encoded without line breaks and appended as the p parameter of the QR
        // url.
        String qr = "https://www.afip.gob.ar/fe/qr/?p=" + Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // The result is delivered with RESULT_OK and the url in SCAN_RESULT; idling lets the app's
        // handler run.
        shadowOf(Pagos.main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", qr));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void knapsackPicksCreditNotesLeavingTheLeastAboveZero() {
        ArrayList<Boolean> picked = new ArrayList<>(Arrays.asList(false, false, false, false));
        // Worked numbers: with 1000 to pay and notes of 600, 500 and 450 at indexes 1 to 3, taking
        // 500 and 450 leaves 50, the least above zero, so 50 is returned and picked is filled in
        // place.
        assertEquals(50, Utils.knapsack(0, 1000, new ArrayList<>(Arrays.asList(0d, 600d, 500d, 450d)), picked), 0.001);
        assertEquals(Arrays.asList(false, false, true, true), picked);
        // An exact fit would leave nothing to pay, so the note equal to the rest is left out.
        picked = new ArrayList<>(Arrays.asList(false, false));
        // 700 alone leaves 300, 300 alone leaves 700, and both leave 0, so only the 700 at index 1
        // is picked.
        assertEquals(300, Utils.knapsack(0, 1000, new ArrayList<>(Arrays.asList(300d, 700d)), picked), 0.001);
        assertEquals(Arrays.asList(false, true), picked);
    }
}
