// Stand-in for androidx.biometric's crypto object.
package crypto;

import javax.crypto.Cipher;

public final class CipherObject {
  public final Cipher cipher;

  public CipherObject(Cipher cipher) {
    this.cipher = cipher;
  }
}
