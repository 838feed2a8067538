/*
 * Denied camera permission, with a fixed message and code. It sets eligibleToShowToUser, so its
 * own message may be shown to the user.
 */
package com.ixnolin.faceet.liveness.business.exceptions;

public final class CameraPermissionDeniedException extends BaseException {
    private static final String MESSAGE = "Camera permission is denied";
    private static final int CODE = 2;

    public CameraPermissionDeniedException() {
        super(MESSAGE, CODE);
        eligibleToShowToUser = true;
    }
}
