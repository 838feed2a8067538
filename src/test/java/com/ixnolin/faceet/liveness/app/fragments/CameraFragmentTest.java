/*
 * Robolectric tests that attach CameraFragment to a themed host activity, give the shadow
 * CameraManager one camera, feed drawn frames through ShadowImageAnalysis, and check the liveness
 * state, header hint, EvidenceRepository contents and callback events. Each camera test calls
 * start before frame, because frame uses the fragment that start creates. After every test the
 * ProcessCameraProvider is shut down. Callbacks append to the events list, which tests compare
 * whole, so both content and order matter. A last test checks that RoundedButton and
 * AnimatableTextView end visible and in place when shown during or after a hide.
 */
package com.ixnolin.faceet.liveness.app.fragments;

import static android.hardware.camera2.CameraCharacteristics.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Size;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.ixnolin.faceet.liveness.R;
import com.ixnolin.faceet.liveness.app.custom_views.AnimatableTextView;
import com.ixnolin.faceet.liveness.app.custom_views.RoundedButton;
import com.ixnolin.faceet.liveness.business.exceptions.BaseException;
import com.ixnolin.faceet.liveness.business.helpers.recorder.LivenessRecorder;
import com.ixnolin.faceet.liveness.business.models.LivenessState;
import com.ixnolin.faceet.liveness.business.repositories.EvidenceRepository;
import com.ixnolin.faceet.liveness.stubs.ShadowFaceDetector;
import com.ixnolin.faceet.liveness.stubs.ShadowImageAnalysis;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowImageAnalysis.class, ShadowFaceDetector.class})
public class CameraFragmentTest {
    // Frame size in pixels, portrait; the camera map in start offers only 320 by 180, yet the
    // first test expects the recorded cameraSize to be W by H.
    private static final int W = 180, H = 320;
    // JUnit builds a new instance for each test method, so each test starts with an empty list.
    private final List<String> events = new ArrayList<>();
    private final EvidenceRepository evidence = EvidenceRepository.INSTANCE;
    private CameraFragment fragment;

    // Sets the app theme before super.onCreate so the activity and the fragment's views are built
    // with it.
    public static class Host extends AppCompatActivity {
        protected void onCreate(Bundle state) {
            setTheme(R.style.Theme_Faceet_Liveness);
            super.onCreate(state);
        }
    }

