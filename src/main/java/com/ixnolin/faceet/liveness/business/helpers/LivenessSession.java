/*
 * Owns one recorder per camera step. stop clears cameraReady and removes the recorder's listener
 * under the detector's lock, and calling it twice has no further effect.
 */
package com.ixnolin.faceet.liveness.business.helpers;

import com.ixnolin.faceet.liveness.business.helpers.recorder.LivenessRecorder;

public final class LivenessSession {
    public final LivenessRecorder recorder = new LivenessRecorder();

    // Frames that still arrive are dropped.
    public void stop() {
        recorder.cameraReady.set(false);
        synchronized (recorder.frameDetector) {
            recorder.frameDetector.listeners.remove(recorder.detectorListener);
        }
    }
}
