/*
 * Drives the payment step from start to finish. Each test reaches the how-to-pay screen through
 * comoPagar, which opens the hub, accepts the terms dialog, selects rows of the pending list and
 * declines the credit-note offer when it shows. The test then taps one payment method and checks
 * the screens that follow and the records the backend keeps. Wallet payments go through PIN
 * dialogs, including a PIN reset, and link and checkout methods end in a started intent. Card
 * methods are continued by building CreditCardActivity from that started intent, since Robolectric
 * only records starts. Pagos.reset after each test clears the static state a later test would
 * otherwise inherit.
 */
package com.lorvotro.micocacolaandina.pagos;

import static com.lorvotro.micocacolaandina.pagos.Pagos.click;
import static com.lorvotro.micocacolaandina.pagos.PagosHubTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.lorvotro.micocacolaandina.CreditCardActivity;
import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.WebActivity;
import com.lorvotro.micocacolaandina.client.HostedTest;
import com.lorvotro.micocacolaandina.client.TestHost;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Paying the selection from ComoPagarFragment: wallet, bank Link, Mercado Pago, Wabi, saved and new cards. */
public class PagarTest extends HostedTest {

    /**
     * The pending list container from the last comoPagar call; its row indexes follow the seed
     * order of the pending documents, which the other helpers also rely on.
     */
    LinearLayout rows;

    @After
    public void tearDown() {
        // Signs the user out and clears the pending list's reload flag and the help cache, so the
        // next test starts as a new process would.
        Pagos.reset();
    }

    /** Pending list (terms accepted), the given rows selected, "next" without the credit-note offer. */
    View comoPagar(int... selected) {
        // Pagos.hub only returns once the balance is shown, so the pay button already responds
        // when it is clicked.
        click(Pagos.hub(), R.id.pagar_button);
        View screen = Pagos.screen("PendientesTabFragment");
        rows = screen.findViewById(R.id.pendientes_container);
        // Six rows is the whole seed; waiting on the count rather than the screen makes sure every
        // index passed in exists.
        TestHost.await(() -> rows.getChildCount() == 6);
        // The positive button accepts the payment terms the first visit shows; awaitLoaded then
        // waits for what accepting sends.
        Pagos.button(DialogInterface.BUTTON_POSITIVE);
        TestHost.awaitLoaded();
        // A click toggles its row, so passing the same index twice would leave that row
        // unselected.
        for (int row : selected) rows.getChildAt(row).performClick();
        click(screen, R.id.next);
        // The offer only shows when credit notes are left out of the selection; its negative
        // button goes on without them. When no offer shows, the latest dialog is the closed terms
        // dialog, so nothing is pressed.
        if (ShadowAlertDialog.getLatestAlertDialog().isShowing()) Pagos.button(DialogInterface.BUTTON_NEGATIVE);
        return Pagos.screen("ComoPagarFragment");
    }

    /**
     * Sets the text directly, with no key events, so only text-change listeners of the field see
     * it; the cast fails for ids that are not EditText.
     */
    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The amount the stand-in holds as paid on a document. */
    double paid(String docNum) {
        // Looks through the backend's "documents" records for the one whose mDocNum matches and
        // reads its montoPagado.
        for (com.google.gson.JsonElement d : backend.records("documents"))
            if (docNum.equals(((JsonObject) d).get("mDocNum").getAsString())) return ((JsonObject) d).get("montoPagado").getAsDouble();
        // An unknown document number fails the test with that number as the message.
        throw new AssertionError(docNum);
    }

