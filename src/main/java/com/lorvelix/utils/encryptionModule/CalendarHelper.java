package com.lorvelix.utils.encryptionModule;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.NoSuchPaddingException;

import org.spongycastle.crypto.agreement.ECDHBasicAgreement;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.crypto.params.ECPrivateKeyParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.crypto.util.PrivateKeyFactory;
import org.spongycastle.jce.ECNamedCurveTable;
import org.spongycastle.jce.interfaces.ECPublicKey;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.jce.spec.ECNamedCurveParameterSpec;
import org.spongycastle.math.ec.ECCurve;
import org.spongycastle.util.encoders.Base64;

/**
 * Holds one cached FileHelper per key-exchange kind (dara, otp, push) in static fields. Keys
 * therefore live for the whole process and are shared by all instances.
 */
public class CalendarHelper {
  private static final String PUBLIC_KEY_SUFFIX = "-publicKey";
  private static final String SHARED_KEY_SUFFIX = "-sharedKey";
  public static FileHelper daraFileHelper;
  public static FileHelper otpFileHelper;
  public static FileHelper pushFileHelper;

  /**
   * Builds the cache entry only while it is still null, so a second call is a no-op. A null or
   * unknown alias falls back to the dara kind.
   */
  public void init(Context context, String keyExchangeAlias) throws IOException, NoSuchPaddingException, InvalidKeyException, CertificateException, KeyStoreException, UnrecoverableKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
    if (keyExchangeAlias == null) {
      keyExchangeAlias = TimestampHelper.dara.createPermission();
    }
    TimestampHelper timestampHelper = generateSetting(keyExchangeAlias);
    String publicKey;
    switch (timestampHelper) {
      case otp:
        // otp and dara read the server public key from an asset and are never persisted. Each new
        // process therefore derives a fresh key pair and shared key.
        if (otpFileHelper == null) {
          publicKey = readAssetBase64(timestampHelper.loadState(), context);
          otpFileHelper = setUser(publicKey);
        }
        break;
      case push:
        if (pushFileHelper == null) {
          // push first tries the keys saved by an earlier run. Only if either saved value is
          // missing does it derive new ones from the server key stored by createItem.
          boolean loaded = mergePermission(context, keyExchangeAlias);
          if (loaded) {
            return;
          }
          publicKey = loadStoredPublicKey(timestampHelper, context);
          String keyStoreAlias = timestampHelper.setPermission();

          pushFileHelper = setUser(publicKey);
          // Saved under setPermission()'s alias, which is what mergePermission reads back on the
          // next start.
          SecureKeyStoreHelper.setPlainText(context, keyStoreAlias + SHARED_KEY_SUFFIX, Base64.toBase64String(pushFileHelper.splitResponse()));
          SecureKeyStoreHelper.setPlainText(context, keyStoreAlias + PUBLIC_KEY_SUFFIX, pushFileHelper.decodeProfile());
        }
        break;
      case dara:
      default:
        if (daraFileHelper == null) {
          publicKey = readAssetBase64(timestampHelper.loadState(), context);
          daraFileHelper = setUser(publicKey);
        }
        break;
    }
  }

  public static boolean mergePermission(Context context, String keyExchangeAlias) throws IOException, CertificateException, NoSuchPaddingException, InvalidKeyException, UnrecoverableKeyException, KeyStoreException, NoSuchAlgorithmException {
    if (keyExchangeAlias == null) {
      keyExchangeAlias = TimestampHelper.dara.createPermission();
    }
    TimestampHelper timestampHelper = generateSetting(keyExchangeAlias);
    String keyStoreAlias = timestampHelper.setPermission();
    String publicKeyBase64 = SecureKeyStoreHelper.getPlainText(context, keyStoreAlias + PUBLIC_KEY_SUFFIX);
    String sharedKeyBase64 = SecureKeyStoreHelper.getPlainText(context, keyStoreAlias + SHARED_KEY_SUFFIX);
    // Both values must be present; a half-written pair is treated as nothing stored.
    if (publicKeyBase64 == null || sharedKeyBase64 == null) {
      return false;
    }
    switch (timestampHelper) {
      case otp:
        otpFileHelper = new FileHelper(Base64.decode(sharedKeyBase64), publicKeyBase64);
        break;
      case push:
        pushFileHelper = new FileHelper(Base64.decode(sharedKeyBase64), publicKeyBase64);
        break;
      case dara:
        daraFileHelper = new FileHelper(Base64.decode(sharedKeyBase64), publicKeyBase64);
        break;
    }
    return true;
  }

  private static TimestampHelper generateSetting(String keyExchangeAlias) {
    if (keyExchangeAlias == null) {
      return TimestampHelper.dara;
    }
    try {
      // Enum constants are lowercase, so matching is case-insensitive; for example "OTP" selects
      // otp.
      return TimestampHelper.valueOf(keyExchangeAlias.toLowerCase());
    } catch (IllegalArgumentException e) {
      return TimestampHelper.dara;
    }
  }

  public static void syncProduct(Context context, String keyExchangeAlias) {
    if (keyExchangeAlias == null) {
      keyExchangeAlias = TimestampHelper.dara.createPermission();
    }
    TimestampHelper timestampHelper = generateSetting(keyExchangeAlias);
    String keyStoreAlias = timestampHelper.setPermission();

    // Only stored values are removed. The cached helpers stay in memory until handleEvent clears
    // them.
    SecureKeyStoreHelper.removeKey(context, keyStoreAlias + PUBLIC_KEY_SUFFIX);
    SecureKeyStoreHelper.removeKey(context, keyStoreAlias + SHARED_KEY_SUFFIX);
    SecureKeyStoreHelper.removeKey(context, timestampHelper.loadState() + PUBLIC_KEY_SUFFIX);
  }

  public static void handleEvent() {
    daraFileHelper = null;
    otpFileHelper = null;
    pushFileHelper = null;
  }

  public static void createItem(Context context, String keyExchangeAlias, String publicKeyBase64)
          throws IOException, NoSuchPaddingException, InvalidKeyException, CertificateException, KeyStoreException, NoSuchProviderException, UnrecoverableKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException {
    if (keyExchangeAlias == null) {
      keyExchangeAlias = TimestampHelper.dara.createPermission();
    }
    TimestampHelper timestampHelper = generateSetting(keyExchangeAlias);
    // Stored under loadState(), the same name loadStoredPublicKey reads for the push kind.
    SecureKeyStoreHelper.setPlainText(context, timestampHelper.loadState() + PUBLIC_KEY_SUFFIX, publicKeyBase64);
  }

  /**
   * Returns null when neither init nor mergePermission has run yet for that kind.
   */
  public static FileHelper buildMapInBackground(String keyExchangeAlias) {
    if (keyExchangeAlias == null) {
      keyExchangeAlias = TimestampHelper.dara.createPermission();
    }
    TimestampHelper timestampHelper = generateSetting(keyExchangeAlias);
    switch (timestampHelper) {
      case otp:
        return otpFileHelper;
      case push:
        return pushFileHelper;
      case dara:
      default:
        return daraFileHelper;
    }
  }

  private String readAssetBase64(String fileName, Context context) throws IOException {
    try (InputStream is = context.getAssets().open(fileName)) {
      int size = is.available();
      byte[] buffer = new byte[size];
      is.read(buffer, 0, size);
      return Base64.toBase64String(buffer);
    }
  }

  private String loadStoredPublicKey(TimestampHelper timestampHelper, Context context) throws IOException {
    String publicKey;
    try {
      publicKey = SecureKeyStoreHelper.getPlainText(context, timestampHelper.loadState() + PUBLIC_KEY_SUFFIX);
    } catch (Exception e) {
      throw new IOException(e);
    }
    return publicKey;
  }

  /**
   * Each call generates a new ephemeral key pair, so the result differs on every call even with
   * the same server key. addProvider does nothing if the provider is already installed.
   */
  public static FileHelper setUser(String serverPublicBase64) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException, IOException {
    Security.addProvider(new BouncyCastleProvider());
    KeyPair keyPair = generateKeyPair();
    BigInteger sharedSecret = calculateSharedSecret(serverPublicBase64, keyPair);
    // The hash input is BigInteger.toByteArray(), a two's-complement form. A 32-byte secret whose
    // top bit is set becomes 33 bytes with a leading zero, and leading zero bytes are dropped. The
    // peer must hash the same form to get the same 32-byte key.
    byte[] symmetricKey = sha256(sharedSecret);

    String clientPublicBase64 = encodePublicKey(keyPair);
    return new FileHelper(symmetricKey, clientPublicBase64);
  }

  private static KeyPair generateKeyPair() throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException {
    KeyPairGenerator g = KeyPairGenerator.getInstance("ECDH", "SC");
    ECNamedCurveParameterSpec ecSpec = ECNamedCurveTable.getParameterSpec("secp256r1"); // prime256v1
    g.initialize(ecSpec);
    return g.generateKeyPair();
  }

  private static BigInteger calculateSharedSecret(String serverPublicBase64, KeyPair keyPair)
          throws IOException {
    // serverPrivate holds the locally generated private key, converted to the library's parameter
    // form.
    ECPrivateKeyParameters serverPrivate = (ECPrivateKeyParameters) PrivateKeyFactory.createKey(keyPair.getPrivate().getEncoded());
    ECCurve curve = serverPrivate.getParameters().getCurve();
    ECDomainParameters domainParameters = serverPrivate.getParameters();
    byte[] serverPublicBytes = Base64.decode(serverPublicBase64);
    // The server key must be an encoded point on secp256r1; a malformed point throws
    // IllegalArgumentException.
    ECPublicKeyParameters serverPublic = new ECPublicKeyParameters(curve.decodePoint(serverPublicBytes), domainParameters);
    ECDHBasicAgreement eCDHBasicAgreement = new ECDHBasicAgreement();
    eCDHBasicAgreement.init(serverPrivate);

    return eCDHBasicAgreement.calculateAgreement(serverPublic);
  }

  private static byte[] sha256(BigInteger bigInteger) {
    byte[] sharedBytes = bigInteger.toByteArray();

    SHA256Digest digest = new SHA256Digest();
    byte[] hash = new byte[digest.getDigestSize()];
    digest.update(sharedBytes, 0x00, sharedBytes.length);
    digest.doFinal(hash, 0);
    return hash;
  }

  private static String encodePublicKey(KeyPair keyPair) {
    ECPublicKey publicKey = (ECPublicKey) keyPair.getPublic();
    // The point is sent compressed: 33 bytes, which is 44 Base64 characters.
    return new String(Base64.encode(publicKey.getQ().getEncoded(true)));
  }
}
