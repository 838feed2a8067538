/*
 * A camera failure whose message and code come from the caller rather than being fixed.
 */
package com.ixnolin.faceet.liveness.business.exceptions;

public final class CameraException extends BaseException {

    public CameraException(String message, Throwable throwable, int code) {
        super(message, throwable, code);
    }
}