    @Test
    public void walletPaymentWithForgottenPin() {
        // Row 1 is the invoice of 500 with 100 already paid, so 400 remains to be taken from the
        // wallet.
        click(comoPagar(1), R.id.pagar_billetera);
        Dialog confirm = Pagos.dialog();
        // A wrong PIN; the error dialog that follows is closed before the wallet button is tapped
        // again.
        type(confirm.getWindow().getDecorView(), R.id.pin, "1111");
        Pagos.button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("El PIN no es correcto.", shadowOf((AlertDialog) Pagos.dialog()).getMessage().toString());
        Pagos.button(DialogInterface.BUTTON_POSITIVE);
        // The button is looked up again on the current fragment's view, which opens a new PIN
        // dialog.
        click(Pagos.current().getView(), R.id.pagar_billetera);
        Pagos.dialog();
        // The neutral button of the PIN dialog starts the forgotten-PIN flow.
        Pagos.button(DialogInterface.BUTTON_NEUTRAL);
        // Security questions, then the temporary PIN the stand-in mailed, then a new PIN.
        LinearLayout questions = (LinearLayout) PagosHubTest.find(Pagos.dialog().getWindow().getDecorView(), EditText.class).getParent();
        ((EditText) questions.getChildAt(1)).setText("tobi ");
        ((EditText) questions.getChildAt(3)).setText("Rosario");
        // Sending the answers makes the backend record a mail with a temporary code; the wait is
        // on that record, not on the dialog.
        Pagos.button(DialogInterface.BUTTON_POSITIVE);
        TestHost.await(() -> backend.records("mails").size() == 1);
        View newPin = Pagos.dialog().getWindow().getDecorView();
        LinearLayout pinBody = (LinearLayout) newPin.findViewById(R.id.pin_temporal).getParent();
        assertTrue(((android.widget.TextView) pinBody.getChildAt(0)).getText().toString().contains("4 dígitos"));
        // The code is read from the mailed record, so the test does not depend on its value.
        type(newPin, R.id.pin_temporal, ((JsonObject) backend.records("mails").get(0)).get("code").getAsString());
        type(newPin, R.id.pin_nuevo, "1357");
        Pagos.button(DialogInterface.BUTTON_POSITIVE);
        // The toast confirms the change, after which the PIN dialog shows again for the payment
        // itself.
        TestHost.await(() -> "Tu PIN fue cambiado.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        type(Pagos.dialog().getWindow().getDecorView(), R.id.pin, "1357");
        Pagos.button(DialogInterface.BUTTON_POSITIVE);
        Dialog done = Pagos.dialog();
        assertEquals(Pagos.main.getString(R.string.pago_realizado), shadowOf((AlertDialog) done).getTitle().toString());
        // The receipt names the paid document by type and legal number.
        assertEquals("FC 0003-00001235", text(done.getWindow().getDecorView(), R.id.editTextDoc));
        Pagos.button(DialogInterface.BUTTON_POSITIVE);
        // Back on the pending list, reloaded without the paid invoice.
        LinearLayout reloaded = Pagos.screen("PendientesTabFragment").findViewById(R.id.pendientes_container);
        // Five rows: the reloaded list no longer has the paid invoice.
        TestHost.await(() -> reloaded.getChildCount() == 5);
        // Worked numbers: 100 paid before plus 400 now gives montoPagado 500, and the wallet falls
        // from 5000 to 4600.
        assertEquals(500.0, paid("9000000102"), 0.001);
        assertEquals(4600.0, ((JsonObject) backend.records("wallets").get(0)).get("saldo").getAsDouble(), 0.001);
    }

    @Test
    public void linkMercadoPagoAndWabiOpenTheirPages() {
        // Row 0 alone: the invoice of 1000 that later reads back as document 9000000101.
        View pay = comoPagar(0);
        click(pay, R.id.pagar_link);
        // The bank link opens inside the app in WebActivity, and its url's query carries the
        // selected documents and amounts; it is compared in its encoded form.
        Intent link = Pagos.started();
        assertEquals(WebActivity.class.getName(), link.getComponent().getClassName());
        assertTrue(link.getStringExtra("url"), link.getStringExtra("url").contains("Accion=Pago&Documentos=%5B%7B%22MontoTotalAPagar%22%3A%221000.0%22%2C%22DocNum%22%3A%229000000101%22%7D%5D"));
        click(pay, R.id.pagar_mercado_pago);
        Intent mp = Pagos.started();
        // The checkout opens outside the app as a view intent on the backend's checkout page, with
        // a preference id in the query.
        assertEquals(Intent.ACTION_VIEW, mp.getAction());
        assertTrue(mp.getDataString().startsWith(backend.baseUrl() + "/Checkout/MercadoPago.aspx?pref="));
        // The same amount again today asks first.
        click(pay, R.id.pagar_wabi);
        // A second checkout for the same amount on the same day asks first; confirming goes on to
        // the checkout page.
        assertTrue(shadowOf((AlertDialog) Pagos.dialog()).getMessage().toString().startsWith("Ya iniciaste hoy un pago"));
        Pagos.button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Pagos.started().getDataString().startsWith(backend.baseUrl() + "/Checkout/Wabi.aspx?pref="));
        assertEquals(2, backend.records("checkouts").size());
    }

