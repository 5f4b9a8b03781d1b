// Stand-in for the Decidir payment-token SDK, which no registry serves; written from the app's calls only.
package com.android.decidir.sdk.exceptions;

public class DecidirException extends Exception {
    public DecidirException(String message) {
        super(message);
    }
}
