/*
 * A license failure with a fixed message and code. It leaves eligibleToShowToUser false, so
 * callers should show the default message instead.
 */
package com.ixnolin.faceet.eid.business.exceptions;

public final class InvalidLicenseException extends EIDBaseException {

    private static final String MESSAGE = "License is not set or is invalid";

    private static final int CODE = 13;

    public InvalidLicenseException() {
        super(MESSAGE, CODE);
    }

}
