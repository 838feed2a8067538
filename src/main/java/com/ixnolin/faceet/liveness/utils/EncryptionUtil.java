package com.ixnolin.faceet.liveness.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.SecureRandom;

import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.agreement.ECDHBasicAgreement;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.ec.CustomNamedCurves;
import org.spongycastle.crypto.generators.ECKeyPairGenerator;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.crypto.params.ECKeyGenerationParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.util.encoders.Base64;

/**
 * The key shared with the liveness server: an ECDH exchange (secp256r1) between a key pair made on
 * this device and the server's public key, shipped as an asset. secretKey is the SHA-256 of the
 * agreed secret (an AES key); publicKey is this device's public point, compressed, in Base64, so
 * the server can derive the same key.
 */
public final class EncryptionUtil {
    public static final String SERVER_PUBLIC_KEY_ASSET = "liveness.ecc.public";

    private static EncryptionUtil INSTANCE;

    public final byte[] secretKey;
    public final String publicKey;

    private EncryptionUtil(byte[] serverPublicKey) {
        X9ECParameters curve = CustomNamedCurves.getByName("secp256r1");
        ECDomainParameters domain = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH());
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(domain, new SecureRandom()));
        AsymmetricCipherKeyPair keyPair = generator.generateKeyPair();
        ECDHBasicAgreement agreement = new ECDHBasicAgreement();
        agreement.init(keyPair.getPrivate());
        // A malformed point throws IllegalArgumentException.
        BigInteger sharedSecret = agreement.calculateAgreement(
                new ECPublicKeyParameters(curve.getCurve().decodePoint(serverPublicKey), domain));
        secretKey = sha256(sharedSecret.toByteArray());
        publicKey = Base64.toBase64String(((ECPublicKeyParameters) keyPair.getPublic()).getQ().getEncoded(true));
    }

    public static void initialize(Context context) throws IOException {
        if (INSTANCE == null)
            INSTANCE = new EncryptionUtil(readAsset(context));
    }

    public static EncryptionUtil getInstance() {
        return INSTANCE;
    }

    private static byte[] readAsset(Context context) throws IOException {
        try (InputStream stream = context.getAssets().open(SERVER_PUBLIC_KEY_ASSET)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            for (int read; (read = stream.read(buffer)) != -1; )
                bytes.write(buffer, 0, read);
            return bytes.toByteArray();
        }
    }

    private static byte[] sha256(byte[] input) {
        SHA256Digest digest = new SHA256Digest();
        byte[] hash = new byte[digest.getDigestSize()];
        digest.update(input, 0, input.length);
        digest.doFinal(hash, 0);
        return hash;
    }
}
