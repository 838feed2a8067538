package com.ixnolin.faceet.eid.utils;

import android.content.Context;

import com.ixnolin.faceet.liveness.utils.LivenessRootDetector;

/**
 * The eID SDK's name for the liveness SDK's root detection.
 */
public final class RootChecker {

    private RootChecker() {
    }

    public static boolean isDeviceRooted(Context context) {
        return LivenessRootDetector.isDeviceRooted(context);
    }
}
