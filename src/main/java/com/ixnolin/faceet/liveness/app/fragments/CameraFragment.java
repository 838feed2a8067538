/*
 * Drives the camera step. CameraOvalView hands each frame to the session's FrameDetector on the
 * analysis thread. The recorder turns detections into LivenessState values posted to LiveData, and
 * showState renders them on the main thread. OVAL_OPENING starts the widening animation, and
 * COMPLETED stops the session before telling the callback. The session and the camera binding are
 * released in onDestroyView.
 */
package com.ixnolin.faceet.liveness.app.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.ixnolin.faceet.liveness.R;
import com.ixnolin.faceet.liveness.app.custom_views.AnimatableTextView;
import com.ixnolin.faceet.liveness.app.custom_views.CameraOvalView;
import com.ixnolin.faceet.liveness.app.custom_views.OvalOverlayView;
import com.ixnolin.faceet.liveness.business.helpers.LivenessSession;
import com.ixnolin.faceet.liveness.business.helpers.recorder.LivenessRecorder;
import com.ixnolin.faceet.liveness.business.models.ImageFrame;
import com.ixnolin.faceet.liveness.business.models.LivenessState;
import com.ixnolin.faceet.liveness.business.models.OvalFrame;

/**
 * The camera step: shows the preview in the oval, a hint for each state of the recorder, and
 * reports the end of the recording (or a camera error) to the callback.
 */
public final class CameraFragment extends Fragment {

    /**
     * Despite its name, this callback receives the completion and the brightness request as well.
     */
    public final CameraCallback errorListener;
    /**
     * Built together with the fragment. Its LivenessRecorder constructor clears
     * EvidenceRepository, so creating a new CameraFragment discards any evidence that was left
     * over.
     */
    public final LivenessSession livenessSession = new LivenessSession();
    public AnimatableTextView headerView;
    public AppCompatImageView bottomImageView;
    public CameraOvalView cameraOvalView;

    public CameraFragment(CameraCallback callback) {
        this.errorListener = callback;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerView = view.findViewById(R.id.hint_text_view);
        bottomImageView = view.findViewById(R.id.bottom_image_view);
        cameraOvalView = view.findViewById(R.id.camera_oval_view);
        // Frames go straight to this fragment's detector, so a frame can only be judged after the
        // view exists.
        cameraOvalView.setCameraOvalListener(new LivenessFragmentListener(this));
        // Bound to the view's lifecycle, so states posted after onDestroyView no longer reach
        // views that are gone.
        livenessSession.recorder.state.observe(getViewLifecycleOwner(), this::showState);
        // Brightness is requested before the preview fades in, so the face is already lit by the
        // time frames matter.
        errorListener.onMaxBrightnessNeeded();
        cameraOvalView.fadeInPreview();
    }

    public void showState(LivenessState state) {
        headerView.setTextWithAnimation(getString(hintOf(state)));
        if (state == LivenessState.OVAL_OPENING)
            openOval();
        else if (state == LivenessState.COMPLETED) {
            // The progress bar is shown while the host moves on to the server check.
            cameraOvalView.progressBar.setVisibility(View.VISIBLE);
            // The recorder already cleared cameraReady before posting COMPLETED. stop also
            // detaches the recorder's listener before onCompleted is called.
            livenessSession.stop();
            errorListener.onCompleted();
        }
    }

    // Widens the oval, so the face must come closer to fill it
    public void openOval() {
        OvalOverlayView overlay = cameraOvalView.overlay;
        // Animates from wherever the oval currently is, normally the first-distance ratio, to 0.92
        // over the view's configured duration.
        ValueAnimator animator = ValueAnimator.ofFloat(overlay.currentRatio, LivenessRecorder.WIDEST_RATIO);
        animator.setDuration(cameraOvalView.openAnimationDuration);
        animator.addUpdateListener(animation -> overlay.setCurrentRatio((float) animation.getAnimatedValue()));
        // The recorder ignores second-distance frames until ovalFrame.ratio equals WIDEST_RATIO
        // (compared with !=), so the ratio is pinned to that constant at the end.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The recorder waits for exactly the widest ratio
                overlay.setCurrentRatio(LivenessRecorder.WIDEST_RATIO);
            }
        });
        animator.start();
    }

    /**
     * TOO_FAR and OVAL_OPENING share move_closer because the widened oval needs the face nearer.
     * BEFORE_START and any unlisted state fall through to frame_your_face.
     */
    private static int hintOf(LivenessState state) {
        switch (state) {
            case NO_FACE:
                return R.string.look_straight;
            case FACE_OUTSIDE:
                return R.string.center_your_face;
            case TOO_FAR:
            case OVAL_OPENING:
                return R.string.move_closer;
            case TOO_NEAR:
                return R.string.move_away;
            case COMPLETED:
                return R.string.hold_steady;
            default:
                return R.string.frame_your_face;
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the session first, so frames still in flight while the camera unbinds are dropped.
        livenessSession.stop();
        // The provider may still be null if the preview never finished binding.
        if (cameraOvalView.preview.cameraProvider != null)
            cameraOvalView.preview.cameraProvider.unbindAll();
        super.onDestroyView();
    }

    /**
     * FrameDetector.detect notifies listeners while holding the detector's lock, and
     * LivenessSession.stop removes its listener under the same lock, so a stop cannot interleave
     * with a listener loop.
     */
    public static final class LivenessFragmentListener implements CameraOvalView.OvalListener {
        public final CameraFragment fragment;

        public LivenessFragmentListener(CameraFragment fragment) {
            this.fragment = fragment;
        }

        // Called on the camera's analysis thread
        public void onFrameReceived(ImageFrame imageFrame, OvalFrame ovalFrame) {
            fragment.livenessSession.recorder.frameDetector.detect(imageFrame, ovalFrame);
        }
    }
}
