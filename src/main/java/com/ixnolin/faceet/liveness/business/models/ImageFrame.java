package com.ixnolin.faceet.liveness.business.models;

import android.graphics.Bitmap;

/** A camera frame and the rotation that turns it upright. */
public final class ImageFrame {
    public final Bitmap bitmap;
    public final int rotation;

    public ImageFrame(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        this.rotation = rotation;
    }
}
