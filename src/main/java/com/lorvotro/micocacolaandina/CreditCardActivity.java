/*
 * Collects a credit or debit card to pay a set of customer documents, gets a one-time payment
 * token from the Decidir SDK and submits the payment to the backend. onCreate builds the screen
 * from the "debit", "total" and "items" intent extras. Once the session token is refreshed,
 * tokenDidRefresh starts two requests at the same time: the saved-card list and the check of
 * whether card payment is admitted for the items. checkProgressDialog closes the wait dialog only
 * after both have answered. The user pays with a saved card (pagarExistentCardDecidir) or a new
 * card (pagarNewCardDecidir); each validates its input, gets a token and hands it to pagar, which
 * returns the payment id to the caller or shows the error through showError.
 */
package com.lorvotro.micocacolaandina;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;

import com.android.decidir.sdk.dto.CardHolderIdentification;
import com.android.decidir.sdk.dto.DecidirResponse;
import com.android.decidir.sdk.dto.IdentificationType;
import com.android.decidir.sdk.dto.PaymentToken;
import com.android.decidir.sdk.dto.PaymentTokenResponse;
import com.android.decidir.sdk.dto.PaymentTokenWithCardToken;
import com.android.decidir.sdk.exceptions.DecidirException;
import com.android.decidir.sdk.services.DecidirCallback;
import com.google.gson.Gson;
import com.lorvotro.micocacolaandina.client.ApiClientService;
import com.lorvotro.micocacolaandina.client.ClientService;
import com.lorvotro.micocacolaandina.domain.PagoDocumentoClienteWrapper;
import com.lorvotro.micocacolaandina.domain.prisma.EsTarjetaAdmitida;
import com.lorvotro.micocacolaandina.domain.prisma.EsTarjetaAdmitidaResponse;
import com.lorvotro.micocacolaandina.domain.prisma.ExistentCard;
import com.lorvotro.micocacolaandina.domain.prisma.ExistentCardsResponse;
import com.lorvotro.micocacolaandina.domain.prisma.PagoCardWrapper;
import com.lorvotro.micocacolaandina.domain.prisma.RealizarPagoCardResponse;
import com.lorvotro.micocacolaandina.utils.CardType;
import com.lorvotro.micocacolaandina.utils.UserUtils;
import com.lorvotro.micocacolaandina.utils.Utils;
import com.lorvotro.micocacolaandina.views.SwipeDetector;
import com.lorvotro.micocacolaandina.views.adapters.TitledImageAdapter;
import com.lorvotro.micocacolaandina.views.animations.Flip3dAnimation;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen state lives in fields that both the UI listeners and the asynchronous callbacks read and
 * write: the showing* flags, bloquearPago, the loaded card lists and the parallel brand arrays.
 * All callbacks are expected to run on the main thread because they touch views directly.
 */
public class CreditCardActivity extends AppCompatActivity {

    /**
     * Passed as the fraud-detection flag to both Decidir token calls, with TIMEOUT_FRAUDE as the
     * matching timeout argument.
     */
    static final Boolean DETECCION_FRAUDE = false;

    static final boolean SHOW_DEBUG_ITEMS = false;

    static final int TIMEOUT_FRAUDE = 30;

    /**
     * Base id for the generated saved-card radio buttons. The button for list index k gets
     * FIRST_RADIO_BUTTON_ID + k, so subtracting this constant from the checked id gives back the
     * index into existentCardsDataList.
     */
    static final int FIRST_RADIO_BUTTON_ID = 10000000;

    /**
     * Child positions inside cardAnimator: the front layout must be child 0 and the back child 1
     * for flipCard to show the right face.
     */
    static final int CARD_FRONT_INDEX = 0;
    static final int CARD_BACK_INDEX = 1;



    View main;
    ViewAnimator cardAnimator;
    View layoutTarjetaExistente;
    Spinner spinnerExistentCards;
    RadioGroup radioGroupExistentCards;
    Spinner spinnerCardsType;
    ProgressDialog initialDialog;
    /**
     * Completion flags of the two initial requests. Each request resets its own flag before
     * enqueueing and sets it on every path, including the enqueue exception, so
     * checkProgressDialog can tell when both have answered.
     */
    boolean isExistentCardsDone;
    boolean isTarjetaAdmitidaDone;
    /**
     * Read once from the "debit" extra. It chooses the title, the brand arrays, the saved-card
     * endpoint and the flag sent in the admission check.
     */
    boolean isDebit;

    View layoutTarjetaNueva;
    EditText editTextName;
    EditText editTextCard1;
    EditText editTextCard2;
    EditText editTextCard3;
    EditText editTextCard4;
    EditText editTextNewCVV;
    EditText editTextMonth;
    EditText editTextYear;
    EditText editTextDocNum;
    ImageView imageViewCardType;
    Spinner spinnerMonth;
    Spinner spinnerYear;
    Spinner spinnerDocType;
    ArrayAdapter<String> docTypeArrayAdapter;
    /**
     * Saved cards from the last OK response, with Amex credit entries possibly removed. It stays
     * null until then, and toggleExistingCard treats null like an empty list. Its order is the
     * order of the radio buttons.
     */
    List<ExistentCard> existentCardsDataList;
    EditText editTextExistentCVV;


    /** Flag que indica si se está mostrando al usuario la tarjeta de crédito existente o nueva. */
    boolean showingExistingCards;
    /**
     * toggleExistingCard and toggleNewCard keep these two flags from both being true: turning one
     * section on clears the other flag.
     */
    boolean showingNewCard;

    /** Flag que indica si se está mostrando la pare trasera de la tarjeta. */
    boolean showingBackCard;

