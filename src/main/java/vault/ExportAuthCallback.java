package vault;

import android.hardware.biometrics.BiometricPrompt;
import com.soldero.calculator.MainActivity;
import function.ResultCallback;
import result.MethodResult;
import runtime.BooleanHolder;

/** The biometric prompt's callback: it answers the UI once. */
public final class ExportAuthCallback extends BiometricPrompt.AuthenticationCallback {
  private final BooleanHolder completed;
  private final MainActivity activity;
  private final MethodResult result;
  private final BiometricOperation operation;
  private final ResultCallback onAuthenticated;

  public ExportAuthCallback(BooleanHolder completed, MainActivity activity, MethodResult result,
      BiometricOperation operation, ResultCallback onAuthenticated) {
    this.completed = completed;
    this.activity = activity;
    this.result = result;
    this.operation = operation;
    this.onAuthenticated = onAuthenticated;
  }

  private boolean finish() {
    if (completed.value) return false;
    completed.value = true;
    activity.authenticating = false;
    activity.biometricPrompt = null;
    return true;
  }

  @Override
  public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult authResult) {
    if (!finish()) return;
    try {
      onAuthenticated.invoke(operation.run(authResult.getCryptoObject().getCipher()));
    } catch (Exception e) {
      result.error("biometric_failed", e.getMessage(), null);
    }
  }

  @Override
  public void onAuthenticationError(int errorCode, CharSequence message) {
    if (finish()) result.error("biometric_error", String.valueOf(message), errorCode);
  }
}
