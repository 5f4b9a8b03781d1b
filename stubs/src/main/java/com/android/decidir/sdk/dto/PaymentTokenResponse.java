// Stand-in for the Decidir payment-token SDK, which no registry serves; written from the app's calls only.
package com.android.decidir.sdk.dto;

public class PaymentTokenResponse {
    private final String id;

    public PaymentTokenResponse(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
