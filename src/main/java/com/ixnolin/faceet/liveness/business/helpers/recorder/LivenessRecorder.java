package com.ixnolin.faceet.liveness.business.helpers.recorder;

import android.graphics.Bitmap;
import android.util.Size;

import androidx.lifecycle.MutableLiveData;

import com.ixnolin.faceet.liveness.business.helpers.detectors.FrameDetector;
import com.ixnolin.faceet.liveness.business.models.Landmark;
import com.ixnolin.faceet.liveness.business.models.LivenessState;
import com.ixnolin.faceet.liveness.business.models.OvalFrame;
import com.ixnolin.faceet.liveness.business.repositories.EvidenceRepository;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Records the face at two distances: framed in the first oval, then brought closer to fill the
 * widened oval. The evidence is left in EvidenceRepository for the liveness check.
 */
public final class LivenessRecorder {
    public static final float WIDEST_RATIO = 0.92f;
    public static final float MIN_FILL = 0.6f;
    public static final float MAX_FILL = 0.9f;

    public final FrameDetector frameDetector = new FrameDetector();
    public final MutableLiveData<LivenessState> state = new MutableLiveData<>();
    public final AtomicBoolean cameraReady = new AtomicBoolean();
    public final EvidenceRepository evidence = EvidenceRepository.INSTANCE;

    // Called on the camera's analysis thread; once the recording is done or stopped, frames are dropped
    public final FrameDetector.FrameDetectorListener detectorListener = new FrameDetector.FrameDetectorListener() {
        @Override
        public void onFaceNotFound() {
            if (cameraReady.get())
                state.postValue(LivenessState.NO_FACE);
        }

        @Override
        public void onFaceFound(Bitmap frame, OvalFrame ovalFrame, List<Landmark> landmarks, boolean inOval, float fill) {
            int recorded = evidence.faceEvidences.size();
            // While the oval widens, frames are not judged
            if (!cameraReady.get() || recorded == 1 && ovalFrame.ratio != WIDEST_RATIO)
                return;
            // A face too near cannot fit the oval either: asking to move away comes first
            if (fill > MAX_FILL)
                state.postValue(LivenessState.TOO_NEAR);
            else if (!inOval)
                state.postValue(LivenessState.FACE_OUTSIDE);
            else if (fill < MIN_FILL)
                state.postValue(LivenessState.TOO_FAR);
            else if (recorded == 0) {
                evidence.faceEvidences.add(landmarks);
                evidence.auditTrailBitmap = frame;
                evidence.cameraSize = new Size(frame.getWidth(), frame.getHeight());
                state.postValue(LivenessState.OVAL_OPENING);
            } else {
                evidence.faceEvidences.add(landmarks);
                cameraReady.set(false);
                state.postValue(LivenessState.COMPLETED);
            }
        }
    };

    public LivenessRecorder() {
        evidence.faceEvidences.clear();
        evidence.auditTrailBitmap = null;
        evidence.cameraSize = null;
    }
}
