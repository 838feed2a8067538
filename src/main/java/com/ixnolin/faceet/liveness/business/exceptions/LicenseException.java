/*
 * A malformed license, with a fixed message and code, keeping the Throwable that caused it.
 */
package com.ixnolin.faceet.liveness.business.exceptions;

public final class LicenseException extends BaseException {
    private static final String MESSAGE = "License is malformed";
    private static final int CODE = 11;

    public LicenseException(Throwable throwable) {
        super(MESSAGE, throwable, CODE);
    }
}
