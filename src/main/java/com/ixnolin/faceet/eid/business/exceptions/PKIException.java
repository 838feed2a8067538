/*
 * Wraps the security exception from a license that could not be decrypted, keeping it as the
 * cause, under a fixed message and code.
 */
package com.ixnolin.faceet.eid.business.exceptions;

public final class PKIException extends EIDBaseException {

    private static final String MESSAGE = "License could not be decrypted";

    private static final int CODE = 14;

    public PKIException(Throwable throwable) {
        super(MESSAGE, throwable, CODE);
    }

}
