/*
 * A frame layout that stacks a camera preview, an oval overlay and a spinning progress bar, taken
 * by index from an inflated layout. It registers itself with the preview and the overlay; they
 * cast it back to read ovalRect, currentRatio and listener. The overlay fills ovalRect and
 * currentRatio on each draw, and the preview reads them for every camera frame. fadeInPreview
 * starts the camera and, once the fade ends, hooks the recorder to the frame detector. Errors from
 * the preview come in through onCameraError, which stops the session and hands the error to the
 * fragment.
 */
package com.ixnolin.faceet.liveness.app.custom_views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.ixnolin.faceet.liveness.R;
import com.ixnolin.faceet.liveness.app.fragments.CameraFragment;
import com.ixnolin.faceet.liveness.app.fragments.CameraFragment.LivenessFragmentListener;
import com.ixnolin.faceet.liveness.business.exceptions.BaseException;
import com.ixnolin.faceet.liveness.business.helpers.detectors.FrameDetector;
import com.ixnolin.faceet.liveness.business.helpers.detectors.FrameDetector.FrameDetectorListener;
import com.ixnolin.faceet.liveness.business.helpers.recorder.LivenessRecorder;
import com.ixnolin.faceet.liveness.business.models.LivenessState;
import com.ixnolin.faceet.liveness.utils.ContextUtils;

public final class CameraOvalView extends FrameLayout implements
        CameraPreview.PreviewListener,
        OvalOverlayView.SizeChangedListener {

    public final CameraPreview preview;
    public final OvalOverlayView overlay;
    public final IndeterminateOvalProgressBar progressBar;
    public final int openAnimationDuration;
    public final int fadeAnimationDuration;
    @Nullable
    public OvalListener listener;
    @Nullable
    public RectF ovalRect;
    /**
     * The overlay's ratio at its last draw, passed along with each camera frame.
     */
    public float currentRatio;

    public CameraOvalView(Context context) {
        this(context, null);
    }

    public CameraOvalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraOvalView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CameraOvalView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        ContextUtils.checkActivity(ContextUtils.getActivity(getContext()));
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.camera_oval_view, this, true);
        openAnimationDuration = getResources().getInteger(R.integer.open_oval_animation_duration);
        fadeAnimationDuration = getResources().getInteger(R.integer.camera_fade_animation_duration);
        // The inflated layout must put the preview, overlay and progress bar at children 0, 1 and
        // 2, or these casts throw ClassCastException.
        preview = (CameraPreview) getChildAt(0);
        overlay = (OvalOverlayView) getChildAt(1);
        progressBar = (IndeterminateOvalProgressBar) getChildAt(2);
        preview.setPreviewListener(this);
        overlay.setOnOvalSizeChangedListener(this);
    }

    @SuppressWarnings("unused")
    public void fadeInPreview() {
        overlay.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Alpha is zeroed before the preview becomes visible, so it does not show at full opacity
        // for a frame.
        preview.setAlpha(0f);
        preview.setVisibility(VISIBLE);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(fadeAnimationDuration);
        animator.addUpdateListener(animation -> preview.setAlpha((float) animation.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Without a listener the fade still runs, but the recorder is never connected.
                if (listener != null) {
                    // Once the preview is visible, the recorder starts receiving frames
                    LivenessRecorder recorder = ((LivenessFragmentListener) listener).fragment.livenessSession.recorder;
                    FrameDetector frameDetector = recorder.frameDetector;
                    FrameDetectorListener detectorListener = recorder.detectorListener;
                    // The add holds the detector's monitor, so it is serialized with any other
                    // code that synchronizes on the same detector.
                    synchronized (frameDetector) {
                        frameDetector.listeners.add(detectorListener);
                    }
                    // The state is set to BEFORE_START before the camera is marked ready.
                    recorder.state.setValue(LivenessState.BEFORE_START);
                    recorder.cameraReady.set(true);
                }
            }
        });
        animator.start();
        // The camera starts right away, during the fade; the binding itself finishes later on the
        // main thread.
        preview.start();
    }

    public void hideProgress() {
        // The progress bar's setVisibility override also cancels its spin.
        progressBar.setVisibility(GONE);
    }

    @SuppressWarnings("unused")
    public void setCameraOvalListener(OvalListener listener) {
        this.listener = listener;
    }

    public void onCameraError(BaseException e) {
        // With no listener set, the error is dropped.
        if (listener != null) {
            CameraFragment fragment = ((LivenessFragmentListener) listener).fragment;
            // Stops the session before reporting, so no more work is done on a failed camera.
            fragment.livenessSession.stop();
            fragment.errorListener.onError(e);
        }
    }


    /**
     * Has no methods; implementers are cast to concrete types to be used.
     */
    public interface OvalListener {
    }
}
