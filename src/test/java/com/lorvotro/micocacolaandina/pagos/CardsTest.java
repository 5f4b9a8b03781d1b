/*
 * Robolectric tests of the card screens reached from the payments hub. fromMedios walks the hub's
 * Mis medios de pago screen through the Pagos helpers and returns the intent that was started.
 * Each test hands that intent to Robolectric.buildActivity to build CardMovementsActivity or
 * MyCardsActivity, and the debit variant is a copy of it with the debit extra set to true. Dialog
 * messages are read through message() and dismissed through Pagos.button. The last test checks
 * CardType's brand detection on its own.
 */
package com.lorvotro.micocacolaandina.pagos;

import static com.lorvotro.micocacolaandina.pagos.Pagos.click;
import static com.lorvotro.micocacolaandina.pagos.PagarTest.type;
import static com.lorvotro.micocacolaandina.pagos.PagosHubTest.pick;
import static com.lorvotro.micocacolaandina.pagos.PagosHubTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.lorvotro.micocacolaandina.CardMovementsActivity;
import com.lorvotro.micocacolaandina.MyCardsActivity;
import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.client.HostedTest;
import com.lorvotro.micocacolaandina.client.TestHost;
import com.lorvotro.micocacolaandina.utils.CardType;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Card screens reached from "Mis medios de pago": card payments between dates, saved cards, adding a card. */
public class CardsTest extends HostedTest {

    /**
     * Runs Pagos.reset after every test, whether it passed or failed.
     */
    @After
    public void tearDown() {
        Pagos.reset();
    }

    /** Hub -> "Mis medios de pago" -> the row's panel -> the entry; the intent it starts. */
    static Intent fromMedios(int row, int entry) {
        // The clicks must come in this order: the row opens its panel before its entry can be
        // clicked, and the entry's start is what Pagos.started returns.
        click(Pagos.hub(), R.id.medios_button);
        View medios = Pagos.screen("MisMediosFragment");
        click(medios, row);
        click(medios, entry);
        return Pagos.started();
    }

    static String message() {
        // The dialog Pagos.dialog returns must be a platform AlertDialog for this cast to hold.
        return shadowOf((AlertDialog) Pagos.dialog()).getMessage().toString();
    }

    @Test
    public void cardPaymentsBetweenTwoDates() {
        Intent credit = fromMedios(R.id.card, R.id.card_movs);
        // The same flow runs for credit and then for debit; the backend holds one movement in the
        // range for each, 9001 for credit and 9002 for debit.
        for (Intent intent : new Intent[]{credit, new Intent(credit).putExtra("debit", true)}) {
            CardMovementsActivity movements = Robolectric.buildActivity(CardMovementsActivity.class, intent).setup().get();
            LinearLayout rows = movements.findViewById(R.id.historial_container);
            // The end date is picked before the start date, and the single row is awaited only
            // after both are set.
            pick(movements, R.id.text_view_hasta, 2026, 10, 30);
            pick(movements, R.id.text_view_desde, 2026, 10, 1);
            TestHost.await(() -> rows.getChildCount() == 1);
            assertEquals(intent.getBooleanExtra("debit", false) ? "9002" : "9001", text(rows.getChildAt(0), R.id.mov_id));
        }
    }

    @Test
    public void savedCardsListedAndDeleted() {
        Intent intent = fromMedios(R.id.card, R.id.credit_mycards);
        MyCardsActivity cards = Robolectric.buildActivity(MyCardsActivity.class, intent).setup().get();
        LinearLayout rows = cards.findViewById(R.id.mistarjeta_container);
        // The Amex card stays hidden without PermitirAmex.
        TestHost.await(() -> rows.getChildCount() == 1);
        assertEquals("XXXX-XXXX-XXXX-4242", text(rows.getChildAt(0), R.id.number_card));
        // Deleting asks to confirm with the card's last four digits; confirming shows the success
        // message, and dismissing it empties the list.
        rows.getChildAt(0).findViewById(R.id.borrarTarjeta).performClick();
        assertEquals(cards.getString(R.string.sure_remove_card, "4242"), message());
        Pagos.button(DialogInterface.BUTTON_POSITIVE);
        TestHost.await(() -> cards.getString(R.string.tarjeta_eliminada_exito).equals(message()));
        Pagos.button(DialogInterface.BUTTON_NEGATIVE);
        TestHost.await(() -> rows.getChildCount() == 0);
        // The backend held three cards before the delete, as the next test's count of 3 also
        // shows, so two remain.
        assertEquals(2, backend.records("cards").size());
        // A separate activity built from a copy of the intent with debit true lists only the debit
        // card ending in 1111.
        MyCardsActivity debit = Robolectric.buildActivity(MyCardsActivity.class, new Intent(intent).putExtra("debit", true)).setup().get();
        LinearLayout debitRows = debit.findViewById(R.id.mistarjeta_container);
        TestHost.await(() -> debitRows.getChildCount() == 1);
        assertEquals("XXXX-XXXX-XXXX-1111", text(debitRows.getChildAt(0), R.id.number_card));
    }

