// Stands in for the system's task manager (android.app.ActivityClient) in up navigation: the
// task would route the up intent to the parent activity; Robolectric routes it nowhere, so this
// keeps it for the test to deliver.
package com.ixnolin.faceet.eid;

import android.content.Intent;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(className = "android.app.ActivityClient", isInAndroidSdk = false, minSdk = 31)
public class ShadowUpNavigation {

    public static final List<Intent> upIntents = new ArrayList<>();

    @Implementation
    protected boolean navigateUpTo(IBinder token, Intent destIntent, String resolvedType, int resultCode, Intent resultData) {
        upIntents.add(destIntent);
        return true;
    }
}
