/*
 * Lets the user manage the saved cards for the selected customer, either debit or credit depending
 * on the "debit" intent extra. After a session token refresh, getMisTarjetas fetches the saved
 * cards over Retrofit and loadMisTarjetas renders them as rows, each with a delete button that
 * calls the backend and then reloads. A new card is entered on a two-sided animated form and
 * checked by checkNewCard. The Decidir SDK then turns it into a payment token, and pagar registers
 * that token with the backend. The parallel brand arrays and cardsIndex link the brand spinner's
 * position to the label and payment method id sent with a new card.
 */
package com.lorvotro.micocacolaandina;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.decidir.sdk.dto.CardHolderIdentification;
import com.android.decidir.sdk.dto.DecidirResponse;
import com.android.decidir.sdk.dto.IdentificationType;
import com.android.decidir.sdk.dto.PaymentToken;
import com.android.decidir.sdk.dto.PaymentTokenResponse;
import com.android.decidir.sdk.exceptions.DecidirException;
import com.android.decidir.sdk.services.DecidirCallback;
import com.lorvotro.micocacolaandina.client.ApiClientService;
import com.lorvotro.micocacolaandina.client.ClientService;
import com.lorvotro.micocacolaandina.domain.GenericResponse;
import com.lorvotro.micocacolaandina.domain.prisma.AddCardWrapper;
import com.lorvotro.micocacolaandina.domain.prisma.EliminarTarjetaResponse;
import com.lorvotro.micocacolaandina.domain.prisma.ExistentCard;
import com.lorvotro.micocacolaandina.domain.prisma.ExistentCardsResponse;
import com.lorvotro.micocacolaandina.utils.CardType;
import com.lorvotro.micocacolaandina.utils.UserUtils;
import com.lorvotro.micocacolaandina.utils.Utils;
import com.lorvotro.micocacolaandina.views.SwipeDetector;
import com.lorvotro.micocacolaandina.views.adapters.TitledImageAdapter;
import com.lorvotro.micocacolaandina.views.animations.Flip3dAnimation;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyCardsActivity extends AppCompatActivity {

    private static final String TAG = "MyCardsActivity";
    private static final boolean SHOW_DEBUG_ITEMS = false;


    /**
     * When true, the next onResume reloads the card list and clears the flag first, so each
     * setting causes one reload.
     */
    private boolean reloadOnResume;

    /**
     * Holds one inflated row per saved card; loadMisTarjetas empties it before every rebuild.
     */
    private LinearLayout container;

    /**
     * Child CARD_FRONT_INDEX holds the front of the card form and CARD_BACK_INDEX the back with
     * the security code; flipCard switches between them.
     */
    ViewAnimator cardAnimator;
    /**
     * Records which side flipCard last displayed, so checkNewCard can turn the form to the side
     * that holds a failing field.
     */
    private boolean showingBackCard;
    static final int CARD_FRONT_INDEX = 0;
    static final int CARD_BACK_INDEX = 1;
    /**
     * Read once from the "debit" intent extra, defaulting to false (credit). It chooses the title,
     * the brand arrays, the add-card permission and the backend list call.
     */
    private boolean isDebit;

    Spinner spinnerMonth;
    Spinner spinnerYear;
    EditText editTextName;
    EditText editTextCard1;
    EditText editTextCard2;
    EditText editTextCard3;
    EditText editTextCard4;
    EditText editTextNewCVV;
    EditText editTextMonth;
    EditText editTextYear;

    EditText editTextDocNum;
    Spinner spinnerDocType;



    ArrayAdapter<String> docTypeArrayAdapter;
    ImageView imageViewCardType;
	/**
	 * The new-card form, hidden or shown by toggleNewCard; all new-card fields are looked up
	 * inside it.
	 */
	View layoutTarjetaNueva;
    /**
     * Its first entry is the "select card" placeholder, which checkNewCard rejects as position 0.
     */
    Spinner spinnerCardsType;
    /**
     * Credit brand labels. This array, creditCardPerm, creditCardMetodoPago and imgCreditCard are
     * read with the same index, so each needs the same six entries in the same order; index 0 is
     * the placeholder.
     */
    Integer[] creditCard = {
            R.string.select_card,
            R.string.credit_card_visa,
            R.string.credit_card_mastercard,
            R.string.credit_card_cabal,
            R.string.credit_card_naranja,
            R.string.credit_card_amex
    };

	/**
	 * Permission key per credit index; onCreate offers a brand in the spinner only when UserUtils
	 * reports its key as enabled.
	 */
	String[] creditCardPerm = {
			"!",
			"PermitirVisaCredito",
			"PermitirMastercardCredito",
			"PermitirCabalCredito",
            "PermitirNaranjaCredito",
            "PermitirAmex"
	};

    /**
     * Payment method id sent to the backend for a new credit card, read at the brand index that
     * cardsIndex maps the spinner position to.
     */
    int[] creditCardMetodoPago = {
            0,
            1, //Visa
            104, //Mastercard,
            63, //Cabal,
            24, //tarjeta naranja
            111 //amex
    };

    /**
     * Spinner icon per credit index; index 0 is the generic unknown-card image.
     */
    Integer[] imgCreditCard = {
    		R.drawable.bt_ic_unknown,
            R.drawable.ic_visa,
			R.drawable.ic_debito_mastercard,
            R.drawable.ic_cabal,
            R.drawable.ic_naranja,
            R.drawable.bt_ic_amex
    };

    /**
     * Debit brand labels, parallel to debitCardPerm, debitCardMetodoPago and imgDebitCard (five
     * entries each, index 0 the placeholder).
     */
    Integer[] debitCard = {
            R.string.select_card,
            R.string.debit_card_visa,
            R.string.debit_card_maestro,
            R.string.debit_card_mastercard,
            R.string.debit_card_cabal,
    };
	String[] debitCardPerm = {
			"!",
			"PermitirVisaDebito",
			"PermitirMaestroDebito",
			"PermitirMastercardDebito",
			"PermitirCabalDebito",
	};

    /**
     * Payment method id per debit index, used the same way as creditCardMetodoPago when isDebit is
     * true.
     */
    int[] debitCardMetodoPago = {
            0,
            31, //visa debito
            106, //maestro
            105, //mastercard debito
            108 //cabal debito
    };

    Integer[] imgDebitCard = {
    		R.drawable.bt_ic_unknown,
            R.drawable.ic_debito_visa,
            R.drawable.ic_debito_maestro,
			R.drawable.ic_debito_mastercard,
            R.drawable.ic_debito_cabal
    };

    /**
     * Toggled by toggleNewCard; true while the new-card form is visible.
     */
    private boolean showingNewCard;
    /**
     * Passed unchanged as the brand filter argument to both list calls in getMisTarjetas.
     */
    String cardBrandFilter = "";
    /**
     * Maps each payment method id that appears in the two MetodoPago arrays to a card drawable; it
     * is filled in onCreate.
     */
    Map<Integer ,Integer> cardToDrawableMap;
    private LayoutInflater inflater;
    /** Index into the brand arrays of each spinner position (the spinner holds only the allowed brands). */
    ArrayList<Integer> cardsIndex = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent extra is read first because every later step here (title, arrays,
        // permissions) depends on isDebit.
        super.onCreate(savedInstanceState);

        isDebit = getIntent().getBooleanExtra("debit", false);
        setTitle(isDebit ? R.string.mycards_debit : R.string.mycards_credit);

		cardToDrawableMap = new HashMap<Integer, Integer>();
		cardToDrawableMap.put(106, R.drawable.ic_debito_maestro);
		cardToDrawableMap.put(105, R.drawable.ic_debito_mastercard);
		cardToDrawableMap.put(31, R.drawable.ic_debito_visa);
		cardToDrawableMap.put(108, R.drawable.ic_debito_cabal);

		cardToDrawableMap.put(1, R.drawable.ic_visa);
		cardToDrawableMap.put(104, R.drawable.ic_debito_mastercard);
		cardToDrawableMap.put(63, R.drawable.ic_cabal);
		cardToDrawableMap.put(24, R.drawable.bt_ic_naranja);
		cardToDrawableMap.put(111, R.drawable.bt_ic_amex);
        // The content view must be set before any findViewById below, or those lookups return
        // null.
        setContentView(R.layout.layout_mi_tarjeta);

        View mainView = findViewById(R.id.root);
        if (mainView != null) {
            // Top padding from the larger of status bar and cutout, e.g. 24 and 32 give 32; without
            // either, bottom padding from the navigation bar.
            ViewCompat.setOnApplyWindowInsetsListener(mainView, (v, insets) -> {
                Insets statusInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                Insets cutoutInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout());
                int topInset = Math.max(statusInsets.top, cutoutInsets.top);
                if (topInset > 0) {
                    v.setPadding(0, topInset, 0, 0);
                } else {
                    Insets navInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setPadding(0, 0, 0, navInsets.bottom);
                }
                return insets;
            });
        }

        inflater = getLayoutInflater();
        // When the root itself takes focus, for example after a field is cleared away, the soft
        // keyboard is hidden.
        findViewById(R.id.root).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Utils.hideSoftKeyboard(MyCardsActivity.this, false);
                }
            }
        });

        container = (LinearLayout) findViewById(R.id.mistarjeta_container);
        cardAnimator = (ViewAnimator) findViewById(R.id.card_animator);
        // A right-to-left swipe on the front and a left-to-right swipe on the back each call
        // flipCard. That keeps the gesture direction matched to the flip direction, since flipCard
        // only toggles.
        new SwipeDetector(cardAnimator.findViewById(R.id.layout_front)).setOnSwipeListener(new SwipeDetector.SwipeEventListener() {
            @Override
            public void onSwipe(View view, SwipeDetector.SwipeType swipeType) {
                if (swipeType == SwipeDetector.SwipeType.RIGHT_TO_LEFT) {
                    flipCard();
                }
            }
        });
        new SwipeDetector(cardAnimator.findViewById(R.id.layout_back)).setOnSwipeListener(new SwipeDetector.SwipeEventListener() {
            @Override
            public void onSwipe(View view, SwipeDetector.SwipeType swipeType) {
                if (swipeType == SwipeDetector.SwipeType.LEFT_TO_RIGHT) {
                    flipCard();
                }
            }
        });

        Integer[] creditCardArray;
		Integer[] imgCreditCardArray;
		String[] permissionKeys;
        spinnerCardsType = (Spinner) findViewById(R.id.spinner_cards_type);
        // Choose the debit or credit set of parallel arrays once, so the filtering loop below can
        // treat both cases alike.
        if (isDebit) {
            creditCardArray = debitCard;
            imgCreditCardArray = imgDebitCard;
			permissionKeys = debitCardPerm;
        }
        else {
            creditCardArray = creditCard;
            imgCreditCardArray = imgCreditCard;
			permissionKeys = creditCardPerm;
        }
        ArrayList<String> strings = new ArrayList<String>(creditCardArray.length);
        ArrayList<Integer> ints = new ArrayList<Integer>(imgCreditCardArray.length);
        // Keeps only permitted brands and records each kept index in cardsIndex. For example, if
        // indexes 0, 1 and 3 pass, the spinner shows three entries and cardsIndex is [0, 1, 3], so
        // spinner position 2 later maps to brand index 3.
        for (int i=0; i<creditCardArray.length; i++) {
        	if (UserUtils.getInstance().isPermissionEnabled(permissionKeys[i])) {
        		strings.add(getString(creditCardArray[i]));
        		ints.add(imgCreditCardArray[i]);
        		cardsIndex.add(i);
        	}
        }
        TitledImageAdapter arrayAdapter = new TitledImageAdapter(this, R.layout.spinner_card_selected_item, strings, ints);
        // Draws the first (placeholder) entry in a disabled style with the two given colours.
        arrayAdapter.setFirstDisabled(Color.BLACK, Color.GRAY);
        spinnerCardsType.setAdapter(arrayAdapter);

