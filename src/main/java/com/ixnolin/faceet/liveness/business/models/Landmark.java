package com.ixnolin.faceet.liveness.business.models;

/**
 * One point of a detected face, in the coordinates of the frame it was found in. Serialised by
 * Gson inside the encrypted face evidence.
 */
public final class Landmark {
    private final String type;
    private final float x;
    private final float y;

    public Landmark(String type, float x, float y) {
        this.type = type;
        this.x = x;
        this.y = y;
    }

    public String getType() {
        return type;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
