/*
 * The frame width and height sent to the server, serialised by Gson under the names width and
 * height.
 */
package com.ixnolin.faceet.liveness.business.models.network;

import com.google.gson.annotations.SerializedName;

public final class CameraSizeRequestDto {

    @SerializedName("width")
    private final int width;
    @SerializedName("height")
    private final int height;

    public CameraSizeRequestDto(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
