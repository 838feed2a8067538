/*
 * Checks the order of LicenseParser's checks. Shape errors raise IllegalArgumentException before
 * any key is used, and LicenseValidator turns them into LicenseException. A licence with the right
 * shape that fails under the vendor key raises PKIException, and LicenseValidator turns that into
 * false.
 */
package com.ixnolin.faceet.eid.utils;

import static org.junit.Assert.*;

import android.app.Application;
import android.util.Base64;

import com.ixnolin.faceet.eid.business.exceptions.PKIException;
import com.ixnolin.faceet.liveness.business.exceptions.LicenseException;
import com.ixnolin.faceet.liveness.utils.LicenseValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LicenseParserTest {

    // Well formed, but no vendor private key made its data: the RSA block does not verify.
    private static final String FORGED = "session.license-7.a2V5." + Base64.encodeToString(new byte[256], Base64.NO_WRAP);

    @Test
    public void malformedLicencesAreRejectedBeforeTheKeyAndForgedOnesByIt() throws Exception {
        // The id is the second dot-separated part, and it can be read without decryption.
        assertEquals("license-7", LicenseParser.getLicenseId(FORGED));
        // Covers null, three parts, five parts, and a last part only one character long.
        for (String malformed : new String[]{null, "a.b.c", "a.b.c.d.e", "a.b.c.A"}) {
            assertThrows(IllegalArgumentException.class, () -> LicenseParser.decrypt(malformed));
            assertThrows(LicenseException.class, () -> LicenseValidator.isValid(malformed));
        }
        assertThrows(IllegalArgumentException.class, () -> LicenseParser.getLicenseId("a.b.c"));
        assertThrows(PKIException.class, () -> LicenseParser.decrypt(FORGED));
        // A short but decodable last part gets past the shape checks and fails only at the key.
        assertThrows(PKIException.class, () -> LicenseParser.decrypt("s.i.k.AAAA"));
        assertFalse(LicenseValidator.isValid(FORGED));
    }
}
