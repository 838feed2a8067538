/*
 * Derives and caches one AES key per key-exchange kind (dara, otp or push) by running ECDH on
 * secp256r1 against a server public key. Each result is kept as a FileHelper in a static slot,
 * which getFileHelper hands to CameraHelper. kindOf turns the alias string into a kind, and null
 * or unknown names fall back to dara. dara and otp read the server key from an app asset once per
 * process. push reads it from SecureKeyStoreHelper, where storeServerPublicKey must have put it,
 * and saves the derived keys so that later starts reuse them through loadStoredKeys.
 */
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

public class CalendarHelper {
  private static final String PUBLIC_KEY_SUFFIX = "-publicKey";
  private static final String SHARED_KEY_SUFFIX = "-sharedKey";
  /**
   * These are the cached results per kind, each null until init or loadStoredKeys fills it. They
   * are static, so every instance and caller in the process shares them.
   */
  public static FileHelper daraFileHelper;
  public static FileHelper otpFileHelper;
  public static FileHelper pushFileHelper;

  /**
   * Fills the slot for the alias's kind only while it is empty, so repeated calls keep the first
   * key pair. Call clearKeys first to force a new exchange.
   */
  public void init(Context context, String keyExchangeAlias) throws IOException, NoSuchPaddingException, InvalidKeyException, CertificateException, KeyStoreException, UnrecoverableKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
    if (keyExchangeAlias == null) {
      keyExchangeAlias = TimestampHelper.dara.getValue();
    }
    TimestampHelper timestampHelper = kindOf(keyExchangeAlias);
    String publicKey;
    switch (timestampHelper) {
      case otp:
        if (otpFileHelper == null) {
          publicKey = readAssetBase64(timestampHelper.getServerKeyName(), context);
          otpFileHelper = exchangeKeys(publicKey);
        }
        break;
      case push:
        if (pushFileHelper == null) {
          // push first tries the keys saved by an earlier run. Only if either saved value is
          // missing does it derive new ones from the server key stored by storeServerPublicKey.
          boolean loaded = loadStoredKeys(context, keyExchangeAlias);
          if (loaded) {
            return;
          }
          // Requires storeServerPublicKey to have saved the server key for this kind beforehand.
          publicKey = loadStoredPublicKey(timestampHelper, context);
          String keyStoreAlias = timestampHelper.getKeyStoreAlias();

          pushFileHelper = exchangeKeys(publicKey);
          // Saved under getKeyStoreAlias(), which is what loadStoredKeys reads back on the next
          // start.
          SecureKeyStoreHelper.setPlainText(context, keyStoreAlias + SHARED_KEY_SUFFIX, Base64.toBase64String(pushFileHelper.getSharedKey()));
          SecureKeyStoreHelper.setPlainText(context, keyStoreAlias + PUBLIC_KEY_SUFFIX, pushFileHelper.getPublicKey());
        }
        break;
      case dara:
      default:
        if (daraFileHelper == null) {
          publicKey = readAssetBase64(timestampHelper.getServerKeyName(), context);
          daraFileHelper = exchangeKeys(publicKey);
        }
        break;
    }
  }

  /**
   * Rebuilds the cached FileHelper for the alias's kind from the Base64 shared key and public key
   * saved under getKeyStoreAlias(). It returns false and leaves the cache untouched when either
   * value is absent, and otherwise overwrites a slot even if it is already filled.
   */
  public static boolean loadStoredKeys(Context context, String keyExchangeAlias) throws IOException, CertificateException, NoSuchPaddingException, InvalidKeyException, UnrecoverableKeyException, KeyStoreException, NoSuchAlgorithmException {
    if (keyExchangeAlias == null) {
      keyExchangeAlias = TimestampHelper.dara.getValue();
    }
    TimestampHelper timestampHelper = kindOf(keyExchangeAlias);
    String keyStoreAlias = timestampHelper.getKeyStoreAlias();
    String publicKeyBase64 = SecureKeyStoreHelper.getPlainText(context, keyStoreAlias + PUBLIC_KEY_SUFFIX);
    String sharedKeyBase64 = SecureKeyStoreHelper.getPlainText(context, keyStoreAlias + SHARED_KEY_SUFFIX);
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

  /**
   * Lowercases the alias and matches it to an enum constant name, so "OTP" gives otp. A name with
   * no matching constant, such as "card", gives dara instead of throwing.
   */
  private static TimestampHelper kindOf(String keyExchangeAlias) {
    if (keyExchangeAlias == null) {
      return TimestampHelper.dara;
    }
    try {
      return TimestampHelper.valueOf(keyExchangeAlias.toLowerCase());
    } catch (IllegalArgumentException e) {
      return TimestampHelper.dara;
    }
  }

  public static void removeStoredKeys(Context context, String keyExchangeAlias) {
    if (keyExchangeAlias == null) {
      keyExchangeAlias = TimestampHelper.dara.getValue();
    }
    TimestampHelper timestampHelper = kindOf(keyExchangeAlias);
    String keyStoreAlias = timestampHelper.getKeyStoreAlias();

    // Only stored values are removed. The cached helpers stay in memory until clearKeys clears
    // them.
    SecureKeyStoreHelper.removeKey(context, keyStoreAlias + PUBLIC_KEY_SUFFIX);
    SecureKeyStoreHelper.removeKey(context, keyStoreAlias + SHARED_KEY_SUFFIX);
    // Also drops the server key saved by storeServerPublicKey, so the next push init needs a fresh
    // storeServerPublicKey call.
    SecureKeyStoreHelper.removeKey(context, timestampHelper.getServerKeyName() + PUBLIC_KEY_SUFFIX);
  }

  /**
   * Empties all three slots at once, whatever the kind. Stored values stay, so a later push init
   * reloads them through loadStoredKeys.
   */
  public static void clearKeys() {
    daraFileHelper = null;
    otpFileHelper = null;
    pushFileHelper = null;
  }

  /**
   * Only stores the key; nothing is derived until init runs for that kind.
   */
  public static void storeServerPublicKey(Context context, String keyExchangeAlias, String publicKeyBase64)
          throws IOException, NoSuchPaddingException, InvalidKeyException, CertificateException, KeyStoreException, NoSuchProviderException, UnrecoverableKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException {
    if (keyExchangeAlias == null) {
      keyExchangeAlias = TimestampHelper.dara.getValue();
    }
    TimestampHelper timestampHelper = kindOf(keyExchangeAlias);
    // Stored under getServerKeyName(), the same name loadStoredPublicKey reads for the push kind.
    SecureKeyStoreHelper.setPlainText(context, timestampHelper.getServerKeyName() + PUBLIC_KEY_SUFFIX, publicKeyBase64);
  }

  /**
   * Returns null when neither init nor loadStoredKeys has run yet for that kind.
   */
  public static FileHelper getFileHelper(String keyExchangeAlias) {
    if (keyExchangeAlias == null) {
      keyExchangeAlias = TimestampHelper.dara.getValue();
    }
    TimestampHelper timestampHelper = kindOf(keyExchangeAlias);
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

  /**
   * Reads the asset's raw bytes and re-encodes them as Base64, so asset keys and stored keys both
   * reach exchangeKeys as strings.
   */
  private String readAssetBase64(String fileName, Context context) throws IOException {
    try (InputStream is = context.getAssets().open(fileName)) {
      int size = is.available();
      byte[] buffer = new byte[size];
      is.read(buffer, 0, size);
      return Base64.toBase64String(buffer);
    }
  }

  /**
   * Wraps any keystore failure in IOException, so init's push branch reports it as a declared
   * type.
   */
  private String loadStoredPublicKey(TimestampHelper timestampHelper, Context context) throws IOException {
    String publicKey;
    try {
      publicKey = SecureKeyStoreHelper.getPlainText(context, timestampHelper.getServerKeyName() + PUBLIC_KEY_SUFFIX);
    } catch (Exception e) {
      throw new IOException(e);
    }
    return publicKey;
  }

  /**
   * Creates a fresh client key pair and agrees on a shared value with the server key. It hashes
   * that value with SHA-256 into a 32-byte AES-256 key and returns it together with the client
   * public key, which the server needs to reach the same value.
   */
  public static FileHelper exchangeKeys(String serverPublicBase64) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException, IOException {
    // Registers the provider so that getInstance(..., "SC") can find it. A second add of an
    // installed provider is ignored.
    Security.addProvider(new BouncyCastleProvider());
    KeyPair keyPair = generateKeyPair();
    BigInteger sharedSecret = calculateSharedSecret(serverPublicBase64, keyPair);
    // toByteArray gives the minimal two's-complement form. The input is 33 bytes when the top bit
    // of the 32-byte value is set, and shorter when the value has leading zero bytes. The server
    // must hash the same form to get the same key.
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
    // The locally generated private key, converted to the library's parameter form.
    ECPrivateKeyParameters clientPrivate = (ECPrivateKeyParameters) PrivateKeyFactory.createKey(keyPair.getPrivate().getEncoded());
    ECCurve curve = clientPrivate.getParameters().getCurve();
    ECDomainParameters domainParameters = clientPrivate.getParameters();
    byte[] serverPublicBytes = Base64.decode(serverPublicBase64);
    // decodePoint accepts the compressed or uncompressed point encoding and throws on a malformed
    // one.
    ECPublicKeyParameters serverPublic = new ECPublicKeyParameters(curve.decodePoint(serverPublicBytes), domainParameters);
    ECDHBasicAgreement agreement = new ECDHBasicAgreement();
    agreement.init(clientPrivate);

    // Returns the x-coordinate of the shared point as a non-negative BigInteger.
    return agreement.calculateAgreement(serverPublic);
  }

  private static byte[] sha256(BigInteger bigInteger) {
    byte[] sharedBytes = bigInteger.toByteArray();

    SHA256Digest digest = new SHA256Digest();
    byte[] hash = new byte[digest.getDigestSize()];
    digest.update(sharedBytes, 0x00, sharedBytes.length);
    digest.doFinal(hash, 0);
    return hash;
  }

  /**
   * Encodes the public point in compressed form: one prefix byte plus the 32-byte x-coordinate.
   * That is 33 bytes, or 44 Base64 characters.
   */
  private static String encodePublicKey(KeyPair keyPair) {
    ECPublicKey publicKey = (ECPublicKey) keyPair.getPublic();
    return new String(Base64.encode(publicKey.getQ().getEncoded(true)));
  }
}
