/*
 * Holds a parsed biometric envelope: the keystore alias, the GCM IV and the ciphertext that unlock
 * decrypts.
 */
package vault;

public final class BiometricEnvelope {
  public final String keyAlias;
  public final byte[] iv;
  public final byte[] ciphertext;

  public BiometricEnvelope(String keyAlias, byte[] iv, byte[] ciphertext) {
    this.keyAlias = keyAlias;
    this.iv = iv;
    this.ciphertext = ciphertext;
  }
}
