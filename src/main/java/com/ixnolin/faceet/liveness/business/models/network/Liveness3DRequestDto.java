/*
 * Immutable request body for the 3D liveness call, serialized by Gson under the keys in the
 * annotations, so the Java names differ from the wire names: faceModels is sent as cipherMessage
 * and ssn as nationalCode.
 */
package com.ixnolin.faceet.liveness.business.models.network;

import com.google.gson.annotations.SerializedName;

public final class Liveness3DRequestDto {

    /**
     * Holds the Base64 AES ciphertext of the landmark JSON built by RequestFactory.
     */
    @SerializedName("cipherMessage")
    private final String faceModels;
    @SerializedName("auditTrailImage")
    private final String auditTrailImage;
    @SerializedName("nationalCode")
    private final String ssn;
    @SerializedName("publicKey")
    private final String publicKey;
    @SerializedName("cameraSize")
    private final CameraSizeRequestDto cameraSize;

    public Liveness3DRequestDto(String faceModels, String auditTrailImage, String ssn, String publicKey, CameraSizeRequestDto cameraSize) {
        this.faceModels = faceModels;
        this.auditTrailImage = auditTrailImage;
        this.ssn = ssn;
        this.publicKey = publicKey;
        this.cameraSize = cameraSize;
    }

    public String getAuditTrailImage() {
        return auditTrailImage;
    }

    public CameraSizeRequestDto getCameraSize() {
        return cameraSize;
    }

    public String getFaceModels() {
        return faceModels;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getSsn() {
        return ssn;
    }
}
