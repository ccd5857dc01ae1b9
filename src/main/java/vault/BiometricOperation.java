/*
 * The bytes this returns go to the success callback; anything it throws becomes an error answer.
 */
package vault;

import javax.crypto.Cipher;

/** The work done with the cipher once the prompt has authenticated it. */
public interface BiometricOperation {
  byte[] run(Cipher cipher) throws Exception;
}
