package com.ixnolin.faceet.liveness.stubs;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands for the native part of android.media.FaceDetector (libFFTEm), which Robolectric lacks:
 * finds the skin-coloured region of the frame and the two dark eye blobs in its upper half, and
 * reports their mid-point and distance.
 */
@Implements(FaceDetector.class)
public class ShadowFaceDetector {
    private float midX, midY, eyesDistance;

    @Implementation
    protected int fft_detect(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        int left = w, right = -1, top = h, bottom = -1;
        for (int i = 0; i < px.length; i++) {
            int r = px[i] >> 16 & 255, g = px[i] >> 8 & 255, b = px[i] & 255;
            if (r > 95 && g > 40 && b > 20 && r - g > 15 && r > b) {
                left = Math.min(left, i % w); right = Math.max(right, i % w);
                top = Math.min(top, i / w); bottom = Math.max(bottom, i / w);
            }
        }
        // count, x sum and y sum of dark pixels left and right of the region's middle
        float[] eyes = new float[6];
        for (int y = top; y < (top + bottom) / 2; y++)
            for (int x = left; x <= right; x++) {
                int p = px[y * w + x];
                if ((p >> 16 & 255) + (p >> 8 & 255) + (p & 255) < 180) {
                    int k = x < (left + right) / 2 ? 0 : 3;
                    eyes[k]++; eyes[k + 1] += x; eyes[k + 2] += y;
                }
            }
        if (eyes[0] == 0 || eyes[3] == 0)
            return 0;
        float lx = eyes[1] / eyes[0], ly = eyes[2] / eyes[0], rx = eyes[4] / eyes[3], ry = eyes[5] / eyes[3];
        midX = (lx + rx) / 2;
        midY = (ly + ry) / 2;
        eyesDistance = (float) Math.hypot(rx - lx, ry - ly);
        return 1;
    }

    @Implementation
    protected void fft_get_face(FaceDetector.Face face, int i) {
        ReflectionHelpers.setField(face, "mMidPointX", midX);
        ReflectionHelpers.setField(face, "mMidPointY", midY);
        ReflectionHelpers.setField(face, "mEyesDist", eyesDistance);
    }
}
