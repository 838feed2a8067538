package com.ixnolin.faceet.liveness.business.helpers.detectors;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.FaceDetector;

import com.ixnolin.faceet.liveness.business.models.ImageFrame;
import com.ixnolin.faceet.liveness.business.models.Landmark;
import com.ixnolin.faceet.liveness.business.models.OvalFrame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds the face in a frame with the platform face detector, derives its landmarks from the eyes'
 * mid-point and distance, and tells the listeners where it sits against the oval.
 */
public final class FrameDetector {
    public final List<FrameDetectorListener> listeners = new ArrayList<>();

    public void detect(ImageFrame imageFrame, OvalFrame ovalFrame) {
        Bitmap source = imageFrame.bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(imageFrame.rotation);
        Bitmap upright = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        // The platform detector reads RGB_565 only
        Bitmap rgb565 = upright.copy(Bitmap.Config.RGB_565, false);
        FaceDetector.Face[] faces = new FaceDetector.Face[1];
        int found = new FaceDetector(rgb565.getWidth(), rgb565.getHeight(), 1).findFaces(rgb565, faces);
        synchronized (this) {
            if (found == 0) {
                for (FrameDetectorListener listener : listeners)
                    listener.onFaceNotFound();
                return;
            }
            PointF mid = new PointF();
            faces[0].getMidPoint(mid);
            float eyes = faces[0].eyesDistance();
            // A face is about 2.2 eye distances wide, its eyes 0.43 of its height from the top
            RectF face = new RectF(mid.x - 1.1f * eyes, mid.y - 1.3f * eyes, mid.x + 1.1f * eyes, mid.y + 1.7f * eyes);
            List<Landmark> landmarks = Arrays.asList(
                    new Landmark("LEFT_EYE", mid.x - eyes / 2, mid.y),
                    new Landmark("RIGHT_EYE", mid.x + eyes / 2, mid.y),
                    new Landmark("NOSE_BASE", mid.x, mid.y + 0.6f * eyes),
                    new Landmark("MOUTH_BOTTOM", mid.x, mid.y + 1.1f * eyes));
            boolean inOval = ovalFrame.rect.contains(face);
            float fill = face.width() / ovalFrame.rect.width();
            for (FrameDetectorListener listener : listeners)
                listener.onFaceFound(upright, ovalFrame, landmarks, inOval, fill);
        }
    }

    public interface FrameDetectorListener {
        void onFaceNotFound();

        // fill: the face's width over the oval's
        void onFaceFound(Bitmap frame, OvalFrame ovalFrame, List<Landmark> landmarks, boolean inOval, float fill);
    }
}
