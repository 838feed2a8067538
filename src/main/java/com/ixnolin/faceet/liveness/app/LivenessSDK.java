/*
 * Entry point for a host app. start throws on rooted devices, packs its arguments into a
 * LivenessActivity.Configuration and launches that activity for a result under REQUEST_CODE, which
 * the host must match in onActivityResult.
 */
package com.ixnolin.faceet.liveness.app;

import android.app.Activity;
import android.content.Intent;

import com.ixnolin.faceet.liveness.app.activities.LivenessActivity;
import com.ixnolin.faceet.liveness.business.exceptions.DeviceRootedException;
import com.ixnolin.faceet.liveness.utils.LivenessRootDetector;

public final class LivenessSDK {

    public static final int REQUEST_CODE = 1000;

    public static void start(
        Activity yourActivity,
        String locale,
        String userSSN,
        String sdkLicense,
        int yourAppLogoResourceId
    ) throws DeviceRootedException {

        boolean isDeviceRooted = LivenessRootDetector.isDeviceRooted(yourActivity);
        if(isDeviceRooted)
            throw new DeviceRootedException();

        // The locale is upper-cased first, so "fa" or "En" are accepted, but any other value makes
        // valueOf throw IllegalArgumentException.
        LivenessActivity.Configuration configuration =
                new LivenessActivity.Configuration(LivenessActivity.Configuration.Locale.valueOf(locale.toUpperCase()), userSSN, sdkLicense, yourAppLogoResourceId);
        Intent intent = new Intent(yourActivity, LivenessActivity.class);
        intent.putExtra(LivenessActivity.CONFIGURATION, configuration);
        yourActivity.startActivityForResult(intent, REQUEST_CODE);
    }
}
