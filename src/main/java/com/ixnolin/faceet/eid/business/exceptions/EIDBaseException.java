/*
 * Base for the eID errors. It carries an integer code, a fixed default message and a public flag.
 * finishWithError reads the flag to choose between the exception's own message and the default
 * message plus the code.
 */
package com.ixnolin.faceet.eid.business.exceptions;

public class EIDBaseException extends Exception {

    private static final String DEFAULT_MESSAGE = "Exception happened during checking liveness";

    private final int code;

    /**
     * Left false by the constructors, so subclasses must set it themselves to expose their
     * message.
     */
    public boolean eligibleToShowToUser;

    public EIDBaseException(String message, int code) {
        super(message);
        this.code = code;
    }

    public EIDBaseException(String message, Throwable throwable, int code) {
        super(message, throwable);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getDefaultMessage() {
        return DEFAULT_MESSAGE;
    }

    public boolean isEligibleToShowToUser() {
        return this.eligibleToShowToUser;
    }
}