    @Test
    public void savedCreditCardPaymentShowsInHistory() {
        click(comoPagar(0), R.id.pagar_credito);
        Intent intent = Pagos.started();
        assertEquals(1000.0, intent.getDoubleExtra("total", 0), 0.001);
        // The card screen is built by hand from the started intent, since Robolectric only records
        // the start.
        CreditCardActivity card = Robolectric.buildActivity(CreditCardActivity.class, intent).setup().get();
        RadioGroup saved = card.findViewById(R.id.radio_group_tarjetas);
        // The Amex card is left out: pablo may not pay with Amex.
        TestHost.await(() -> saved.getChildCount() == 1);
        // Waiting for loads to end after the saved card shows keeps the pay button from being
        // pressed while a call is still out.
        TestHost.awaitLoaded();
        type(card.getWindow().getDecorView(), R.id.edit_text_cvv_existente, "123");
        card.findViewById(R.id.btn_pagar_existente).performClick();
        TestHost.await(card::isFinishing);
        assertEquals(1, shadowOf(card).getResultCode());
        // The card screen's result code and data are handed to the main activity with the original
        // intent, which Robolectric does not do by itself; idling the looper lets the receipt
        // dialog appear.
        shadowOf(Pagos.main).receiveResult(intent, 1, shadowOf(card).getResultIntent());
        ShadowLooper.idleMainLooper();
        View done = Pagos.dialog().getWindow().getDecorView();
        // The same 9003 shows up again in the history row's reference below.
        assertEquals("9003", text(done, R.id.editTextCliente));
        Pagos.button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1000.0, paid("9000000101"), 0.001);
        // Back to the hub, then the history lists the card payment.
        Pagos.screen("PendientesTabFragment");
        Pagos.main.onBackPressed();
        click(Pagos.screen("PagosFragment"), R.id.historial_button);
        LinearLayout history = Pagos.screen("HistorialTabFragment").findViewById(R.id.historial_container);
        // Three rows: the two the seed history holds plus this payment, which is listed last.
        TestHost.await(() -> history.getChildCount() == 3);
        assertEquals("Visa", text(history.getChildAt(2), R.id.metodo_pago));
        assertEquals("PRS-9003", text(history.getChildAt(2), R.id.comprobante));
    }

    @Test
    public void newDebitCardPaysWithTheBrandChosen() {
        // Debit payments go through the same card screen as credit.
        click(comoPagar(0), R.id.pagar_debito);
        CreditCardActivity card = Robolectric.buildActivity(CreditCardActivity.class, Pagos.started()).setup().get();
        TestHost.await(() -> ((RadioGroup) card.findViewById(R.id.radio_group_tarjetas)).getChildCount() == 1);
        TestHost.awaitLoaded();
        // Switches the card screen from the saved card to the new-card form.
        card.findViewById(R.id.text_view_tarjeta_nueva).performClick();
        // Allowed debit brands: Visa, Mastercard and Cabal (not Maestro); the second one is Mastercard.
        ((Spinner) card.findViewById(R.id.spinner_cards_type)).setSelection(2);
        View form = card.getWindow().getDecorView();
        type(form, R.id.card_holder, "PABLO RUIZ");
        type(form, R.id.edit_text_card1, "5555");
        type(form, R.id.edit_text_card2, "5555");
        type(form, R.id.edit_text_card3, "5555");
        type(form, R.id.edit_text_card4, "4444");
        // type casts to EditText, so these two ids are text fields on this form.
        type(form, R.id.spinner_month, "12");
        type(form, R.id.spinner_year, "30");
        type(form, R.id.edit_text_doc_num, "30111222");
        type(form, R.id.edit_text_cvv_new, "321");
        card.findViewById(R.id.btn_pagar_nueva).performClick();
        TestHost.await(card::isFinishing);
        // The new payment is expected as the third record in cardPayments.
        JsonObject payment = (JsonObject) backend.records("cardPayments").get(2);
        assertEquals("105", payment.get("MetodoPagoIdPrisma").getAsString());
        // The brand stored with the payment is the string of the entry chosen in the spinner.
        assertEquals(card.getString(R.string.debit_card_mastercard), payment.get("MarcaTarjeta").getAsString());
    }

    @Test
    public void documentNotPayableByCardBlocksTheCardForms() {
        // Row 5 alone is selected; the card screen then refuses the selection and hides both the
        // new-card form and the saved-card part.
        click(comoPagar(5), R.id.pagar_credito);
        CreditCardActivity card = Robolectric.buildActivity(CreditCardActivity.class, Pagos.started()).setup().get();
        // The warning is filled in only after the card screen's load, so the test waits for it to
        // be non-empty.
        TestHost.await(() -> text(card.getWindow().getDecorView(), R.id.text_view_warn).length() > 0);
        assertEquals("Alguno de los documentos seleccionados no se puede pagar con tarjeta.", text(card.getWindow().getDecorView(), R.id.text_view_warn));
        assertEquals(View.GONE, card.findViewById(R.id.layout_tarjeta_nueva).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.text_view_tarjeta_existente).getVisibility());
        assertNotNull(card);
    }
}
