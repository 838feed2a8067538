/*
 * Encrypts and decrypts strings with AES-GCM under the shared key that CalendarHelper holds for a
 * key-exchange alias. init or loadStoredKeys must have filled that kind first; otherwise
 * getFileHelper returns null and the call throws NullPointerException. Both methods use one
 * layout: Base64 of a 12-byte random IV followed by the ciphertext and its 16-byte tag.
 */
package com.lorvelix.utils.encryptionModule;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.util.encoders.Base64;

public class CameraHelper {
  private static final String ALGORITHM = "AES/GCM/NoPadding";
  private static final int GCM_IV_LENGTH = 12;
  private static final int GCM_T_LENGTH = 128;

  public static String encrypt(String payload, String keyExchangeAlias) throws NoSuchPaddingException, NoSuchAlgorithmException,
          NoSuchProviderException, InvalidAlgorithmParameterException,
          InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
    Cipher cipher = Cipher.getInstance(ALGORITHM, "SC");
    byte[] sharedKey = CalendarHelper.getFileHelper(keyExchangeAlias).getSharedKey();
    SecretKeySpec keySpec = new SecretKeySpec(sharedKey, "AES");

    // A new random IV for each call keeps an IV from repeating under the same key, which GCM
    // requires.
    byte[] ivBytes = new byte[GCM_IV_LENGTH];
    SecureRandom random = new SecureRandom();
    random.nextBytes(ivBytes);

    cipher.init(Cipher.ENCRYPT_MODE, keySpec, new GCMParameterSpec(GCM_T_LENGTH, ivBytes));
    byte[] encryptedData = cipher.doFinal(payload.getBytes(StandardCharsets.UTF_8));
    // For the 5-byte text hello the output holds 12 + 5 + 16 = 33 bytes, which is 44 Base64
    // characters.
    ByteBuffer byteBuffer = ByteBuffer.allocate(ivBytes.length + encryptedData.length);
    byteBuffer.put(ivBytes);
    byteBuffer.put(encryptedData);
    return new String(Base64.encode(byteBuffer.array()));
  }

  /**
   * Expects encrypt's layout. A wrong key or altered data fails the tag check with
   * AEADBadTagException.
   */
  public static String decrypt(String payload, String keyExchangeAlias) throws NoSuchPaddingException, NoSuchAlgorithmException,
          NoSuchProviderException, InvalidAlgorithmParameterException,
          InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
    Cipher cipher = Cipher.getInstance(ALGORITHM, "SC");
    byte[] sharedKey = CalendarHelper.getFileHelper(keyExchangeAlias).getSharedKey();
    SecretKeySpec keySpec = new SecretKeySpec(sharedKey, "AES");
    byte[] payloadBytes = Base64.decode(payload);

    // The IV comes from the first 12 decoded bytes, and the rest is ciphertext plus tag. Input
    // shorter than 12 bytes fails here.
    cipher.init(Cipher.DECRYPT_MODE, keySpec, new GCMParameterSpec(GCM_T_LENGTH, payloadBytes, 0, GCM_IV_LENGTH));
    byte[] message = cipher.doFinal(payloadBytes, GCM_IV_LENGTH, payloadBytes.length - GCM_IV_LENGTH);

    // Bytes become text in the platform default charset, while encrypt encodes with UTF-8.
    return new String(message);
  }
}
