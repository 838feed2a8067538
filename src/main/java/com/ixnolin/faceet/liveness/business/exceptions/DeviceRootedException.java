/*
 * Rooted-device error with code 12, marked as showable to the user.
 */
package com.ixnolin.faceet.liveness.business.exceptions;

public final class DeviceRootedException extends BaseException {
    private static final String MESSAGE = "Device is rooted";
    private static final int CODE = 12;

    public DeviceRootedException() {
        super(MESSAGE, CODE);
        eligibleToShowToUser = true;
    }
}
