/*
 * How the camera step tells its host that it finished, that it failed, or that it needs maximum
 * brightness.
 */
package com.ixnolin.faceet.liveness.app.fragments;

import com.ixnolin.faceet.liveness.business.exceptions.BaseException;

public interface CameraCallback {
    void onCompleted();

    void onError(BaseException exception);

    void onMaxBrightnessNeeded();
}
