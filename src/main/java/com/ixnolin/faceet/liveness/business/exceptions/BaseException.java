/*
 * Base checked exception for liveness errors, carrying a numeric code and a flag that says whether
 * the error may be shown to the user; the flag stays false unless a subclass constructor sets it.
 */
package com.ixnolin.faceet.liveness.business.exceptions;

public class BaseException extends Exception {
    private static final String DEFAULT_MESSAGE = "Exception happened during checking liveness";
    private final int code;
    public boolean eligibleToShowToUser;


    public BaseException(String message, int code) {
        super(message);
        this.code = code;
    }

    public BaseException(String message, Throwable e, int code) {
        super(message, e);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the same fixed generic text whatever message was passed to the constructor.
     */
    public String getDefaultMessage() {
        return BaseException.DEFAULT_MESSAGE;
    }

    public boolean isEligibleToShowToUser() {
        return eligibleToShowToUser;
    }
}