    @Test
    public void newCardChecksThenRegistersTheBrandChosen() {
        MyCardsActivity cards = Robolectric.buildActivity(MyCardsActivity.class, fromMedios(R.id.card, R.id.credit_mycards)).setup().get();
        LinearLayout rows = cards.findViewById(R.id.mistarjeta_container);
        TestHost.await(() -> rows.getChildCount() == 1);
        cards.findViewById(R.id.text_view_tarjeta_nueva).performClick();
        View form = cards.findViewById(R.id.layout_tarjeta_nueva);
        assertEquals(View.VISIBLE, form.getVisibility());
        // Submitting with no brand chosen is refused with select_card_please before any field is
        // checked.
        cards.findViewById(R.id.btn_pagar_nueva).performClick();
        assertEquals(cards.getString(R.string.select_card_please), message());
        Pagos.button(DialogInterface.BUTTON_NEGATIVE);
        // Allowed credit brands: Visa, Cabal, Naranja (not Mastercard, not Amex); the second one is Cabal.
        ((Spinner) cards.findViewById(R.id.spinner_cards_type)).setSelection(2);
        type(form, R.id.card_holder, "PABLO RUIZ");
        type(form, R.id.edit_text_card1, "6042");
        // Only the first block of the number is filled, so the number is rejected.
        submit(cards, cards.getString(R.string.card_nr_invalid));
        type(form, R.id.edit_text_card2, "0000");
        type(form, R.id.edit_text_card3, "0000");
        type(form, R.id.edit_text_card4, "0001");
        // The brand icon follows the typed digits; 6042 0000 0000 0001 gives the Cabal drawable.
        assertEquals(R.drawable.bt_ic_cabal, shadowOf(((ImageView) form.findViewById(R.id.image_view_card_type)).getDrawable()).getCreatedFromResId());
        type(form, R.id.spinner_month, "12");
        type(form, R.id.spinner_year, "");
        // An empty year gives the missing-date error, and focus moves to the year field.
        submit(cards, cards.getString(R.string.need_card_date));
        assertTrue(form.findViewById(R.id.spinner_year).hasFocus());
        type(form, R.id.spinner_year, "30");
        type(form, R.id.spinner_month, "13");
        type(form, R.id.edit_text_doc_num, "30111222");
        type(form, R.id.edit_text_cvv_new, "321");
        // Month 13 is out of range, so the month error comes even with every other field valid,
        // and nothing is sent: the backend still holds three cards.
        submit(cards, cards.getString(R.string.need_card_month));
        assertEquals(3, backend.records("cards").size());
        // January is a valid month.
        type(form, R.id.spinner_month, "01");
        // With month 01 the card is sent, and a second row is awaited once the success dialog is
        // dismissed.
        cards.findViewById(R.id.btn_pagar_nueva).performClick();
        TestHost.await(() -> cards.getString(R.string.tarjeta_agregada_exito).equals(message()));
        Pagos.button(DialogInterface.BUTTON_NEGATIVE);
        TestHost.await(() -> rows.getChildCount() == 2);
        // The new record is the fourth, at index 3. Its BIN is the first six digits, 604200, of
        // 6042000000000001, and the Prisma id 63 and the name Cabal must match the brand chosen in
        // the spinner.
        JsonObject added = (JsonObject) backend.records("cards").get(3);
        assertEquals(63, added.get("MetodoPagoIdPrisma").getAsInt());
        assertEquals("Cabal", added.get("MarcaTarjeta").getAsString());
        assertEquals("604200", added.get("BIN").getAsString());
    }

    /** Taps "add" and expects that error, with nothing sent. */
    static void submit(MyCardsActivity cards, String error) {
        // Idles so the dialog the click raises is showing before its message is read; the negative
        // button then closes it so the next submit starts with no dialog open.
        cards.findViewById(R.id.btn_pagar_nueva).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(error, message());
        Pagos.button(DialogInterface.BUTTON_NEGATIVE);
    }

    @Test
    public void brandDetectedFromTheWholeNumber() {
        // Each number is a full card number of its brand, typed as digits only; the Amex and
        // Maestro ones here have 15 digits.
        assertEquals(CardType.VISA, CardType.getCardType("4507990000004905"));
        assertEquals(CardType.MASTERCARD, CardType.getCardType("5555555555554444"));
        assertEquals(CardType.CABAL, CardType.getCardType("5896570000000008"));
        assertEquals(CardType.NARANJA, CardType.getCardType("5895620000000002"));
        assertEquals(CardType.AMEX, CardType.getCardType("371449635398431"));
        assertEquals(CardType.MAESTRO, CardType.getCardType("501800000000000"));
        // The same Visa number with spaces is not recognised, so getCardType returns null.
        assertNull(CardType.getCardType("4507 9900 0000 4905"));
        // Four digits are not enough for getCardTypeDrawable to pick a brand, so it returns the
        // unknown icon.
        assertEquals(R.drawable.bt_ic_unknown, CardType.getCardTypeDrawable("4507"));
    }
}
