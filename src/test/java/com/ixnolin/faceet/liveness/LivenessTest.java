/*
 * Robolectric tests of the liveness flow, from LivenessSDK.start to the result intent the host
 * receives. They cover the launch arguments and the root check, refusal in onCreate, the camera
 * permission step, callback results, and a full check against a local server held in the server
 * field. The licence passed is never valid, so onCreate always sets code 10. Later tests drive the
 * activity's steps by hand after that refusal, and each new result replaces the previous one.
 */
package com.ixnolin.faceet.liveness;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Parcel;
import android.util.Size;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.ixnolin.faceet.liveness.app.LivenessSDK;
import com.ixnolin.faceet.liveness.app.activities.LivenessActivity;
import com.ixnolin.faceet.liveness.app.fragments.CameraFragment;
import com.ixnolin.faceet.liveness.business.exceptions.DeviceRootedException;
import com.ixnolin.faceet.liveness.business.exceptions.InternalException;
import com.ixnolin.faceet.liveness.business.helpers.network.HeaderInterceptor;
import com.ixnolin.faceet.liveness.business.helpers.network.RequestFactory;
import com.ixnolin.faceet.liveness.business.helpers.network.RetrofitService;
import com.ixnolin.faceet.liveness.business.models.Landmark;
import com.ixnolin.faceet.liveness.business.repositories.EvidenceRepository;
import com.ixnolin.faceet.liveness.server.LivenessServerStandIn;
import com.ixnolin.faceet.liveness.utils.EncryptionUtil;
import com.ixnolin.faceet.liveness.utils.LocaleHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LivenessTest {
    private static final String PIN = "sha256/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=";
    /**
     * A platform drawable, so the logo check needs no app resource.
     */
    private static final int LOGO = android.R.drawable.ic_menu_camera;
    /**
     * Set up lazily by check, which only creates it while it is still null.
     */
    private static LivenessServerStandIn server;

    /**
     * Uses the FA locale, the given ssn and a licence that never validates, then runs create,
     * where the activity refuses it.
     */
    private static ActivityController<LivenessActivity> create(String ssn) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivenessActivity.class)
                .putExtra(LivenessActivity.CONFIGURATION, new LivenessActivity.Configuration(LivenessActivity.Configuration.Locale.FA, ssn, "not-a-licence", LOGO));
        return Robolectric.buildActivity(LivenessActivity.class, intent).create();
    }

    private static void assertResult(Activity activity, int code, String errorCode) {
        assertEquals(code, shadowOf(activity).getResultCode());
        assertEquals(errorCode, shadowOf(activity).getResultIntent().getStringExtra(LivenessActivity.ERROR_CODE));
    }

    @Test
    public void startLaunchesTheActivityWithItsConfigurationUnlessRooted() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        LivenessSDK.start(host, "fa", "0012345678", "licence", LOGO);
        ShadowActivity.IntentForResult forResult = shadowOf(host).getNextStartedActivityForResult();
        Intent started = forResult.intent;
        assertEquals(1000, forResult.requestCode);
        assertEquals(LivenessActivity.class.getName(), started.getComponent().getClassName());
        // The configuration is written, read back through CREATOR and written again, so the final
        // read proves both directions agree on field order: language, ssn, licence, logo.
        Parcel parcel = Parcel.obtain();
        started.<LivenessActivity.Configuration>getParcelableExtra(LivenessActivity.CONFIGURATION).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        LivenessActivity.Configuration.CREATOR.createFromParcel(parcel).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The language is stored upper-cased: "fa" becomes "FA".
        assertEquals(List.of("FA", "0012345678", "licence", LOGO), List.of(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt()));
        // The mixed-case "En" is accepted, and an unknown language such as "de" throws.
        LivenessSDK.start(host, "En", "0012345678", "licence", LOGO);
        assertNotNull(shadowOf(host).getNextStartedActivity());
        assertThrows(IllegalArgumentException.class, () -> LivenessSDK.start(host, "de", "1", "licence", LOGO));

        shadowOf(host).clearNextStartedActivities();
        // With test-keys tags the device counts as rooted, so start throws and launches nothing.
        ShadowBuild.setTags("test-keys");
        assertThrows(DeviceRootedException.class, () -> LivenessSDK.start(host, "fa", "1", "licence", LOGO));
        assertNull(shadowOf(host).getNextStartedActivity());
        // Without a configuration the activity would give code 10, but here it gives 12, so the
        // root check runs before the configuration check.
        assertResult(Robolectric.buildActivity(LivenessActivity.class).create().get(), RESULT_CANCELED, "12");
    }

    @Test
    public void onCreateRefusesAMissingConfigurationAndEveryLicence() {
        assertResult(Robolectric.buildActivity(LivenessActivity.class).create().get(), RESULT_CANCELED, "10");
        LivenessActivity activity = create("0012345678").get();
        assertResult(activity, RESULT_CANCELED, "10");
        assertEquals("Exception happened during checking liveness, CODE: 10", shadowOf(activity).getResultIntent().getStringExtra(LivenessActivity.ERROR_MESSAGE));
        // FLAG_SECURE, the logo and the FA locale are all in place on a refused activity, so they
        // are applied before the licence check.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        assertNotNull(activity.<AppCompatImageView>findViewById(R.id.logo_image).getDrawable());
        assertEquals("fa", LocaleHelper.getLocale().getLanguage());
    }

    // Tests begin behind the licence check: the activity is created (and refused), then driven
    @Test
    public void behindTheLicenceTheCameraStepAndTheResultsReachTheHost() {
        ActivityController<LivenessActivity> controller = create("0012345678");
        LivenessActivity activity = controller.get();
        activity.setupLiveness();
        // The permission is not granted yet, so this requests CAMERA instead of showing the
        // camera.
        activity.startCameraIfPermitted();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        controller.start();
        // The denied permission appears as result code 2.
        assertResult(activity, RESULT_CANCELED, "2");

        // Once the permission is granted on the shadow application, the next call skips the
        // request and shows CameraFragment.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.startCameraIfPermitted();
        // Fragment transactions commit asynchronously, so they are flushed before the fragment is
        // looked up.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.liveness_fragment_container) instanceof CameraFragment);

        // Back during the camera step reports RESULT_OK, not live and with no token.
        activity.onBackPressed();
        assertEquals(RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra(LivenessActivity.IS_LIVE, true));
        assertNull(shadowOf(activity).getResultIntent().getStringExtra(LivenessActivity.LIVENESS_REFERENCE_TOKEN));
        activity.livenessCheckFragment.callback.onResult(true, "token");
        assertEquals("token", shadowOf(activity).getResultIntent().getStringExtra(LivenessActivity.LIVENESS_REFERENCE_TOKEN));
        activity.livenessCheckFragment.callback.onError(new InternalException());
        // An InternalException maps to code 9 with a generic message.
        assertResult(activity, RESULT_CANCELED, "9");
        assertEquals("Some unknown errors happened", shadowOf(activity).getResultIntent().getStringExtra(LivenessActivity.ERROR_MESSAGE));
    }

    // Runs the check step in the activity against the stand-in server, and waits for its result
    private static Intent check(String ssn) throws Exception {
        // The server, EncryptionUtil and RequestFactory are set up on the first call only; later
        // calls rely on them staying set.
        if (server == null) {
            // The server is given the API key header name so it can record that header's value as
            // lastApiKey.
            server = new LivenessServerStandIn(HeaderInterceptor.API_KEY_HEADER);
            EncryptionUtil.initialize(RuntimeEnvironment.getApplication());
            RequestFactory.getInstance(server.url(), "licence-key", "127.0.0.1", PIN);
        }
        ActivityController<LivenessActivity> controller = create(ssn);
        LivenessActivity activity = controller.get();
        activity.setupLiveness(); // its new camera step clears the evidence: recorded again below
        EvidenceRepository.INSTANCE.faceEvidences.clear();
        // The evidence is two frames of two eye landmarks each, and the server must receive
        // exactly this list.
        EvidenceRepository.INSTANCE.faceEvidences.add(List.of(new Landmark("LEFT_EYE", 10, 20), new Landmark("RIGHT_EYE", 30, 20)));
        EvidenceRepository.INSTANCE.faceEvidences.add(List.of(new Landmark("LEFT_EYE", 5, 22), new Landmark("RIGHT_EYE", 40, 22)));
        EvidenceRepository.INSTANCE.auditTrailBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Sent as cameraSize and checked below as {"width":640,"height":480}.
        EvidenceRepository.INSTANCE.cameraSize = new Size(640, 480);
        // Shows the check step directly, skipping the camera.
        activity.showFragment(activity.livenessCheckFragment);
        controller.start().resume();
        // Polls up to 500 times, 20 ms apart (about 10 s), while the result still holds the code
        // 10 left by onCreate; idling the looper lets the network answer reach the result.
        for (int i = 0; i < 500 && "10".equals(shadowOf(activity).getResultIntent().getStringExtra(LivenessActivity.ERROR_CODE)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If no answer came in time, this still carries code 10.
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void theEvidenceReachesTheServerAndTheHostGetsItsAnswer() throws Exception {
        Intent result = check("0012345678");
        EvidenceRepository evidence = EvidenceRepository.INSTANCE;
        assertTrue(result.getBooleanExtra(LivenessActivity.IS_LIVE, false));
        assertNotNull(result.getStringExtra(LivenessActivity.LIVENESS_REFERENCE_TOKEN));
        // The server's recorded evidence must equal Gson's JSON of the list set up in check.
        assertEquals(new Gson().toJson(evidence.faceEvidences), server.lastEvidence);
        assertEquals("licence-key", server.lastApiKey);
        assertEquals("0012345678", server.lastRequest.get("nationalCode").getAsString());
        // The request carries EncryptionUtil's public key unchanged and the ssn as nationalCode.
        assertEquals(EncryptionUtil.getInstance().publicKey, server.lastRequest.get("publicKey").getAsString());
        assertEquals("{\"width\":640,\"height\":480}", server.lastRequest.get("cameraSize").toString());
        assertFalse(server.lastRequest.get("auditTrailImage").getAsString().isEmpty());

        assertEquals("9", check("").getStringExtra(LivenessActivity.ERROR_CODE)); // server answers 400
        // With the server stopped the request cannot connect, which the activity reports as code
        // 6.
        server.stop();
        // The finally block restarts the shared server even if the assertion fails.
        try {
            assertEquals("6", check("0012345678").getStringExtra(LivenessActivity.ERROR_CODE));
        } finally {
            server.start();
        }
        // The builder refuses an empty API url with IllegalArgumentException, even with a domain
        // and pin set.
        assertThrows(IllegalArgumentException.class, () -> new RetrofitService.Builder().apiUrl("").domain("127.0.0.1").pin(PIN).build());
    }
}
