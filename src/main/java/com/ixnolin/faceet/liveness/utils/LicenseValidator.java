package com.ixnolin.faceet.liveness.utils;

import com.ixnolin.faceet.eid.business.exceptions.PKIException;
import com.ixnolin.faceet.eid.utils.LicenseParser;
import com.ixnolin.faceet.liveness.business.exceptions.LicenseException;

/**
 * Checks a license the way the eID SDK does: valid when it decrypts under the vendor's public key
 * and the decrypted text holds its license id.
 */
public final class LicenseValidator {

    private LicenseValidator() {
    }

    public static boolean isValid(String license) throws LicenseException {
        try {
            return LicenseParser.decrypt(license).contains(LicenseParser.getLicenseId(license));
        } catch (IllegalArgumentException e) {
            throw new LicenseException(e);
        } catch (PKIException e) {
            return false;
        }
    }
}
