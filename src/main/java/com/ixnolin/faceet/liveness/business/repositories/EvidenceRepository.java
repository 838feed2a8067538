package com.ixnolin.faceet.liveness.business.repositories;

import android.graphics.Bitmap;
import android.util.Size;

import com.ixnolin.faceet.liveness.business.models.Landmark;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the camera step recorded, waiting for the liveness check: one landmark list per recorded
 * distance, the audit frame and the size of the camera frames.
 */
public enum EvidenceRepository {
    INSTANCE;

    public final List<List<Landmark>> faceEvidences = new CopyOnWriteArrayList<>();
    public volatile Bitmap auditTrailBitmap;
    public volatile Size cameraSize;
}
