// Stand-in for androidx.biometric's view model: the prompt's executor and callback.
package authui;

import android.hardware.biometrics.BiometricPrompt;
import androidx.lifecycle.ViewModel;
import java.util.concurrent.Executor;

public final class AuthViewModel extends ViewModel {
  public Executor executor;
  public BiometricPrompt.AuthenticationCallback callback;
}
