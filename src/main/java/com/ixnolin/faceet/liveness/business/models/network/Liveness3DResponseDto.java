/*
 * Response body for the 3D liveness call; Gson fills live and livenessReferenceToken by field name
 * and leaves them false and null when the server omits them.
 */
package com.ixnolin.faceet.liveness.business.models.network;

public final class Liveness3DResponseDto {
    private boolean live;
    private String livenessReferenceToken;

    public String getLivenessReferenceToken() {
        return livenessReferenceToken;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setLivenessReferenceToken(String livenessReferenceToken) {
        this.livenessReferenceToken = livenessReferenceToken;
    }

}
