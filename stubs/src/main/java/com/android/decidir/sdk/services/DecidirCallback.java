// Stand-in for the Decidir payment-token SDK, which no registry serves; written from the app's calls only.
package com.android.decidir.sdk.services;

import com.android.decidir.sdk.exceptions.DecidirException;

public interface DecidirCallback<T> {
    void onSuccess(T result);

    void onFailure(DecidirException exception);
}