    // Shows the fragment with one camera facing lensFacing; CameraX answers and the preview fades in
    private void start(int lensFacing) throws Exception {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        // Only this lens direction is set, so passing LENS_FACING_BACK leaves the device with no
        // front camera, which the error test relies on.
        shadow.set(LENS_FACING, lensFacing);
        shadow.set(INFO_SUPPORTED_HARDWARE_LEVEL, INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadow.set(SENSOR_ORIENTATION, 270);
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        // The same single size is offered for each of the three listed formats.
        for (int format : new int[]{0x21, 0x22, 0x23})
            map.addOutputSize(format, new Size(320, 180));
        shadow.set(SCALER_STREAM_CONFIGURATION_MAP, map.build());
        AppCompatActivity activity = Robolectric.setupActivity(Host.class);
        // The camera is registered on the activity's CameraManager after the activity exists and
        // before the fragment is added.
        shadowOf(activity.getSystemService(CameraManager.class)).addCamera("1", characteristics);
        fragment = new CameraFragment(new CameraCallback() {
            public void onCompleted() { events.add("completed"); }
            public void onError(BaseException e) {
                // The recorder is read at callback time: " stopped" is appended only when the
                // camera is no longer ready and no frame listener remains.
                LivenessRecorder recorder = fragment.livenessSession.recorder;
                boolean stopped = !recorder.cameraReady.get() && recorder.frameDetector.listeners.isEmpty();
                events.add(e.getClass().getSimpleName() + e.getCode() + (stopped ? " stopped" : ""));
            }
            public void onMaxBrightnessNeeded() { events.add("brightness"); }
        });
        // commitNow attaches the fragment synchronously, so its views exist before the provider
        // wait below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Blocks up to ten seconds for the CameraX provider and fails the test with a timeout
        // otherwise.
        ProcessCameraProvider.getInstance(activity).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // A light picture with, for a half-width a > 0, a skin-coloured face with dark eyes centred at (cx, H / 2)
    private void frame(float cx, float a) throws Exception {
        // Pixel i sits at column i % W and row i / W; x and y are offsets from the face centre,
        // with y growing downward.
        int[] px = new int[W * H];
        for (int i = 0; i < px.length; i++) {
            float x = i % W - cx, y = i / W - H / 2f;
            // Two eye discs of radius 0.12a centred at x = ±0.45a and 0.2a above the centre; with
            // a = 41.4 (0.23W) they sit at cx ± 18.6, row 151.7, radius about 5.
            boolean eye = Math.hypot(Math.abs(x) - 0.45 * a, y + 0.2 * a) < 0.12 * a;
            // The face is an ellipse with half-width a and half-height a·√1.8 ≈ 1.34a; with a = 0
            // both tests fail for every pixel, so the frame is plain background, the no-face case.
            px[i] = eye ? 0xFF202020 : x * x + y * y / 1.8f < a * a ? 0xFFE0AC8C : 0xFFC8C8D2;
        }
        // Robolectric draws no screen: the oval is drawn here, which places it for the frame path
        fragment.cameraOvalView.overlay.draw(new Canvas());
        // Hands the frame in with rotation 0, then idles the main looper so work posted to it
        // reaches the views before the asserts.
        ShadowImageAnalysis.deliver(px, W, H, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void farThenNearFaceIsRecordedAndCompletes() throws Exception {
        start(LENS_FACING_FRONT);
        // A centred face 82.8 px wide is recorded as the first evidence but still asks the user to
        // move closer.
        frame(W / 2f, 0.23f * W);
        assertEquals(1, evidence.faceEvidences.size());
        assertEquals(fragment.getString(R.string.move_closer), fragment.headerView.getText().toString());
        // The larger face, half-width 63 px, supplies the second evidence and finishes the
        // session.
        frame(W / 2f, 0.35f * W);
        // "brightness" is already there from start, before any frame; "completed" follows the
        // second frame.
        assertEquals(List.of("brightness", "completed"), events);
        assertTrue(fragment.cameraOvalView.progressBar.angle > 0); // the spinner turns
        assertEquals(2, evidence.faceEvidences.size());
        assertEquals(new Size(W, H), evidence.cameraSize);
        assertNotNull(evidence.auditTrailBitmap);
    }

    @Test
    public void framesWithoutAFramedFaceOnlyChangeTheHint() throws Exception {
        start(LENS_FACING_FRONT);
        // no face; a face left of the oval; too small for it; too big for it
        float[][] faces = {{0.5f, 0}, {0.2f, 0.23f}, {0.5f, 0.12f}, {0.5f, 0.3f}};
        LivenessState[] states = {LivenessState.NO_FACE, LivenessState.FACE_OUTSIDE, LivenessState.TOO_FAR, LivenessState.TOO_NEAR};
        int[] hints = {R.string.look_straight, R.string.center_your_face, R.string.move_closer, R.string.move_away};
        for (int i = 0; i < faces.length; i++) {
            frame(faces[i][0] * W, faces[i][1] * W);
            assertEquals(states[i], fragment.livenessSession.recorder.state.getValue());
            assertEquals(fragment.getString(hints[i]), fragment.headerView.getText().toString());
        }
        // None of these frames adds evidence, and the callback gets no event beyond the one from
        // start.
        assertEquals(0, evidence.faceEvidences.size());
        assertEquals(List.of("brightness"), events);
    }

    @Test
    public void cameraErrorReachesTheCallbackAndStopsTheSession() throws Exception {
        start(LENS_FACING_BACK); // no front camera
        // The error arrives during start itself; its entry is the class name plus code 1, with "
        // stopped" from the callback's check.
        assertEquals(List.of("brightness", "CameraException1 stopped"), events);
    }

    @Test
    public void viewsShownDuringTheirHideStayInPlace() {
        AppCompatActivity activity = Robolectric.setupActivity(Host.class);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        RoundedButton button = new RoundedButton(activity);
        AnimatableTextView hint = new AnimatableTextView(activity);
        column.addView(button);
        column.addView(hint); // below the button, so its top isn't 0
        activity.setContentView(column);
        shadowOf(Looper.getMainLooper()).idle();
        // Ensures top is non-zero, so the later check that Y equals top can tell a view that was
        // left offset from one that is in place.
        assertTrue(hint.getTop() > 0);
        hint.setVisibility(View.INVISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        hint.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a full hide and show, the drawn Y equals the layout top, so no translation is left
        // over.
        assertEquals(hint.getTop(), hint.getY(), 0);
        // shown again before the hide has faded
        for (View view : new View[]{hint, button}) {
            view.setVisibility(View.INVISIBLE);
            view.setVisibility(View.VISIBLE);
            // One second lets any running animation end before visibility and alpha are checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(View.VISIBLE, view.getVisibility());
            assertEquals(1f, view.getAlpha(), 0);
        }
    }

    @After
    public void shutDownCamera() throws Exception {
        ProcessCameraProvider.shutdown().get(10, TimeUnit.SECONDS);
    }
}
