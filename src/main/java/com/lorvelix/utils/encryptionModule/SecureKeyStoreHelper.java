/*
 * Stores string values encrypted: each alias gets its own 256-bit AES-GCM key in the
 * AndroidKeyStore, and the encrypted bytes go into one private SharedPreferences file under that
 * same alias. setPlainText makes the key, encrypts, and saves IV plus ciphertext as Base64.
 * getPlainText reads the entry, slices off the IV and decrypts with the key found under the alias.
 * removeKey drops both. Only the alias string pairs the preference with its key, so both must
 * exist to read a value back.
 */
package com.lorvelix.utils.encryptionModule;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;

import org.spongycastle.util.encoders.Base64;

/**
 * Keeps each value AES-GCM encrypted under its own AndroidKeyStore key (the value's alias), as
 * Base64 of IV then ciphertext in SharedPreferences. Crypto failures on a value surface as
 * IOException.
 */
public class SecureKeyStoreHelper {
  /**
   * The same provider is used to generate keys and to look them up, so getPlainText finds the keys
   * that setPlainText made.
   */
  private static final String KEY_STORE = "AndroidKeyStore";
  /**
   * Name of the single preferences file that holds every alias's Base64 entry.
   */
  private static final String PREFS = "SecureKeyStoreHelper";
  private static final String ALGORITHM = "AES/GCM/NoPadding";
  /**
   * IV size in bytes; the write buffer is sized with it and getPlainText slices the IV by it,
   * because no length is stored.
   */
  private static final int GCM_IV_LENGTH = 12;
  /**
   * Tag length in bits, so 16 tag bytes follow the ciphertext; a 5-byte value is stored as 12 + 5
   * + 16 = 33 bytes.
   */
  private static final int GCM_T_LENGTH = 128;

  /**
   * Makes a new key for the alias, replacing an earlier one.
   */
  public static void setPlainText(Context context, String alias, String value) throws KeyStoreException, CertificateException, IOException, NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException, NoSuchPaddingException, InvalidKeyException {
    KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
    // The key is limited to GCM without padding, which matches ALGORITHM; a cipher in another mode
    // could not use it.
    keyGenerator.init(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .build());
    Cipher cipher = Cipher.getInstance(ALGORITHM);
    // The keystore picks the IV itself.
    cipher.init(Cipher.ENCRYPT_MODE, keyGenerator.generateKey());
    try {
      // UTF-8 is used on both sides, so non-ASCII text round-trips unchanged.
      byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
      // Stored layout is IV first, then ciphertext with the tag; getPlainText depends on this
      // order.
      byte[] stored = ByteBuffer.allocate(GCM_IV_LENGTH + encrypted.length).put(cipher.getIV()).put(encrypted).array();
      // apply writes to disk in the background, but the in-memory preferences already hold the new
      // entry for a following read.
      prefs(context).edit().putString(alias, Base64.toBase64String(stored)).apply();
    } catch (IllegalBlockSizeException | BadPaddingException e) {
      // Encryption failures reach the caller as one checked IOException, next to the declared
      // keystore exceptions.
      throw new IOException(e);
    }
  }

  /**
   * Returns null when nothing is stored under the alias.
   */
  public static String getPlainText(Context context, String alias) throws KeyStoreException, CertificateException, IOException, NoSuchAlgorithmException, UnrecoverableKeyException, NoSuchPaddingException, InvalidKeyException {
    String stored = prefs(context).getString(alias, null);
    if (stored == null) {
      return null;
    }
    // These are the bytes setPlainText wrote: the IV in the first GCM_IV_LENGTH bytes, then the
    // ciphertext and tag.
    byte[] bytes = Base64.decode(stored);
    // Keystore keys take no password, hence the null; if no key exists under the alias this
    // returns null and the following init fails.
    Key key = keyStore().getKey(alias, null);
    Cipher cipher = Cipher.getInstance(ALGORITHM);
    try {
      // Reads the IV in place from offset 0; the tag length must be the same 128 bits used when
      // encrypting.
      cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(GCM_T_LENGTH, bytes, 0, GCM_IV_LENGTH));
      // Decrypts everything after the IV. A changed byte, or a value written under an earlier key,
      // fails the tag check with AEADBadTagException, a BadPaddingException, which is rethrown as
      // IOException.
      return new String(cipher.doFinal(bytes, GCM_IV_LENGTH, bytes.length - GCM_IV_LENGTH), StandardCharsets.UTF_8);
    } catch (InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
      throw new IOException(e);
    }
  }

  /**
   * Removes the stored value, then its key; a keystore failure leaves just the key behind.
   */
  public static void removeKey(Context context, String alias) {
    // The preference goes first, so if key deletion fails, getPlainText still returns null for
    // this alias.
    prefs(context).edit().remove(alias).apply();
    try {
      // Every keystore error here is swallowed, so removeKey declares no checked exceptions.
      keyStore().deleteEntry(alias);
    } catch (GeneralSecurityException | IOException ignored) {}
  }

  private static KeyStore keyStore() throws KeyStoreException, CertificateException, IOException, NoSuchAlgorithmException {
    KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
    // An AndroidKeyStore must be loaded before use; it takes no stream or password.
    keyStore.load(null);
    return keyStore;
  }

  private static SharedPreferences prefs(Context context) {
    // The same file name is used on every call, so all three public methods share one store.
    return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }
}
