// Stand-in for androidx.biometric's BiometricPrompt: it shows the prompt through the fragment kept
// under "androidx.biometric.BiometricFragment".
package auth;

import authui.AuthFragment;
import crypto.CipherObject;
import prompt.PromptInfo;

public final class AuthPrompt {
  private static final String TAG = "androidx.biometric.BiometricFragment";
  public FragmentRegistry fragmentRegistry;

  /**
   * A null crypto is accepted here, unlike androidx's BiometricPrompt, which throws
   * IllegalArgumentException for it.
   */
  public void authenticate(PromptInfo info, CipherObject crypto) {
    AuthFragment fragment = (AuthFragment) fragmentRegistry.findByTag(TAG);
    if (fragment == null) {
      fragment = new AuthFragment(fragmentRegistry.activity);
      fragmentRegistry.add(fragment, TAG);
    }
    fragment.authenticate(info, crypto);
  }
}
