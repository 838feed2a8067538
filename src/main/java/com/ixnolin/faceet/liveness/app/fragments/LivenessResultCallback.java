/*
 * Receives the outcome of the liveness check: either the server's verdict with its reference
 * token, or an exception.
 */
package com.ixnolin.faceet.liveness.app.fragments;

import com.ixnolin.faceet.liveness.business.exceptions.BaseException;

public interface LivenessResultCallback {
    void onError(BaseException exception);

    void onResult(boolean isLive, String referenceToken);
}
