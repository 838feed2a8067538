package com.ixnolin.faceet.liveness.business.models;

public enum LivenessState {
    BEFORE_START,
    NO_FACE,
    FACE_OUTSIDE,
    TOO_FAR,
    TOO_NEAR,
    // The first distance is recorded; the oval widens for the second
    OVAL_OPENING,
    COMPLETED
}
