/*
 * Network error with code 6; only the constructor that takes a cause marks it as showable, and the
 * no-argument one leaves the flag false.
 */
package com.ixnolin.faceet.liveness.business.exceptions;

public final class HttpException extends BaseException {
    private static final String MESSAGE = "Some errors happened in network connectivity";
    private static final int CODE = 6;

    public HttpException() {
        super(MESSAGE, CODE);
    }

    public HttpException(Throwable throwable) {
        super(MESSAGE, throwable, CODE);
        eligibleToShowToUser = true;
    }
}
