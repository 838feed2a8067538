/*
 * Holds one key-exchange result: raw AES key bytes and the Base64 client public key, returned
 * without copying.
 */
package com.lorvelix.utils.encryptionModule;

public class FileHelper {

  private byte[] sharedKey;
  private String publicKey;

  public FileHelper(byte[] sharedKey, String publicKey) {
    this.sharedKey = sharedKey;
    this.publicKey = publicKey;
  }

  public byte[] getSharedKey() {
    return sharedKey;
  }

  public String getPublicKey() {
    return publicKey;
  }
}
