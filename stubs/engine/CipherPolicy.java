// Stand-in for the cipher factory's provider policy.
package engine;

import java.security.NoSuchAlgorithmException;
import javax.crypto.NoSuchPaddingException;

public interface CipherPolicy {
  Object createCipher(String transformation) throws NoSuchAlgorithmException, NoSuchPaddingException;
}
