// Stand-in for the Decidir payment-token SDK, which no registry serves; written from the app's calls only.
// No gateway is reached: data a gateway would refuse goes to onFailure, anything else gets a token id
// derived from the card data, the key and a counter. Callbacks are posted to the main thread.
package com.android.decidir.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.decidir.sdk.dto.CardHolderIdentification;
import com.android.decidir.sdk.dto.DecidirResponse;
import com.android.decidir.sdk.dto.PaymentToken;
import com.android.decidir.sdk.dto.PaymentTokenResponse;
import com.android.decidir.sdk.dto.PaymentTokenWithCardToken;
import com.android.decidir.sdk.exceptions.DecidirException;
import com.android.decidir.sdk.services.DecidirCallback;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class DecidirPaymentToken {
    private static final AtomicInteger counter = new AtomicInteger();

    private final String apiKey;
    private final String apiUrl;

    public DecidirPaymentToken(String apiKey, String apiUrl) {
        this.apiKey = apiKey;
        this.apiUrl = apiUrl;
    }

    /**
     * Context, withCybersource and timeout are ignored here and in
     * createPaymentTokenWithCardToken, while the SDK uses them when it sends its request to the
     * gateway.
     */
    public void createPaymentToken(PaymentToken paymentToken, Context context, Boolean withCybersource, int timeout,
                                   DecidirCallback<DecidirResponse<PaymentTokenResponse>> callback) {
        String error = checkKey();
        if (error == null) {
            if (paymentToken == null) {
                error = "Faltan los datos de la tarjeta.";
            } else {
                error = checkCard(paymentToken);
            }
        }
        answer(error, error == null ? paymentToken.getCard_number() : null, callback);
    }

    public void createPaymentTokenWithCardToken(PaymentTokenWithCardToken paymentToken, Context context, Boolean withCybersource,
                                                int timeout, DecidirCallback<DecidirResponse<PaymentTokenResponse>> callback) {
        String error = checkKey();
        if (error == null) {
            if (paymentToken == null || isEmpty(paymentToken.getToken())) {
                error = "Token de tarjeta inválido.";
            } else if (!isCvv(paymentToken.getSecurity_code())) {
                error = "Código de seguridad inválido.";
            }
        }
        answer(error, error == null ? paymentToken.getToken() : null, callback);
    }

    private String checkKey() {
        if (isEmpty(apiKey) || isEmpty(apiUrl)) {
            return "Clave pública o URL de Decidir inválida.";
        }
        return null;
    }

    private static String checkCard(PaymentToken token) {
        String number = token.getCard_number();
        if (!isDigits(number) || number.length() < 13 || number.length() > 19) {
            return "Número de tarjeta inválido.";
        }
        if (!isCvv(token.getSecurity_code())) {
            return "Código de seguridad inválido.";
        }
        String month = token.getCard_expiration_month();
        if (!isDigits(month) || month.length() > 2 || Integer.parseInt(month) < 1 || Integer.parseInt(month) > 12) {
            return "Mes de vencimiento inválido.";
        }
        String year = token.getCard_expiration_year();
        if (!isDigits(year) || (year.length() != 2 && year.length() != 4)) {
            return "Año de vencimiento inválido.";
        }
        if (isEmpty(token.getCard_holder_name()) || token.getCard_holder_name().trim().isEmpty()) {
            return "Falta el nombre del titular.";
        }
        CardHolderIdentification identification = token.getCard_holder_identification();
        if (identification == null || identification.getType() == null || !isDigits(identification.getNumber())) {
            return "Documento del titular inválido.";
        }
        return null;
    }

    private void answer(final String error, String cardData, final DecidirCallback<DecidirResponse<PaymentTokenResponse>> callback) {
        final String id = error == null ? newId(cardData) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onFailure(new DecidirException(error));
                } else {
                    callback.onSuccess(new DecidirResponse<>(new PaymentTokenResponse(id)));
                }
            }
        });
    }

    private String newId(String cardData) {
        String seed = apiKey + "|" + cardData + "|" + counter.incrementAndGet();
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }

    private static boolean isCvv(String code) {
        return isDigits(code) && code.length() >= 3 && code.length() <= 4;
    }

    private static boolean isDigits(String s) {
        if (isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
