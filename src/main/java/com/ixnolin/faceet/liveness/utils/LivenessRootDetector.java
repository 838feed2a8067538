package com.ixnolin.faceet.liveness.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * The usual signs of a rooted Android device: a build signed with test keys, or an su binary or
 * Superuser app in one of the places root tools install them.
 */
public final class LivenessRootDetector {

    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
            "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"
    };

    private LivenessRootDetector() {
    }

    public static boolean isDeviceRooted(Context context) {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys"))
            return true;
        for (String path : SU_PATHS) {
            if (new File(path).exists())
                return true;
        }
        return false;
    }
}
