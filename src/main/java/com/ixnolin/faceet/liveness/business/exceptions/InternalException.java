/*
 * Error for unknown failures with code 9, marked as showable to the user.
 */
package com.ixnolin.faceet.liveness.business.exceptions;

public final class InternalException extends BaseException {
    private static final String MESSAGE = "Some unknown errors happened";
    private static final int CODE = 9;

    public InternalException() {
        super(MESSAGE, CODE);
        eligibleToShowToUser = true;
    }
}
