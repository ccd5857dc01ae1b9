// Stand-in for androidx.biometric's BiometricFragment: shows the framework BiometricPrompt with the
// executor and callback of the activity's AuthViewModel.
package authui;

import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;
import androidx.lifecycle.ViewModelProvider;
import crypto.CipherObject;
import fragment.FragmentNode;
import host.HostActivity;
import prompt.PromptInfo;

/**
 * The negative button reports BIOMETRIC_ERROR_USER_CANCELED here, where androidx's fragment
 * reports its negative-button error code instead.
 */
public final class AuthFragment extends FragmentNode {
  private final HostActivity activity;
  private CancellationSignal cancellation;

  public AuthFragment(HostActivity activity) {
    this.activity = activity;
  }

  public void authenticate(PromptInfo info, CipherObject crypto) {
    AuthViewModel model = new ViewModelProvider(activity).get(AuthViewModel.class);
    BiometricPrompt.CryptoObject cryptoObject = new BiometricPrompt.CryptoObject(crypto.cipher);
    cancellation = new CancellationSignal();
    new BiometricPrompt.Builder(activity)
        .setTitle(info.title)
        .setNegativeButton(info.negativeText, model.executor, (dialog, which) ->
            model.callback.onAuthenticationError(
                BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, info.negativeText))
        .build()
        .authenticate(cryptoObject, cancellation, model.executor,
            new BiometricPrompt.AuthenticationCallback() {
              @Override
              public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                // A device hands back the crypto object the prompt started with; Robolectric's
                // sensor hands back none.
                model.callback.onAuthenticationSucceeded(result.getCryptoObject() != null ? result
                    : new BiometricPrompt.AuthenticationResult(cryptoObject, result.getAuthenticationType()));
              }

              @Override
              public void onAuthenticationError(int errorCode, CharSequence message) {
                model.callback.onAuthenticationError(errorCode, message);
              }
            });
  }

  public void cancel(int reason) {
    if (cancellation != null) cancellation.cancel();
  }
}