// Nueva tarjeta

		layoutTarjetaNueva = findViewById(R.id.layout_tarjeta_nueva);

        editTextName = (EditText) layoutTarjetaNueva.findViewById(R.id.card_holder);
        editTextCard1 = (EditText) layoutTarjetaNueva.findViewById(R.id.edit_text_card1);
        editTextCard2 = (EditText) layoutTarjetaNueva.findViewById(R.id.edit_text_card2);
        editTextCard3 = (EditText) layoutTarjetaNueva.findViewById(R.id.edit_text_card3);
        editTextCard4 = (EditText) layoutTarjetaNueva.findViewById(R.id.edit_text_card4);
        editTextNewCVV = (EditText) layoutTarjetaNueva.findViewById(R.id.edit_text_cvv_new);

        editTextMonth = (EditText) layoutTarjetaNueva.findViewById(R.id.spinner_month);
        editTextYear = (EditText) layoutTarjetaNueva.findViewById(R.id.spinner_year);

        imageViewCardType = (ImageView) layoutTarjetaNueva.findViewById(R.id.image_view_card_type);
        
        layoutTarjetaNueva.findViewById(R.id.flip_help).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                flipCard();
            }
        });
        
        // Each watcher moves focus onward once its field reaches the given length: two digits for
        // month and year.
        EditTextWatcher textWatcher = new EditTextWatcher(editTextMonth, 2);
        editTextMonth.addTextChangedListener(textWatcher);
        textWatcher = new EditTextWatcher(editTextYear, 2);
        editTextYear.addTextChangedListener(textWatcher);


        spinnerDocType = (Spinner) layoutTarjetaNueva.findViewById(R.id.spinner_doc_type);
        editTextDocNum = (EditText) layoutTarjetaNueva.findViewById(R.id.edit_text_doc_num);

        // The number is split over four fields of at most 4, 4, 4 and 6 characters, so the joined
        // number is 18 characters at most; this matches the upper bound in checkNewCard.
        textWatcher = new EditTextWatcher(editTextCard1, 4);
        editTextCard1.addTextChangedListener(textWatcher);
        textWatcher = new EditTextWatcher(editTextCard2, 4);
        editTextCard2.addTextChangedListener(textWatcher);
        textWatcher = new EditTextWatcher(editTextCard3, 4);
        editTextCard3.addTextChangedListener(textWatcher);
        textWatcher = new EditTextWatcher(editTextCard4, 6);
        editTextCard4.addTextChangedListener(textWatcher);
        // The security code field advances at four characters, the upper length checkNewCard
        // accepts.
        textWatcher = new EditTextWatcher(editTextNewCVV, 4);
        editTextNewCVV.addTextChangedListener(textWatcher);
        

        // The document type spinner offers "DNI" only. Its selected text is later passed to
        // IdentificationType.forValue.
        ArrayList<String> strings_ = new ArrayList<String>();
        strings_.add("DNI");
        docTypeArrayAdapter = new ArrayAdapter<String>(MyCardsActivity.this, android.R.layout.simple_spinner_dropdown_item, strings_);
        docTypeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDocType.setAdapter(docTypeArrayAdapter);
        spinnerDocType.setSelection(0);




        // Reduces to: the "new card" entry stays clickable only when the add-card permission for
        // the current mode (PermitirAgregarTarjetaDebito for debit, PermitirAgregarTarjetaCredito
        // for credit) is enabled; otherwise it is removed from the layout.
        if (!(isDebit && !UserUtils.getInstance().isPermissionEnabled("PermitirAgregarTarjetaDebito")) && !(!isDebit && !UserUtils.getInstance().isPermissionEnabled("PermitirAgregarTarjetaCredito"))) {
            findViewById(R.id.text_view_tarjeta_nueva).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleNewCard();
                }
            });
        }
        else {
            findViewById(R.id.text_view_tarjeta_nueva).setVisibility(View.GONE);
        }
        findViewById(R.id.new_card_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info();
            }
        });

        findViewById(R.id.btn_pagar_nueva).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagarNewCardDecidir();
            }
        });

        // The card list is requested only after UserUtils has refreshed the session token, because
        // getMisTarjetas sends that token with the request.
        UserUtils.getInstance().refreshToken(new Runnable() {
            @Override
            public void run() {
                getMisTarjetas();
            }
        });
    }

    /**
     * Toggles showingBackCard first and then animates to the matching child, so the flag and the
     * displayed side change together on every call.
     */
    void flipCard() {
    	showingBackCard = !showingBackCard;
        if (showingBackCard) {
            cardAnimator.setOutAnimation(new Flip3dAnimation(false, Flip3dAnimation.FLIP_LEFT_OUT));

            Flip3dAnimation rotateIn = new Flip3dAnimation(false, Flip3dAnimation.FLIP_LEFT_IN);
            // The incoming side starts once the outgoing side has finished
            rotateIn.setStartOffset(rotateIn.getDuration());
            cardAnimator.setInAnimation(rotateIn);
            cardAnimator.setDisplayedChild(CARD_BACK_INDEX);
        } else {
            cardAnimator.setOutAnimation(new Flip3dAnimation(false, Flip3dAnimation.FLIP_RIGHT_OUT));

            Flip3dAnimation rotateIn = new Flip3dAnimation(false, Flip3dAnimation.FLIP_RIGHT_IN);
            // The incoming side starts once the outgoing side has finished
            rotateIn.setStartOffset(rotateIn.getDuration());

            cardAnimator.setInAnimation(rotateIn);
            cardAnimator.setDisplayedChild(CARD_FRONT_INDEX);
        }
    }

    
    @Override
	public void onResume() {
		super.onResume();
		if (reloadOnResume) {
			reloadOnResume = false;
			getMisTarjetas();
		}
	}

    /**
     * Flips showingNewCard and shows or hides the form to match; invalidateOptionsMenu makes the
     * framework rebuild the options menu so it can reflect the new state.
     */
    void toggleNewCard() {
        showingNewCard = !showingNewCard;

        layoutTarjetaNueva.setVisibility(showingNewCard ? View.VISIBLE : View.GONE);

        invalidateOptionsMenu();
    }


    /**
     * Joins the four number fields without separators, e.g. "4111", "1111", "1111" and "111111"
     * give an 18-character string. The length check, the card type icon and the six-character bin
     * all read this result.
     */
    String getCardNumber() {
        return editTextCard1.getText().toString()
                + editTextCard2.getText().toString()
                + editTextCard3.getText().toString()
                + editTextCard4.getText().toString();
    }

    /**
     * Shows a non-cancelable progress dialog and asks the backend for the saved cards of the
     * selected customer, using the debit or credit endpoint. Every outcome dismisses the dialog
     * and calls loadMisTarjetas: with the list on an "OK" reply, or with null (an empty list) plus
     * a toast on a non-OK reply, a failure, or an exception while enqueuing.
     */
    private void getMisTarjetas() {
        final ProgressDialog progress = new ProgressDialog(this);
		progress.setCancelable(false);
		progress.setMessage(getString(R.string.please_wait));
		progress.show();

        ApiClientService apiClientService = ClientService.getRetro().create(ApiClientService.class);
        String token = UserUtils.getInstance().getToken();
        String numClienteBasis = UserUtils.getInstance().getSelectedComerceNumClienteBasis();
        Call<ExistentCardsResponse> call;
        if(isDebit){
        	call = apiClientService.obtenerTarjetasExistentesDebito(numClienteBasis, cardBrandFilter, token);
        }
        else {
        	call = apiClientService.obtenerTarjetasExistentes(numClienteBasis, cardBrandFilter, token);
        }
        try {
            call.enqueue(new Callback<ExistentCardsResponse>() {

				@Override
				public void onResponse(Call<ExistentCardsResponse> call, Response<ExistentCardsResponse> response) {
                    progress.dismiss();
					ExistentCardsResponse existentCardsResponse = response.body();
                    // The reply counts as success only when the body exists and its response field
                    // equals "OK", ignoring case.
                    if(existentCardsResponse != null && existentCardsResponse.getResponse().equalsIgnoreCase("OK")) {
                        loadMisTarjetas(response.body().getTarjetasExistentesList());
						return;
                    }
                    else {
                        Log.e(TAG, response.toString());
                        loadMisTarjetas(null);
                        showMessage(getString(R.string.error_recuperar_tarjeta));
                    }
				}

				@Override
				public void onFailure(Call<ExistentCardsResponse> call, Throwable t) {
					progress.dismiss();
                    loadMisTarjetas(null);
                    Log.e(TAG, t.getMessage(), t);
                    showMessage(getString(R.string.error_recuperar_tarjeta));
				}
            });

        } catch (Exception e) {
            progress.dismiss();
            loadMisTarjetas(null);
            Log.e(TAG, e.getMessage(), e);
            showMessage(getString(R.string.error_recuperar_tarjeta));
        }
    }

    /**
     * Rebuilds the rows from scratch: clears the container, treats null as an empty list, and
     * drops cards with METODO_PAGO_AMEX_CREDITO unless PermitirAmex is enabled. It then inflates
     * one row per card with striped background, brand logo, masked number and delete button.
     */
    private void loadMisTarjetas(List<ExistentCard> cardList) {
        container.removeAllViews();
        if (cardList == null)
            cardList = new ArrayList<ExistentCard>();

        if (!UserUtils.getInstance().isPermissionEnabled("PermitirAmex")) {
            // Restart the scan after each removal until no Amex card is left
            TOP:
            while (true) {
                // Removing an element during a for-each would break that iterator with
                // ConcurrentModificationException, so the loop stops at the first removal and
                // starts a new scan.
                for (ExistentCard existentCard : cardList) {
                    if (existentCard.getMetodoPagoIdPrisma() == ExistentCard.METODO_PAGO_AMEX_CREDITO) {
                        cardList.remove(existentCard);
                        continue TOP;
                    }
                }
                break;
            }
        }
            
		int color1 = Color.parseColor("#F3F3F3");
		int color2 = Color.parseColor("#FFFFFF");
        LinearLayout row;
        TextView count;
        ImageButton delete;
        ImageView logo;
        int i=0, j;
        for (final ExistentCard item : cardList) {
            row = (LinearLayout) inflater.inflate(R.layout.layout_mi_tarjeta_item, null);
            // j takes 0, 1, 2... in list order, so even rows get #F3F3F3 and odd rows white, e.g.
            // the third card (j = 2) is grey.
            j=i++;
            row.setBackgroundColor(j % 2 == 0 ? color1 : color2);
            count = (TextView) row.findViewById(R.id.number_card);
            delete = (ImageButton) row.findViewById(R.id.borrarTarjeta);
            logo = (ImageView) row.findViewById(R.id.image_view_card_type);

			// Picks the logo from the card's payment method id; an id with no case here keeps the
			// image that the row layout declares.
			switch (item.getMetodoPagoIdPrisma()) {
				case ExistentCard.METODO_PAGO_VISA_CREDITO:
					logo.setImageResource(R.drawable.bt_ic_visa);
					break;
				case ExistentCard.METODO_PAGO_MASTERCARD_CREDITO:
					logo.setImageResource(R.drawable.ic_debito_mastercard);
					break;
				case ExistentCard.METODO_PAGO_CABAL_CREDITO:
					logo.setImageResource(R.drawable.bt_ic_cabal);
					break;
				case ExistentCard.METODO_PAGO_NARANJA_CREDITO:
					logo.setImageResource(R.drawable.bt_ic_naranja);
					break;
				case ExistentCard.METODO_PAGO_VISA_DEBITO:
					logo.setImageResource(R.drawable.ic_debito_visa);
					break;
				case ExistentCard.METODO_PAGO_MASTERCARD_DEBITO:
					logo.setImageResource(R.drawable.ic_debito_mastercard);
					break;
				case ExistentCard.METODO_PAGO_MAESTRO_DEBITO:
					logo.setImageResource(R.drawable.ic_debito_maestro);
					break;
				case ExistentCard.METODO_PAGO_CABAL_DEBITO:
					logo.setImageResource(R.drawable.ic_debito_cabal);
					break;
				case ExistentCard.METODO_PAGO_AMEX_CREDITO:
					logo.setImageResource(R.drawable.bt_ic_amex);
					break;
				default:
					break;

			}

            // Only the last four digits come from the server; the first twelve are a fixed mask,
            // e.g. "XXXX-XXXX-XXXX-1234".
            count.setText("XXXX-XXXX-XXXX-" + item.getUltimosCuatroDigitos());



            // Delete asks for confirmation first, naming the last four digits. On accept it sends
            // the card's token, the customer number and the session token to the backend behind a
            // non-cancelable progress dialog.
            delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(MyCardsActivity.this)
                            .setMessage(getString(R.string.sure_remove_card, item.getUltimosCuatroDigitos()))
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    final ProgressDialog progress = new ProgressDialog(MyCardsActivity.this);
                                    progress.setCancelable(false);
                                    progress.setMessage(getString(R.string.please_wait));
                                    progress.show();
                                    try {
                                        ApiClientService apiClientService = ClientService.getRetro().create(ApiClientService.class);
                                        apiClientService.eliminarTarjetaTokenizada(
                                                item.getTokenTarjeta(),
                                                UserUtils.getInstance().getSelectedComerceNumClienteBasis(),
                                                UserUtils.getInstance().getToken()

                                        ).enqueue(new Callback<EliminarTarjetaResponse>() {
                                            @Override
                                            public void onResponse(Call<EliminarTarjetaResponse> call, Response<EliminarTarjetaResponse> response) {
                                                progress.dismiss();
                                                EliminarTarjetaResponse eliminarTarjetaResponse = response.body();
                                                // On an "OK" reply, getTarjetaEliminada decides
                                                // between the success and error dialog. Both are
                                                // built with showMessageConfirmacion, whose accept
                                                // button reloads the list either way.
                                                if(eliminarTarjetaResponse != null && eliminarTarjetaResponse.getResponse().equalsIgnoreCase("OK")) {
                                                    if(eliminarTarjetaResponse.getTarjetaEliminada()){
                                                        showMessageConfirmacion(getString(R.string.label_exito), getString(R.string.tarjeta_eliminada_exito), R.drawable.ic_success);
                                                    } else {
                                                        showMessageConfirmacion(getString(R.string.label_error), getString(R.string.tarjeta_eliminada_error), R.drawable.ic_error);
                                                    }
                                                }
                                                else {
                                                    Log.e(TAG, response.toString());
                                                    // A non-OK reply, a failure or an exception clears
                                                    // the rows with an empty list and shows a toast; the
                                                    // list is not fetched again on these paths.
                                                    loadMisTarjetas(null);
                                                    showMessage(getString(R.string.tarjeta_eliminada_error));
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<EliminarTarjetaResponse> call, Throwable t) {
                                                progress.dismiss();
                                                loadMisTarjetas(null);
                                                Log.e(TAG, t.getMessage(), t);
                                                showMessage(getString(R.string.tarjeta_eliminada_error));
                                            }
                                        });
                                    } catch (Exception e) {
                                        progress.dismiss();
                                        loadMisTarjetas(null);
                                        Log.e(TAG, e.getMessage(), e);
                                        showMessage(getString(R.string.tarjeta_eliminada_error));
                                    }
                                }
                            }).create().show();
                }
            });

            container.addView(row);
        }
	}

	/**
	 * Runs after every text change in any watched field, including date and security code. The
	 * card type icon is set to the drawable that CardType returns for the current joined number.
	 */
	void onCardNumberChanged() {
    	String cardNumber = getCardNumber();
        int drawableRes = CardType.getCardTypeDrawable(cardNumber);
        Drawable image = getResources().getDrawable(drawableRes);
        imageViewCardType.setImageDrawable(image);
    }

	/**
	 * Checks the new-card form in a fixed order (brand, holder name, number, expiry date,
	 * document, security code) and stops at the first problem with an error dialog. Front-side
	 * failures flip the card to the front if the back is showing; the security code failure flips
	 * to the back.
	 */
	boolean checkNewCard() {

        if (spinnerCardsType.getSelectedItemPosition() == 0) {
            showError(getString(R.string.select_card_please));
            return false;
        }


        if (editTextName.getText().toString().isEmpty()) {
            if (showingBackCard) flipCard();
            showError(getString(R.string.need_holder_name));
            return false;
        }

        String cardNumber = getCardNumber();
        // Accepts 14 to 18 joined characters, e.g. 4+4+4+2 = 14 passes and 4+4+4+1 = 13 fails.
        if (cardNumber.length() < 14 || cardNumber.length() > 18) {
            if (showingBackCard) flipCard();
            showError(getString(R.string.card_nr_invalid));
            return false;
        }

        if (editTextMonth.getText().toString().isEmpty() || editTextYear.getText().toString().isEmpty()) {
            if (showingBackCard) flipCard();
            // Focus goes to the month field when it is empty, otherwise to the year field, which
            // must then be the empty one.
            if (editTextMonth.getText().toString().isEmpty()) {
                editTextMonth.requestFocus();
            }
            else {
                editTextYear.requestFocus();
            }
            showError(getString(R.string.need_card_date));
            return false;
        }
        else {
            // Both fields take at most two characters, so year ranges 0 to 99 and only 0 fails the
            // year < 1 check; month "07" parses to 7 and passes, while "00" or "13" fail.
            int year = Integer.parseInt(editTextYear.getText().toString());
            int month = Integer.parseInt(editTextMonth.getText().toString());

            if (year < 1) {
                editTextYear.requestFocus();
                showError(getString(R.string.need_card_year));
                return false;
            }
            if (month < 1 || month > 12) {
                editTextMonth.requestFocus();
                showError(getString(R.string.need_card_month));
                return false;
            }
        }

        if (editTextDocNum.getText().toString().isEmpty()) {
            if (showingBackCard) flipCard();
            editTextDocNum.requestFocus();
            showError(getString(R.string.need_holder_doc));
            return false;
        }

        // The security code must have 3 or 4 characters; failing it turns the form to the back,
        // where that field sits.
        if (editTextNewCVV.getText().toString().length() < 3 || editTextNewCVV.getText().toString().length() > 4) {
            if (!showingBackCard) flipCard();
            showError(getString(R.string.invalid_security_code));
            return false;
        }


        return true;
    }

    /**
     * Validates the form, shows a non-cancelable dialog, and builds a PaymentToken from the
     * number, security code, expiry, holder name and document. It then asks the Decidir SDK to
     * tokenize the card. On success the same dialog stays open and is passed to pagar, which
     * dismisses it when the backend replies.
     */
    void pagarNewCardDecidir() {

        if (!checkNewCard()) {
            return;
        }

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setTitle(R.string.please_wait);
        dialog.setMessage(getString(R.string.sending_card));
        dialog.show();
        
        // The spinner holds only "DNI", so this text is always the value handed to
        // IdentificationType.forValue.
        String documentTypeText = (String) spinnerDocType.getSelectedItem();
        IdentificationType identificationType = IdentificationType.forValue(documentTypeText);
        CardHolderIdentification cardHolderIdentification = new CardHolderIdentification();
        cardHolderIdentification.setType(identificationType);
        cardHolderIdentification.setNumber(editTextDocNum.getText().toString());
        
        PaymentToken paymentToken = new PaymentToken();
        paymentToken.setCard_number(getCardNumber());
        paymentToken.setSecurity_code(editTextNewCVV.getText().toString());
        paymentToken.setCard_expiration_month(editTextMonth.getText().toString());
        paymentToken.setCard_expiration_year(editTextYear.getText().toString());
        paymentToken.setCard_holder_name(editTextName.getText().toString());
        paymentToken.setCard_holder_identification(cardHolderIdentification);

        // Without a configured AppConfig.decidir no token can be created, so the dialog is closed
        // and a toast is shown before any SDK call.
        if (AppConfig.decidir == null) {
            dialog.dismiss();
            Utils.showMessage(this, "Faltan parametros de Decidir SDK.", Toast.LENGTH_LONG);
            return;
        }

        try {
            //Call decidir SDK to get token
            AppConfig.decidir.createPaymentToken(paymentToken, MyCardsActivity.this, CreditCardActivity.DETECCION_FRAUDE, CreditCardActivity.TIMEOUT_FRAUDE, new DecidirCallback<DecidirResponse<PaymentTokenResponse>>() {

                @Override
                public void onSuccess(DecidirResponse<PaymentTokenResponse> response) {
                    dialog.setMessage(getString(R.string.adding_card));

                    // substring(0, 6) is safe here because checkNewCard has already required at
                    // least 14 characters.
                    String cardBin = getCardNumber().substring(0, 6);
                    String tokenCard = response.getResult().getId();

                    // The spinner position is mapped to the index into the brand arrays.
                    int brandIndex = cardsIndex.get(spinnerCardsType.getSelectedItemPosition());
                    int prismaMethodId;
                    String cardBrand;
                    if (isDebit) {
                        prismaMethodId = debitCardMetodoPago[brandIndex];
                        cardBrand = getString(debitCard[brandIndex]);
                    }
                    else {
                        prismaMethodId = creditCardMetodoPago[brandIndex];
                        cardBrand = getString(creditCard[brandIndex]);
                    }

                    // The dialog is handed over still showing, now with the "adding card" message,
                    // so pagar is responsible for dismissing it.
                    pagar(dialog, cardBin, cardBrand, tokenCard, prismaMethodId);
                }

                @Override
                public void onFailure(DecidirException exception) {
                    dialog.dismiss();
                    showError(exception.getMessage());
                }
            });
        } catch (Exception ex) {
            dialog.dismiss();
            showError(ex.getMessage());
        }
    }
    

    /**
     * Posts the bin, brand label, SDK card token, payment method id, customer number and session
     * token to the add-card endpoint, then dismisses the dialog on each path. An "OK" reply opens
     * the success dialog, whose accept reloads the list; other replies show the server's detail
     * text.
     */
    void pagar(final ProgressDialog dialog, String bin, String cardBrand, String tokenCard, int prismaMethodId) {
        AddCardWrapper addCardWrapper = new AddCardWrapper();
        addCardWrapper.setBin(bin);
        addCardWrapper.setMarcaTarjeta(cardBrand);
        addCardWrapper.setTokenTarjeta(tokenCard);
        addCardWrapper.setPrismaMetodoPagoId(prismaMethodId);
        addCardWrapper.setNumClienteBasis(UserUtils.getInstance().getSelectedComerceNumClienteBasis());
        addCardWrapper.setTokenSession(UserUtils.getInstance().getToken());

        ApiClientService apiClientService = ClientService.getRetro().create(ApiClientService.class);
        Call<GenericResponse> call = apiClientService.agregarTarjeta(addCardWrapper);

        try {
            call.enqueue(new Callback<GenericResponse>() {
                @Override
                public void onResponse(Call<GenericResponse> call, Response<GenericResponse> response) {
                    dialog.dismiss();
                    if (response.body() == null) {
                        // A reply without a body, e.g. a non-2xx status, is reported as a generic
                        // network error.
                        showError(getString(R.string.error_network_generic));
                    }
                    else if ("OK".equals(response.body().getResponse())) {
                        showMessageConfirmacion(getString(R.string.label_exito), getString(R.string.tarjeta_agregada_exito), R.drawable.ic_success);
                    }
                    else {
                        // When the detail is null, showError falls back to the generic network
                        // message.
                        showError(response.body().getResponseDetail());
                    }
                }

                @Override
                public void onFailure(Call<GenericResponse> call, Throwable t) {
                    dialog.dismiss();
                    try {
                        // Unknown host, socket timeout and connection refusal are shown as the
                        // no-connection message; any other throwable is shown as the generic
                        // network error.
                        if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || t instanceof ConnectException) {
                            showError(getString(R.string.error_no_wifi));
                        }
                        else {
                            showError(getString(R.string.error_network_generic));
                        }
                    } catch (Exception e) {
                        showError(getString(R.string.error_network_generic));
                    }
                }
            });
        } catch (Exception ex) {
            dialog.dismiss();
            showError(getString(R.string.error_no_wifi));
        }
    }

    /**
     * Shows the help layout dialog_credit_card_info in a cancelable dialog with a single accept
     * button.
     */
    void info() {
        View view = getLayoutInflater().inflate(R.layout.dialog_credit_card_info, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true)
                .setNegativeButton(getString(R.string.accept), null)
                .setView(view)
                .create()
                .show()
        ;
    }

    /**
     * Shows a modal error dialog; a null message is replaced by the generic network error text so
     * the dialog is never blank.
     */
    void showError(String message) {
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.label_error))
		.setMessage(message == null ? getString(R.string.error_network_generic) : message)
		.setIcon(R.drawable.ic_error)
		.setNegativeButton(getString(R.string.accept), null)
		.show();
	}

    private void showMessage(String message) {
        Utils.showMessage(this, message, Toast.LENGTH_LONG);
    }

	/**
	 * Accepting this dialog calls getMisTarjetas, which is how the list refreshes after a card is
	 * added or a delete reply is handled.
	 */
	void showMessageConfirmacion(String title, String message, int icon) {
		new AlertDialog.Builder(this)
		.setTitle(title)
	    .setMessage(message)
	    .setIcon(icon)
	    .setNegativeButton(getString(R.string.accept), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				getMisTarjetas();
			}
		}).show();
	}

    
    /**
     * Advances focus once a field reaches maxCount characters. It moves to the layout's
     * next-focus-forward view when one is set, otherwise it hides the keyboard. After each change
     * it also refreshes the card type icon.
     */
    class EditTextWatcher implements TextWatcher {

        EditText editText;
        int maxCount;

        public EditTextWatcher(EditText editText, int maxCount) {
            super();
            this.editText = editText;
            this.maxCount = maxCount;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Uses == rather than >=, so focus moves only at the moment the length reaches
            // maxCount, not on every later edit of a full field.
            if (editText.getText().length() == maxCount) {
                int nextId = editText.getNextFocusForwardId();
                // View.NO_ID means the layout sets no forward target.
                if (nextId != View.NO_ID) {
                    findViewById(nextId).requestFocus();
                }
                else {
                    Utils.hideSoftKeyboard(MyCardsActivity.this);
                }
            }
            onCardNumberChanged();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
    }
}
