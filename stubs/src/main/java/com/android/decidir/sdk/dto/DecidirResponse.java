// Stand-in for the Decidir payment-token SDK, which no registry serves; written from the app's calls only.
package com.android.decidir.sdk.dto;

public class DecidirResponse<T> {
    private final T result;

    public DecidirResponse(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}
