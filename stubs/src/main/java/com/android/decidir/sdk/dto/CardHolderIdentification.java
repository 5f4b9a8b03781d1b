// Stand-in for the Decidir payment-token SDK, which no registry serves; written from the app's calls only.
package com.android.decidir.sdk.dto;

public class CardHolderIdentification {
    private IdentificationType type;
    private String number;

    public IdentificationType getType() {
        return type;
    }

    public void setType(IdentificationType type) {
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
