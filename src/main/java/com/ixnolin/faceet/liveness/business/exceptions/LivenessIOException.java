/*
 * Wraps an IOException under a fixed message and code. LivenessCheckFragment uses it for IO
 * failures while building its request.
 */
package com.ixnolin.faceet.liveness.business.exceptions;

import java.io.IOException;

public final class LivenessIOException extends BaseException {
    private static final String MESSAGE = "Reading or writing data failed";
    private static final int CODE = 7;

    public LivenessIOException(IOException exception) {
        super(MESSAGE, exception, CODE);
    }
}
