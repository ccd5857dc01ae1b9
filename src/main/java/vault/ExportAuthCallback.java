/*
 * Receives the biometric prompt's outcome and answers at most once, guarded by a caller-held
 * boolean box. Success runs the operation on the authenticated cipher and hands its bytes to the
 * callback; an exception or a prompt error becomes an error answer. In both cases the activity's
 * authenticating flag and prompt reference are cleared first.
 */
package vault;

import android.hardware.biometrics.BiometricPrompt;
import com.soldero.calculator.MainActivity;
import function.ResultCallback;
import kotlin.jvm.internal.Ref;
import result.MethodResult;

/** The biometric prompt's callback: it answers the UI once. */
public final class ExportAuthCallback extends BiometricPrompt.AuthenticationCallback {
  private final Ref.BooleanRef completed;
  private final MainActivity activity;
  private final MethodResult result;
  private final BiometricOperation operation;
  private final ResultCallback onAuthenticated;

  public ExportAuthCallback(Ref.BooleanRef completed, MainActivity activity, MethodResult result,
      BiometricOperation operation, ResultCallback onAuthenticated) {
    this.completed = completed;
    this.activity = activity;
    this.result = result;
    this.operation = operation;
    this.onAuthenticated = onAuthenticated;
  }

  /**
   * Returns false once an answer has been given, so a late error after success is dropped; the
   * flag is shared by reference, so every holder of the same box sees completion.
   */
  private boolean finish() {
    if (completed.element) return false;
    completed.element = true;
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
