/*
 * Error with code 12, flagged eligible so that the finishing code shows "Device is rooted" rather
 * than the generic message.
 */
package com.ixnolin.faceet.eid.business.exceptions;

public final class DeviceRootedException extends EIDBaseException {

    private static final int CODE = 12;

    private static final String MESSAGE = "Device is rooted";

    public DeviceRootedException() {
        super(MESSAGE, CODE);
        this.eligibleToShowToUser = true;
    }

}
