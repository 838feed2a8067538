/*
 * Holds the fields of a decoded license for the calls that follow. The constructor is private, so
 * initialize is the only way to create one, and it stores the instance in
 * SessionRepository.INSTANCE.session, replacing any earlier session. The four strings are stored
 * unchecked, so an invalid value only shows up when it is used.
 */
package com.ixnolin.faceet.eid.business.network;

import com.ixnolin.faceet.eid.business.repositories.SessionRepository;

/**
 * The session a valid license opens: what the license carries, kept for the enrollment calls.
 */
public final class EIDNetworkClient {

    public final String decryptedLicense;

    public final String sessionId;

    public final String licenseId;

    public final String publicKey;

    private EIDNetworkClient(String decryptedLicense, String sessionId, String licenseId, String publicKey) {
        this.decryptedLicense = decryptedLicense;
        this.sessionId = sessionId;
        this.licenseId = licenseId;
        this.publicKey = publicKey;
    }

    public static void initialize(String decryptedLicense, String sessionId, String licenseId, String publicKey) {
        SessionRepository.INSTANCE.session = new EIDNetworkClient(decryptedLicense, sessionId, licenseId, publicKey);
    }
}
