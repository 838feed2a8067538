package com.ixnolin.faceet.liveness.business.models;

import android.graphics.RectF;

/** The oval's bounds in the coordinates of the upright frame, and how wide the oval is drawn. */
public final class OvalFrame {
    public final RectF rect;
    public final boolean isInitialRatio;
    public final float ratio;

    public OvalFrame(RectF rect, boolean isInitialRatio, float ratio) {
        this.rect = rect;
        this.isInitialRatio = isInitialRatio;
        this.ratio = ratio;
    }
}
