package com.ixnolin.faceet.eid.utils;

import android.util.Base64;

import com.ixnolin.faceet.eid.business.exceptions.PKIException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * A license is four dot-separated fields: session id, license id, public key (Base64) and the
 * license data (Base64), an RSA PKCS#1 block made with the vendor's private key. Only the vendor's
 * public key ships with the SDK.
 */
public final class LicenseParser {

    private static final String VENDOR_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAttwfJcCCwGz9SmNu8jAkcohGeETLgaLGLK28GuV+7oGBJEu9ezt1rc3OcvDAQr5QjGMEE9RHMXvGidN2hAMDQh3zdLB/XsFj0LP7x3tVNl5TjtfnDjQkMucsJkevYONzOwDFL6fy47pxvl1MCk/GxvBjsNaj4g2l+yjiPxghjXaC7cSc33MmxukhgxsnDAumM4ssnCHUDK7UjL6+a5V97a4cMIQKz1WPnKCMrMARvaRKFx0h0elpuzMMrzBJdvucqBNhnnvcaiO7kjF3ibGCMJA68cX4FM9lCCM6NyEmXUdZqnojo6GIJy2nkuR+XjWTbMJ3WZonDXkiBu9ZiGZnoQIDAQAB";

    private LicenseParser() {
    }

    private static String field(String license, int index) {
        String[] fields = license == null ? new String[0] : license.split("\\.", -1);
        if (fields.length != 4)
            throw new IllegalArgumentException("License must have 4 fields");
        return fields[index];
    }

    public static String decrypt(String license) throws PKIException {
        // An invalid Base64 field throws IllegalArgumentException before any crypto work.
        byte[] data = Base64.decode(field(license, 3), Base64.NO_WRAP);
        try {
            PublicKey vendorKey = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(VENDOR_PUBLIC_KEY, Base64.NO_WRAP)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, vendorKey);
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new PKIException(e);
        }
    }

    public static String getSessionId(String license) {
        return field(license, 0);
    }

    public static String getLicenseId(String license) {
        return field(license, 1);
    }

    public static String getPublicKey(String license) {
        return field(license, 2);
    }
}
