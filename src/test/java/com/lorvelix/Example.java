/*
 * Prints the React Native host's class, JS entry and package classes, then launches the liveness
 * and eID screens and prints the result each one set. LivenessActivity is built from the intent
 * that LivenessSDK.start fired for a result, so that call comes first. EIDActivity is built from
 * an intent made here.
 */
package com.lorvelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.ReactApplication;
import com.ixnolin.faceet.eid.app.activities.EIDActivity;
import com.ixnolin.faceet.liveness.app.LivenessSDK;
import com.ixnolin.faceet.liveness.app.activities.LivenessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

// The README's start: plays the host app's part under Robolectric and prints what came back.
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        MainReactNativeHost host = (MainReactNativeHost) ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost();
        System.out.println("MainApplication -> " + host.getClass().getSimpleName() + ", JS entry: " + host.getJSMainModuleName());
        host.getPackages().forEach(p -> System.out.println("  package " + p.getClass().getName()));

        Activity hostActivity = Robolectric.setupActivity(Activity.class);
        LivenessSDK.start(hostActivity, "fa", "0012345678", "my-licence", android.R.drawable.ic_menu_camera);
        // The next activity the host started for a result, with the extras that LivenessSDK.start
        // put on its intent.
        ShadowActivity.IntentForResult started = shadowOf(hostActivity).getNextStartedActivityForResult();
        // Built from that intent, the activity reads the same extras; setup takes it through
        // resume.
        Activity liveness = Robolectric.buildActivity(LivenessActivity.class, started.intent).setup().get();
        print("LivenessSDK.start (request " + started.requestCode + ")", liveness, LivenessActivity.ERROR_CODE, LivenessActivity.ERROR_MESSAGE);

        // EIDActivity reads its options from the "CONFIGURATION" extra.
        Intent eid = new Intent(hostActivity, EIDActivity.class).putExtra("CONFIGURATION",
                new EIDActivity.Configuration(EIDActivity.Configuration.Language.EN, "my-licence"));
        print("EIDActivity", Robolectric.buildActivity(EIDActivity.class, eid).setup().get(), EIDActivity.ERROR_CODE, EIDActivity.ERROR_MESSAGE);
    }

    /**
     * Reads the result intent the activity set; any code other than RESULT_OK prints as CANCELED,
     * and an absent extra prints as null.
     */
    private static void print(String what, Activity activity, String codeKey, String messageKey) {
        Intent data = shadowOf(activity).getResultIntent();
        System.out.println(what + " -> result " + (shadowOf(activity).getResultCode() == Activity.RESULT_OK ? "OK" : "CANCELED")
                + ", " + codeKey + "=" + data.getStringExtra(codeKey) + ", " + messageKey + "=" + data.getStringExtra(messageKey));
    }
}