    /** Indica si el método de pago actual no está permitido para los items que se quieren pagar. */
    boolean bloquearPago;

    /** Items que se están pagando. */
    List<PagoDocumentoClienteWrapper> itemsToPay;

    /** Cards type. */

    Integer[] creditCard = {
            R.string.select_card,
            R.string.credit_card_visa,
            R.string.credit_card_mastercard,
            R.string.credit_card_cabal,
            R.string.credit_card_naranja,
            R.string.credit_card_amex,
    };

    /**
     * The four credit arrays (names, permission keys, payment method ids, icons) are parallel.
     * Position i of each describes the same brand, and onCreate and pagarNewCardDecidir index them
     * with the same value, so an entry must be added or removed in all four at once. Position 0 is
     * the "select" placeholder row.
     */
    String[] creditCardPerm = {
            "!",
            "PermitirVisaCredito",
            "PermitirMastercardCredito",
            "PermitirCabalCredito",
            "PermitirNaranjaCredito",
            "PermitirAmex",
    };

    /**
     * The value at the chosen brand's position is sent as prismaMetodoPagoId in pagar for a new
     * card. The same values are the keys of cardToDrawableMap.
     */
    int[] creditCardMetodoPago = {
            0,
            1,
            104,
            63,
            24,
            111
    };

    Integer[] imgCreditCard = {
            R.drawable.bt_ic_unknown,
            R.drawable.ic_visa,
            R.drawable.ic_debito_mastercard,
            R.drawable.ic_cabal,
            R.drawable.ic_naranja,
            R.drawable.bt_ic_amex,
    };

    /**
     * Debit counterparts of the credit arrays, with the same parallel layout and the placeholder
     * at position 0; isDebit chooses which set the screen uses.
     */
    Integer[] debitCard = {
            R.string.select_card,
            R.string.debit_card_visa,
            R.string.debit_card_maestro,
            R.string.debit_card_mastercard,
            R.string.debit_card_cabal
    };
    String[] debitCardPerm = {
            "!",
            "PermitirVisaDebito",
            "PermitirMaestroDebito",
            "PermitirMastercardDebito",
            "PermitirCabalDebito"
    };
    int[] debitCardMetodoPago = {
            0,
            31,
            106,
            105,
            108
    };
    Integer[] imgDebitCard = {
            R.drawable.bt_ic_unknown,
            R.drawable.ic_debito_visa,
            R.drawable.ic_debito_maestro,
            R.drawable.ic_debito_mastercard,
            R.drawable.ic_debito_cabal
    };

    /** Mapa auxiliar para obtener el resource id del icono de una tarjeta dado su método de pago.*/
    Map<Integer, Integer> cardToDrawableMap;

    /** Filtro de marca enviado al servicio de tarjetas existentes. */
    String cardBrandFilter = "";

    /**
     * Display labels for the saved cards: position 0 holds the "Seleccionar" placeholder and
     * position k+1 the masked number of existentCardsDataList[k].
     */
    ArrayList<String> existentCardsList = new ArrayList<>();

    /** Index into the brand arrays of each spinner position (the spinner holds only the allowed brands). */
    ArrayList<Integer> cardsIndex = new ArrayList<>();

