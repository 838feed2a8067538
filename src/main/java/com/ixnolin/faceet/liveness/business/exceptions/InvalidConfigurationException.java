/*
 * Error for missing or invalid configuration with code 10; the showable flag is left false.
 */
package com.ixnolin.faceet.liveness.business.exceptions;

public final class InvalidConfigurationException extends BaseException {

    private static final String MESSAGE = "Configuration does not set or is invalid";
    private static final int CODE = 10;

    public InvalidConfigurationException() {
        super(MESSAGE, CODE);
    }
}