    public CreditCardActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_credit_card);

        // Keys are payment method ids as returned for saved cards. showExistentCards puts the
        // mapped icon on each radio button, and an id missing from the map simply gets no icon.
        cardToDrawableMap = new HashMap<>();
        cardToDrawableMap.put(106, R.drawable.ic_debito_maestro);
        cardToDrawableMap.put(105, R.drawable.ic_debito_mastercard);
        cardToDrawableMap.put(31, R.drawable.ic_debito_visa);
        cardToDrawableMap.put(108, R.drawable.ic_debito_cabal);

        cardToDrawableMap.put(1, R.drawable.ic_visa);
        cardToDrawableMap.put(104, R.drawable.ic_debito_mastercard);
        cardToDrawableMap.put(63, R.drawable.ic_cabal);
        cardToDrawableMap.put(24, R.drawable.bt_ic_naranja);
        cardToDrawableMap.put(111, R.drawable.bt_ic_amex);

        isDebit = getIntent().getBooleanExtra("debit", false);
        setTitle(getString(isDebit ? R.string.pay_debit : R.string.pay_credit));

        main = findViewById(R.id.content);
        main.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Cierro el soft keyboard.
                    Utils.hideSoftKeyboard(CreditCardActivity.this, false);
                }
            }
        });

        // In credit mode the installments row is hidden from the start. checkTarjetaAdmitida can
        // also hide it later when the payment method is refused.
        if (!isDebit) {
            // Ocultar opción número de cuotas.
            main.findViewById(R.id.cuotas).setVisibility(View.GONE);
        }
        // The total comes from the "total" extra, 0 if absent, and is formatted with the device
        // locale's currency format. It is only displayed; the payment request does not send it.
        NumberFormat nf = NumberFormat.getCurrencyInstance();
        double total = getIntent().getDoubleExtra("total", 0);

        TextView tv = (TextView)findViewById(R.id.text_view_total);
        tv.setText("Total a Pagar: " + nf.format(total));

        String itemsPagados = getIntent().getStringExtra("items");

        Gson gson = new Gson();
        // The "items" extra holds a JSON array of the documents being paid. When the extra is
        // absent Gson returns null and an empty list is used instead, so checkTarjetaAdmitida and
        // pagar then send no documents.
        PagoDocumentoClienteWrapper[] array = gson.fromJson(itemsPagados, PagoDocumentoClienteWrapper[].class);
        // Items que se están pagando.
        itemsToPay = array == null ? new ArrayList<>() : Arrays.asList(array);

        cardAnimator = (ViewAnimator)findViewById(R.id.card_animator);

        // Right-to-left on the front and left-to-right on the back both call flipCard. Each
        // detector sits on its own face, so a swipe only turns the card toward the other face.
        new SwipeDetector(cardAnimator.findViewById(R.id.layout_front)).setOnSwipeListener(new SwipeDetector.SwipeEventListener() {
            @Override
            public void onSwipe(View v, SwipeDetector.SwipeType swipeType) {
                if (swipeType == SwipeDetector.SwipeType.RIGHT_TO_LEFT) {
                    flipCard();
                }
            }
        });
        new SwipeDetector(cardAnimator.findViewById(R.id.layout_back)).setOnSwipeListener(new SwipeDetector.SwipeEventListener() {
            @Override
            public void onSwipe(View v, SwipeDetector.SwipeType swipeType) {
                if (swipeType == SwipeDetector.SwipeType.LEFT_TO_RIGHT) {
                    flipCard();
                }
            }
        });

        // Tarjeta Existente

        layoutTarjetaExistente = main.findViewById(R.id.layout_tarjeta_existente);
        spinnerExistentCards = (Spinner) main.findViewById(R.id.spinner_tarjetas);
        radioGroupExistentCards = (RadioGroup) main.findViewById(R.id.radio_group_tarjetas);
        spinnerCardsType = (Spinner) main.findViewById(R.id.spinner_cards_type);
        editTextExistentCVV = (EditText) main.findViewById(R.id.edit_text_cvv_existente);
        // Focus moves on after 4 characters; checkExistingCard accepts a CVV of 3 or 4 characters.
        EditTextWatcher etwExistentCVV = new EditTextWatcher(editTextExistentCVV, 4);
        editTextExistentCVV.addTextChangedListener(etwExistentCVV);
        layoutTarjetaExistente.findViewById(R.id.btn_pagar_existente).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagarExistentCardDecidir();
            }
        });

        // All three lookups follow isDebit so the names, icons and permission keys come from one
        // consistent set.
        Integer [] creditCardNames = (isDebit ? debitCard : creditCard);
        Integer [] imgCreditNames = (isDebit ? imgDebitCard : imgCreditCard);
        String[] listCreditCardPerm = (isDebit ? debitCardPerm : creditCardPerm);

        ArrayList<String> cardsNames = new ArrayList<>(creditCardNames.length);
        ArrayList<Integer> cardsImages = new ArrayList<>(imgCreditNames.length);

        // Agregar solo las tarjetas de crédito a las que tiene permiso.

        for (int i = 0; i < creditCardNames.length; i++) {
            // Brands whose permission key is off are left out, and cardsIndex records the array
            // position of each kept entry. Example in credit mode, with every key enabled except
            // PermitirMastercardCredito: rows select, Visa, Cabal, Naranja, Amex and cardsIndex
            // [0, 1, 3, 4, 5], so spinner position 2 maps to index 3, Cabal.
            if (UserUtils.getInstance().isPermissionEnabled(listCreditCardPerm[i])) {
                cardsNames.add(getString(creditCardNames[i]));
                cardsImages.add(imgCreditNames[i]);
                cardsIndex.add(i);
            }
        }

        TitledImageAdapter adapter1 = new TitledImageAdapter(this, R.layout.spinner_card_selected_item, cardsNames, cardsImages);
        // The first adapter row is treated as the placeholder. checkNewCard refuses position 0, so
        // a brand has to be picked before paying with a new card.
        adapter1.setFirstDisabled(Color.BLACK, Color.GRAY);
        spinnerCardsType.setAdapter(adapter1);

        // Tarjeta nueva.

        layoutTarjetaNueva = findViewById(R.id.layout_tarjeta_nueva);
        editTextName = (EditText)layoutTarjetaNueva.findViewById(R.id.card_holder);

        editTextCard1 = (EditText)layoutTarjetaNueva.findViewById(R.id.edit_text_card1);
        editTextCard2 = (EditText)layoutTarjetaNueva.findViewById(R.id.edit_text_card2);
        editTextCard3 = (EditText)layoutTarjetaNueva.findViewById(R.id.edit_text_card3);
        editTextCard4 = (EditText)layoutTarjetaNueva.findViewById(R.id.edit_text_card4);
        editTextNewCVV = (EditText) layoutTarjetaNueva.findViewById(R.id.edit_text_cvv_new);
        editTextMonth = (EditText)layoutTarjetaNueva.findViewById(R.id.spinner_month);
        editTextYear = (EditText)layoutTarjetaNueva.findViewById(R.id.spinner_year);
        imageViewCardType = (ImageView)layoutTarjetaNueva.findViewById(R.id.image_view_card_type);

        layoutTarjetaNueva.findViewById(R.id.flip_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipCard();
            }
        });

        // Chequea el largo de la ingrecion para cada edit text a medida que se van tipeando.

        EditTextWatcher etwMonth = new EditTextWatcher(editTextMonth, 2);
        editTextMonth = (EditText)layoutTarjetaNueva.findViewById(R.id.spinner_month);
        editTextMonth.addTextChangedListener(etwMonth);

        EditTextWatcher etwYear = new EditTextWatcher(editTextYear, 2);
        editTextYear = (EditText)layoutTarjetaNueva.findViewById(R.id.spinner_year);
        editTextYear.addTextChangedListener(etwYear);

        spinnerDocType = (Spinner) layoutTarjetaNueva.findViewById(R.id.spinner_doc_type);
        editTextDocNum = (EditText)layoutTarjetaNueva.findViewById(R.id.edit_text_doc_num);

        // The four number fields have limits 4, 4, 4 and 6, so the joined number can reach 18
        // characters, the upper bound checkNewCard accepts.
        EditTextWatcher etwC1 = new EditTextWatcher(editTextCard1, 4);
        editTextCard1.addTextChangedListener(etwC1);

        EditTextWatcher etwC2 = new EditTextWatcher(editTextCard2, 4);
        editTextCard2.addTextChangedListener(etwC2);

        EditTextWatcher etw = new EditTextWatcher(editTextCard3, 4);
        editTextCard3.addTextChangedListener(etw);
        // El último campo admite hasta 6 dígitos.
        EditTextWatcher etw1 = new EditTextWatcher(editTextCard4, 6);
        editTextCard4.addTextChangedListener(etw1);

        EditTextWatcher etwCVV = new EditTextWatcher(editTextNewCVV, 4);
        editTextNewCVV.addTextChangedListener(etwCVV);

        // Only DNI is offered. pagarNewCardDecidir converts the selected text with
        // IdentificationType.forValue, so any value added here must be one that method recognises.
        List<String> docTypes = new ArrayList<>();
        // Siempre colocar por defecto dni.
        docTypes.add("DNI");

        docTypeArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, docTypes);
        docTypeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDocType.setAdapter(docTypeArrayAdapter);
        spinnerDocType.setSelection(0);

        // The header clicks only act when their section is hidden, so tapping an already open
        // header never closes it.
        findViewById(R.id.text_view_tarjeta_existente).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!showingExistingCards) toggleExistingCard();
            }
        });

        findViewById(R.id.text_view_tarjeta_nueva).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!showingNewCard) toggleNewCard();
            }
        });

        // Both info icons open the same explanation dialog.
        findViewById(R.id.existing_card_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info();
            }
        });
        findViewById(R.id.new_card_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info();
            }
        });
        findViewById(R.id.btn_pagar_existente).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagarExistentCardDecidir();
            }
        });
        findViewById(R.id.btn_pagar_nueva).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagarNewCardDecidir();
            }
        });

        // The initial requests wait for the session token refresh so they carry the current token.
        // tokenDidRefresh runs from the refresh callback.
        UserUtils.getInstance().refreshToken(new Runnable() {
            @Override
            public void run() {
                tokenDidRefresh();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item selection flips the card and is reported as handled.
        flipCard();
        return true;
    }

    /**
     * The dialog cannot be cancelled by the user. Both requests are enqueued back to back, and
     * either may answer first.
     */
    void tokenDidRefresh() {
        initialDialog = new ProgressDialog(this);
        initialDialog.setCancelable(false);
        initialDialog.setTitle(R.string.please_wait);
        initialDialog.setMessage(getString(R.string.get_existing_card_tokens));
        initialDialog.show();

        loadExistentCards();
        checkTarjetaAdmitida();
    }

    /** Chequea si ya terminó de cargar las tarjetas y validar el método de pago actual. Todo esto para saber si ocultar el progress dialog. */
    void checkProgressDialog() {
        // Each callback sets its own flag before calling here, so only the second callback to
        // arrive finds both true and dismisses the dialog. The field is cleared afterwards.
        if (isExistentCardsDone && isTarjetaAdmitidaDone) {
            initialDialog.dismiss();
            initialDialog = null;
        }
    }

    /** Muestra el back/front de la tarjeta dependiendo del flag showingBackCard. */
    void flipCard() {
        // The flag is toggled first, so it always names the face being shown after this call.
        showingBackCard = !showingBackCard;
        if (showingBackCard) {
            cardAnimator.setOutAnimation(new Flip3dAnimation(false, Flip3dAnimation.FLIP_LEFT_OUT));
            Flip3dAnimation animation = new Flip3dAnimation(false, Flip3dAnimation.FLIP_LEFT_IN);
            // The incoming face is delayed by one animation duration, so the out and in halves of
            // the flip play one after the other instead of overlapping.
            animation.setStartOffset(animation.getDuration());
            cardAnimator.setInAnimation(animation);
            cardAnimator.setDisplayedChild(CARD_BACK_INDEX);
        } else {
            cardAnimator.setOutAnimation(new Flip3dAnimation(false, Flip3dAnimation.FLIP_RIGHT_OUT));
            Flip3dAnimation animation = new Flip3dAnimation(false, Flip3dAnimation.FLIP_RIGHT_IN);
            animation.setStartOffset(animation.getDuration());
            cardAnimator.setInAnimation(animation);
            cardAnimator.setDisplayedChild(CARD_FRONT_INDEX);
        }
    }

    /** Alterna entre poner el layout de tarjetas existentes o nueva tarjeta como visible. */
    void toggleExistingCard() {
        // With no saved cards the section cannot be opened. The error is shown and the flags stay
        // unchanged.
        if (existentCardsDataList == null || existentCardsDataList.size() == 0) {
            showError("No hay tarjetas cargadas.");
            return;
        }
        showingExistingCards = !showingExistingCards;
        layoutTarjetaExistente.setVisibility(showingExistingCards ? View.VISIBLE : View.GONE);
        if (showingExistingCards) {
            showingNewCard = false;
            layoutTarjetaNueva.setVisibility(View.GONE);
            // The brand selector section is hidden for a saved card because the card's own brand
            // and payment method id are sent instead.
            main.findViewById(R.id.layout_metodo_pago).setVisibility(View.GONE);
            invalidateOptionsMenu();
        }
    }

    /** Alterna entre poner el layout de tarjetas existentes o nueva tarjeta como visible. */
    void toggleNewCard() {
        // Turning the new-card form on hides the saved-card section and shows the brand selector
        // that pagarNewCardDecidir reads.
        showingNewCard = !showingNewCard;
        if (showingNewCard) {
            showingExistingCards = false;
            layoutTarjetaExistente.setVisibility(View.GONE);
            main.findViewById(R.id.layout_metodo_pago).setVisibility(View.VISIBLE);
        }
        layoutTarjetaNueva.setVisibility(showingNewCard ? View.VISIBLE : View.GONE);
        invalidateOptionsMenu();
    }

    /** Envía el método de pago para indicarle a Servicios si el mismo está permitido para los items. */
    void checkTarjetaAdmitida() {
        isTarjetaAdmitidaDone = false;

        // The request carries the card kind, the session token and one document number per item;
        // the backend answers whether card payment is admitted for them.
        ApiClientService api = ClientService.getRetro().create(ApiClientService.class);
        List<String> documentos = new ArrayList<>();
        for (PagoDocumentoClienteWrapper d : itemsToPay) {
            documentos.add(d.getNroDoc());
        }
        EsTarjetaAdmitida request = new EsTarjetaAdmitida();
        request.setIsDebit(isDebit);
        request.setToken(UserUtils.getInstance().getToken());
        request.setDocumentosList(documentos);

        Call<EsTarjetaAdmitidaResponse> call = api.esTarjetaAdmitida(request);
        try {
            call.enqueue(new Callback<EsTarjetaAdmitidaResponse>() {
                @Override
                public void onResponse(Call<EsTarjetaAdmitidaResponse> call, Response<EsTarjetaAdmitidaResponse> response) {
                    // The flag is set before any early return so the wait dialog still closes on
                    // an empty body.
                    isTarjetaAdmitidaDone = true;
                    checkProgressDialog();
                    if (response.body() == null) {
                        showError(getString(R.string.error_network_generic));
                        return;
                    }
                    // On "OK" the backend message is shown in the warning card. When metodoPagoOk
                    // is false, bloquearPago is set, the card is recolored and both card sections
                    // and their headers are hidden, so no payment can be started from this screen.
                    if ("OK".equals(response.body().getResponse())) {
                        String mensaje = response.body().getMensajeRespuesta();

                        TextView tv = (TextView)findViewById(R.id.text_view_warn);
                        tv.setText(mensaje);
                        if (!response.body().getMetodoPagoOk()) {
                            // No permite la tarjeta.
                            bloquearPago = true;

                            CardView cv = (CardView)findViewById(R.id.card_warn);
                            cv.setCardBackgroundColor(getColor(R.color.colorGradientEnd));

                            // Cuotas.
                            findViewById(R.id.cuotas).setVisibility(View.GONE);

                            // Tarjetas existentes.
                            findViewById(R.id.text_view_tarjeta_existente).setVisibility(View.GONE);
                            findViewById(R.id.layout_tarjeta_existente).setVisibility(View.GONE);

                            // Tarjetas nuevas.
                            findViewById(R.id.text_view_tarjeta_nueva).setVisibility(View.GONE);
                            findViewById(R.id.layout_tarjeta_nueva).setVisibility(View.GONE);
                        }
                    } else {
                        showError(response.body().getResponseDetail());
                    }
                }
                @Override
                public void onFailure(Call<EsTarjetaAdmitidaResponse> call, Throwable t) {
                    isTarjetaAdmitidaDone = true;
                    checkProgressDialog();

                    try {
                        // Unknown host, timeout and refused connection are reported as missing
                        // connectivity; any other failure gets the generic network message.
                        if ((t instanceof UnknownHostException || t instanceof SocketTimeoutException || t instanceof ConnectException)) {
                            showError(getString(R.string.error_no_wifi));
                        } else {
                            showError(getString(R.string.error_network_generic));
                        }
                    }
                    catch (Exception e) {
                        showError(getString(R.string.error_network_generic));
                    }
                }
            });
        }
        catch (Exception e) {
            // An exception while enqueueing is reported as a connectivity error and still
            // completes the flag so the wait dialog closes.
            isTarjetaAdmitidaDone = true;
            checkProgressDialog();
            showError(getString(R.string.error_no_wifi));
        }
    }

    /** Realiza la request para las tarjetas existentes. */
    void loadExistentCards() {
        isExistentCardsDone = false;

        ApiClientService api = ClientService.getRetro().create(ApiClientService.class);

        Call<ExistentCardsResponse> call = null;

        // Debit and credit use separate endpoints. Both take the selected commerce client number,
        // cardBrandFilter (left empty in this class) and the session token.
        if (isDebit) {
            call = api.obtenerTarjetasExistentesDebito(
                    UserUtils.getInstance().getSelectedComerceNumClienteBasis(),
                    cardBrandFilter,
                    UserUtils.getInstance().getToken());
        } else {
            call = api.obtenerTarjetasExistentes(
                    UserUtils.getInstance().getSelectedComerceNumClienteBasis(),
                    cardBrandFilter,
                    UserUtils.getInstance().getToken());
        }
        try {
            call.enqueue(new Callback<ExistentCardsResponse>() {
                @Override
                public void onResponse(Call<ExistentCardsResponse> call, Response<ExistentCardsResponse> response) {
                    isExistentCardsDone = true;
                    checkProgressDialog();
                    // This only stops the cards from showing when the admission check has already
                    // blocked payment. When the cards arrive first they are shown, and the
                    // blocking branch hides their section afterwards.
                    if (bloquearPago) {
                        // El método de pago no es válido.
                        return;
                    }
                    if (response.body() == null) {
                        showError(getString(R.string.error_network_generic));
                        return;
                    }
                    if ("OK".equals(response.body().getResponse())) {
                        existentCardsDataList = response.body().getTarjetasExistentesList();

                        // Eliminar las amex si no está permitido.

                        if (!UserUtils.getInstance().isPermissionEnabled("PermitirAmex")) {
                            boolean removed = true;
                            while (removed) {
                                removed = false;
                                for (ExistentCard tarjeta: existentCardsDataList) {
                                    if (tarjeta.getMetodoPagoIdPrisma() == ExistentCard.METODO_PAGO_AMEX_CREDITO) {
                                        existentCardsDataList.remove(tarjeta);
                                        removed = true;
                                        break;
                                    }
                                }
                            }
                        }

                        // Builds the radio buttons and opens the saved-card section, or the
                        // new-card form when the filtered list is empty.
                        showExistentCards();

                    } else {
                        showError(response.body().getResponseDetail());
                    }

                }
                @Override
                public void onFailure(Call<ExistentCardsResponse> call, Throwable t) {
                    isExistentCardsDone = true;
                    checkProgressDialog();
                    try {
                        if ((t instanceof UnknownHostException || t instanceof SocketTimeoutException || t instanceof ConnectException)) {
                            showError(getString(R.string.error_no_wifi));
                        } else {
                            showError(getString(R.string.error_network_generic));
                        }
                    }
                    catch (Exception e) {
                        showError(getString(R.string.error_network_generic));
                    }
                }
            });
        }
        catch (Exception e) {
            isExistentCardsDone = true;
            checkProgressDialog();
            showError(getString(R.string.error_no_wifi));
        }
    }

    /** Muestra al usuario el spinner con todas las tarjetas existentes. */
    void showExistentCards() {
        // Labels are rebuilt from scratch on each call so a repeated load does not append
        // duplicates.
        existentCardsList.clear();
        existentCardsList.add("Seleccionar");
        for (ExistentCard t : existentCardsDataList) {
            existentCardsList.add("**** **** **** " + t.getUltimosCuatroDigitos());
        }
        if (existentCardsDataList.size() > 0) {

            // Muestra el listado de tarjetas existentes.
            radioGroupExistentCards.removeAllViews();

            // Generar radio buttons.
            for (int i = 1; i < existentCardsList.size(); i++) {
                AppCompatRadioButton radioBtn = new AppCompatRadioButton(
                        new ContextThemeWrapper(this, R.style.AppTheme_Gray));
                if (i == 1) {
                    // Seleccionar el primer item.
                    radioBtn.setChecked(true);
                }
                radioBtn.setText(existentCardsList.get(i));
                // Both branches look up the icon the same way through cardToDrawableMap. An
                // unmapped id or any exception just leaves the button without an icon.
                if (isDebit) {
                    try {
                        Integer id = cardToDrawableMap.get(existentCardsDataList.get(i - 1).getMetodoPagoIdPrisma());
                        if (id != null) {
                            radioBtn.setCompoundDrawablesWithIntrinsicBounds(id.intValue(), 0, 0, 0);
                        }
                    }
                    catch (Exception e) {};
                } else {
                    try {
                        Integer id = cardToDrawableMap.get(existentCardsDataList.get(i - 1).getMetodoPagoIdPrisma());
                        if (id != null) {
                            radioBtn.setCompoundDrawablesWithIntrinsicBounds(id.intValue(), 0, 0, 0);
                        }
                    }
                    catch (Exception e) {};
                }
                // Ids are FIRST_RADIO_BUTTON_ID + (i - 1). With three cards the buttons get
                // 10000000, 10000001 and 10000002, matching list indexes 0 to 2.
                radioBtn.setId(FIRST_RADIO_BUTTON_ID  - 1   + i);
                radioGroupExistentCards.addView(radioBtn);
            }

            // The section is opened only if it is not already visible, because toggleExistingCard
            // would otherwise close it.
            if (!showingExistingCards) {
                toggleExistingCard();
            }
        } else {
            // Si no hay ninguna tarjeta existente, entonces agregar la tarjeta nueva.
            if (!showingNewCard) {
                toggleNewCard();
            }
        }
    }

    /** Retorna el número de la tarjeta sin los guiones. */
    String getCardNumber() {
        // Joins the four fields as typed. For example 1234, 5678, 9012 and 3456 give the
        // 16-character "1234567890123456".
        return editTextCard1.getText().toString() + editTextCard2.getText().toString() +
               editTextCard3.getText().toString() + editTextCard4.getText().toString();
    }

    /** Actualiza el logo de la tarjeta según el número ingresado. */
    void onCardNumberChanged() {
        // CardType picks the logo from the partial number. Every EditTextWatcher calls this, so it
        // runs after each edit of any watched field.
        imageViewCardType.setImageDrawable(getResources().getDrawable(CardType.getCardTypeDrawable(getCardNumber())));
    }

    /** Chequea la entrada para una tarjeta existente seleccionada. */
    boolean checkExistingCard() {
        // With no button checked the id is View.NO_ID (-1), and -1 - 10000000 is negative, so the
        // error is shown. The first card gives 0.
        int checkedRadioItem = radioGroupExistentCards.getCheckedRadioButtonId() - FIRST_RADIO_BUTTON_ID;
        if (checkedRadioItem < 0) {
            showError(getString(R.string.select_card_from_list));
            return false;
        }
        // The CVV must have 3 or 4 characters.
        if (editTextExistentCVV.getText().toString().length() < 3 || editTextExistentCVV.getText().toString().length() > 4) {
            showError("El c\u00f3digo de seguridad de la tarjeta es inv\u00e1lido.");
            return false;
        }
        return true;
    }

    /** Chequea la entrada para una nueva tarjeta. */
    boolean checkNewCard() {
        // Checks run in form order and stop at the first failure. The front-side checks flip the
        // card to the front before reporting, and only the CVV check turns it to the back.
        if (spinnerCardsType.getSelectedItemPosition() == 0) {
            showError(getString(R.string.select_card_please));
            return false;
        }
        if (editTextName.getText().toString().isEmpty()) {
            if (showingBackCard) flipCard();
            showError(getString(R.string.need_holder_name));
            return false;
        }
        // From 14 to 18 characters are accepted, 18 being 4+4+4+6. The lower bound also keeps the
        // six-character BIN substring in pagarNewCardDecidir in range.
        if (getCardNumber().length() < 14 || getCardNumber().length() > 18) {
            if (showingBackCard) flipCard();
            showError(getString(R.string.card_nr_invalid));
            return false;
        }
        if (editTextMonth.getText().toString().isEmpty() || editTextYear.getText().toString().isEmpty()) {
            if (showingBackCard) flipCard();
            if (editTextMonth.getText().toString().isEmpty()) {
                editTextMonth.requestFocus();
            } else {
                editTextYear.requestFocus();
            }
            showError(getString(R.string.need_card_date));
            return false;
        }
        if (editTextDocNum.getText().toString().isEmpty()) {
            if (showingBackCard) flipCard();
            editTextDocNum.requestFocus();
            showError(getString(R.string.need_holder_doc));
            return false;
        }
        if (editTextNewCVV.getText().toString().length() < 3 || editTextNewCVV.getText().toString().length() > 4) {
            if (!showingBackCard) flipCard();
            showError(getString(R.string.invalid_security_code));
            return false;
        }
        return true;
    }

    /** Inicia el pago de una tarjeta existente. */
    void pagarExistentCardDecidir() {
        // Nothing is sent unless a card is checked and the CVV length is valid.
        if (!checkExistingCard()) return;

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setTitle(R.string.please_wait);
        dialog.setMessage(getString(R.string.get_payment_token));
        dialog.show();

        // Same index derivation as checkExistingCard, which has already made sure a button is
        // checked.
        int checkedRadioItem = radioGroupExistentCards.getCheckedRadioButtonId() - FIRST_RADIO_BUTTON_ID;
        final ExistentCard card = existentCardsDataList.get(checkedRadioItem);

        PaymentTokenWithCardToken newToken = new PaymentTokenWithCardToken();
        newToken.setToken(card.getTokenTarjeta());
        newToken.setSecurity_code(editTextExistentCVV.getText().toString());

        // Without a configured Decidir client no token can be requested, so the dialog is closed
        // and a message is shown.
        if (AppConfig.decidir == null) {
            dialog.dismiss();
            Utils.showMessage(this, "Faltan parametros de Decidir SDK.", Toast.LENGTH_LONG);
            return;
        }

        // Step 1 exchanges the saved card token plus the typed CVV for a payment token. On success
        // the saved card's BIN, brand and payment method id are passed to pagar together with the
        // still open dialog.
        AppConfig.decidir.createPaymentTokenWithCardToken(newToken, CreditCardActivity.this, DETECCION_FRAUDE, TIMEOUT_FRAUDE, new DecidirCallback<DecidirResponse<PaymentTokenResponse>>() {
            @Override
            public void onSuccess(DecidirResponse<PaymentTokenResponse> response) {
                // Paso 2. Tengo el token. Ahora paso ese token con los datos que tengo setteados y genero el pago en Prisma.
                dialog.setMessage(getString(R.string.making_payment));
                String token = response.getResult().getId();
                pagar(dialog, card.getBin(), card.getMarcaTarjeta(), token, card.getMetodoPagoIdPrisma());
            }
            @Override
            public void onFailure(DecidirException exception) {
                dialog.dismiss();
                showError(exception.getMessage());
            }
        });
    }

    /** Inicia el pago de una nueva tarjeta. */
    void pagarNewCardDecidir() {
        // Nothing is sent unless every field of the new card form passes checkNewCard.
        if (!checkNewCard()) return;

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setTitle(R.string.please_wait);
        dialog.setMessage(getString(R.string.sending_card));
        dialog.show();

        String docType = (String) spinnerDocType.getSelectedItem();

        CardHolderIdentification clientIdentification = new CardHolderIdentification();
        clientIdentification.setType(IdentificationType.forValue(docType));
        clientIdentification.setNumber(editTextDocNum.getText().toString());

        // Step 1 for a new card sends the full card data and the holder's document to Decidir to
        // get a payment token.
        PaymentToken newToken = new PaymentToken();
        newToken.setCard_number(getCardNumber());
        newToken.setSecurity_code(editTextNewCVV.getText().toString());
        newToken.setCard_expiration_month(editTextMonth.getText().toString());
        newToken.setCard_expiration_year(editTextYear.getText().toString());
        newToken.setCard_holder_name(editTextName.getText().toString());
        newToken.setCard_holder_identification(clientIdentification);

        if (AppConfig.decidir == null) {
            dialog.dismiss();
            Utils.showMessage(this, "Faltan parametros de Decidir SDK.", Toast.LENGTH_LONG);
            return;
        }
        try {
            AppConfig.decidir.createPaymentToken(newToken, CreditCardActivity.this, DETECCION_FRAUDE, TIMEOUT_FRAUDE, new DecidirCallback<DecidirResponse<PaymentTokenResponse>>() {
                @Override
                public void onSuccess(DecidirResponse<PaymentTokenResponse> response) {
                    // Paso 2. Tengo el token. Ahora paso ese token con los datos que tengo setteados y genero el pago en Prisma.
                    dialog.setMessage(getString(R.string.making_payment));
                    // The BIN is the first six digits; checkNewCard guaranteed at least 14.
                    String bin = getCardNumber().substring(0, 6);
                    String token = response.getResult().getId();
                    // The spinner position goes through cardsIndex to the brand array index, so
                    // the payment method id and brand name match the chosen brand even when some
                    // brands were filtered out.
                    int brandIndex = cardsIndex.get(spinnerCardsType.getSelectedItemPosition());
                    int cardType = 0;
                    String marcaTarjeta = "";
                    if (isDebit) {
                        cardType = debitCardMetodoPago[brandIndex];
                        marcaTarjeta = getString(debitCard[brandIndex]);
                    } else {
                        cardType = creditCardMetodoPago[brandIndex];
                        marcaTarjeta = getString(creditCard[brandIndex]);
                    }
                    pagar(dialog, bin, marcaTarjeta, token, cardType);
                }
                @Override
                public void onFailure(DecidirException exception) {
                    dialog.dismiss();
                    showError(exception.getMessage());
                }
            });
    }
        catch (Exception e) {
            dialog.dismiss();
            showError(e.getMessage());
        }
    }

    /** Pagar en prisma utilizando el id interno de prisma. */
    void pagar(final ProgressDialog dialog, String bin, String marcaTarjeta, String token, int metodoPagoId) {
        // Final step: the payment request combines the token from Decidir with the card data, the
        // session and the documents being paid.
        PagoCardWrapper request = new PagoCardWrapper();
        request.setBin(bin);
        request.setMarcaTarjeta(marcaTarjeta);
        request.setTokenTarjeta(token); // Este es el token del paso 2.
        // The installment count is always sent as 1; the installments row on screen is not read.
        request.setCantCuotas(1);
        request.setPrismaMetodoPagoId(metodoPagoId);

        request.setNumClienteBasis(UserUtils.getInstance().getSelectedComerceNumClienteBasis());
        request.setTokenSession(UserUtils.getInstance().getToken());

        request.setDocumentosClientesList(itemsToPay);

        Call<RealizarPagoCardResponse> call = ClientService.getRetro().create(ApiClientService.class).realizarPagoPrisma(request);

        try {
            call.enqueue(new Callback<RealizarPagoCardResponse>() {
                @Override
                public void onResponse(Call<RealizarPagoCardResponse> call, Response<RealizarPagoCardResponse> response) {
                    // The dialog passed in from the token step is closed on every outcome of this
                    // request.
                    dialog.dismiss();
                    if (response.body() == null) {
                        showError(getString(R.string.error_network_generic));
                        return;
                    }
                    if ("OK".equals(response.body().getResponse())) {
                        // Only an "OK" response ends the screen, returning the payment id through
                        // showSuccess.
                        showSuccess(response.body().getPrismaPagoId());
                    } else {
                        showError(response.body().getResponseDetail());
                    }
                }
                @Override
                public void onFailure(Call<RealizarPagoCardResponse> call, Throwable t) {
                    // Connectivity errors and other failures are told apart the same way as in the
                    // initial requests.
                    dialog.dismiss();
                    try {
                        if ((t instanceof UnknownHostException || t instanceof SocketTimeoutException || t instanceof ConnectException)) {
                            showError(getString(R.string.error_no_wifi));
                        } else {
                            showError(getString(R.string.error_network_generic));
                        }
                    }
                    catch (Exception e) {
                        showError(getString(R.string.error_network_generic));
                    }
                }
            });

    }
        catch (Exception e) {
        // An exception while enqueueing closes the dialog and is reported as a connectivity error.
        dialog.dismiss();
        showError(getString(R.string.error_no_wifi));
    }
    }

    /** Muestra una explicación al usuario de lo que es el código de seguridad CVV. */
    void info() {
        // The inflated explanation view is shown in a cancelable dialog with a single accept
        // button.
        View view = getLayoutInflater().inflate(R.layout.dialog_credit_card_info, null);
        new android.app.AlertDialog.Builder(this)
                .setCancelable(true)
                .setNegativeButton(getString(R.string.accept), null)
                .setView(view)
                .create()
                .show();
    }

    /** Muestra un mensaje de error. */
    void showError(String message) {
        // A null message, such as from an exception without text, falls back to the generic
        // network error.
        new android.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.label_error))
                .setMessage(message != null ? message : getString(R.string.error_network_generic))
                .setIcon(R.drawable.ic_error)
                .setNegativeButton(getString(R.string.accept), null)
                .show();
    }

    /** Devuelve el id del pago y cierra la pantalla. */
    void showSuccess(String pagoPrismaId) {
        Intent data = new Intent();
        data.putExtra("pagoPrismaId", pagoPrismaId);
        // The result is RESULT_FIRST_USER, not RESULT_OK. The caller reads the payment id from the
        // "pagoPrismaId" extra.
        setResult(RESULT_FIRST_USER, data);
        finish();
    }

    /**
     * Pasa el foco al siguiente campo al completar la cantidad máxima de caracteres.
     */
    class EditTextWatcher implements TextWatcher {
        /**
         * Watches one field. maxCount is the length that moves focus onward: 2 for month and year,
         * 4 for the CVVs and the first three number fields, 6 for the last.
         */
        EditText editText;
        int maxCount;
        public EditTextWatcher(EditText editText, int maxcount) {
            this.editText = editText;
            maxCount = maxcount;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void afterTextChanged(Editable s) {
            // Acts when the length is exactly maxCount. Focus jumps to the view set as next focus
            // forward in the layout, or the keyboard closes when none is set. Example: typing the
            // fourth digit in editTextCard1 moves focus to that field's next view.
            if (editText.getText().length() == maxCount) {
                int nextId = editText.getNextFocusForwardId();
                if (nextId != View.NO_ID) {
                    findViewById(nextId).requestFocus();
                } else {
                    Utils.hideSoftKeyboard(CreditCardActivity.this);
                }
            }
            // Runs for every watched field, not only the number fields, so the brand logo is
            // refreshed after any edit.
            onCardNumberChanged();
        }
    }

}
