/*
 * Drives the vault channel through the Dart test helper under Robolectric and completes prompts
 * with ShadowBiometricPrompt. enrol sends enableBiometric, checks that a prompt is up,
 * authenticates it and returns the answered envelope, which later tests parse, tamper with or
 * unlock. Other tests check that prompt errors and lockVault answer biometric_error and clear the
 * prompt state, and that the hint is reset two seconds after the latest change.
 */
package com.soldero.calculator;

import static com.soldero.calculator.VaultTest.args;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import app.bridge.MultiHandler;
import java.security.KeyStore;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLooper;
import prompt.HintDialog;
import vault.BiometricEnvelope;

@RunWith(RobolectricTestRunner.class)
public class BiometricTest {
  private static final String VAULT = "com.soldero.calculator/vault";
  private MainActivity activity;
  private Dart dart;
  /**
   * A 32-byte ASCII secret; unlocking must answer exactly these bytes.
   */
  private final byte[] vaultKey = "0123456789abcdef0123456789abcdef".getBytes();

  @Before
  public void launch() {
    // Each test gets a freshly started activity and a Dart helper bound to it.
    activity = Dart.start().get();
    dart = new Dart(activity);
  }

  private byte[] enrol() {
    Dart.Pending enabled = dart.send(VAULT, "enableBiometric", args("key", vaultKey, "title", "Enable"));
    assertTrue(activity.authenticating);
    // The session is completed before await, because the answer arrives only from the success
    // callback.
    ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
    return (byte[]) Dart.await(enabled);
  }

  @Test
  public void enrolmentAnswersAnEnvelopeAndDropsOlderKeys() throws Exception {
    // Two enrolments: only the second alias may remain in the keystore.
    byte[] first = enrol();
    BiometricEnvelope envelope = MainActivity.parseBiometricEnvelope(enrol());
    KeyStore store = KeyStore.getInstance("AndroidKeyStore");
    store.load(null);
    assertTrue(envelope.keyAlias.startsWith("soldero_biometric_"));
    assertTrue(store.containsAlias(envelope.keyAlias));
    assertFalse(store.containsAlias(MainActivity.parseBiometricEnvelope(first).keyAlias));
    // Both prompt fields are cleared by the callback's finish step.
    assertFalse(activity.authenticating);
    assertNull(activity.biometricPrompt);
  }

  @Test
  public void unlockAnswersTheEnrolledKey() {
    byte[] envelope = enrol();
    Dart.Pending unlocked = dart.send(VAULT, "unlockBiometric", args("envelope", envelope, "title", "Unlock"));
    ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
    assertArrayEquals(vaultKey, (byte[]) Dart.await(unlocked));
  }

  @Test
  public void malformedEnvelopesAreRefusedWithoutAPrompt() {
    byte[] envelope = enrol();
    byte[][] broken = new byte[5][];
    broken[0] = envelope.clone();
    // Each copy changes one field of the envelope: the magic in bytes 0–3, the low byte of the
    // version at 7, and the alias's first character at 10.
    broken[0][0] ^= 1; // magic
    broken[1] = envelope.clone();
    broken[1][7] = 2; // version
    broken[2] = envelope.clone();
    broken[2][10] = 'x'; // alias prefix
    // One extra trailing byte and one missing ciphertext byte must both be refused.
    broken[3] = java.util.Arrays.copyOf(envelope, envelope.length + 1); // trailing byte
    broken[4] = java.util.Arrays.copyOf(envelope, envelope.length - 1); // short ciphertext
    for (byte[] bad : broken) {
      // The answer comes back synchronously, and no prompt may be started, so authenticating stays
      // false.
      Object answer = dart.vault("unlockBiometric", args("envelope", bad, "title", "Unlock"));
      assertEquals("vault_error", ((Dart.Failure) answer).code());
      assertFalse(activity.authenticating);
    }
  }

  @Test
  public void aFailedOrLockedPromptAnswersAnError() {
    Dart.Pending failed = dart.send(VAULT, "enableBiometric", args("key", vaultKey, "title", "Enable"));
    // Error code 7 with a message must reach the UI as biometric_error.
    ShadowBiometricPrompt.authenticateCurrentSessionWithError(7, "Too many attempts");
    assertEquals("biometric_error", ((Dart.Failure) Dart.await(failed)).code());
    assertFalse(activity.authenticating);
    assertNull(activity.biometricPrompt);

    Dart.Pending locked = dart.send(VAULT, "enableBiometric", args("key", vaultKey, "title", "Enable"));
    // Locking while a prompt is up must also end the prompt with biometric_error.
    activity.lockVault();
    assertEquals("biometric_error", ((Dart.Failure) Dart.await(locked)).code());
    assertFalse(activity.authenticating);
  }

  @Test
  public void theHintShowsAndIsResetTwoSecondsAfterTheLatestCall() {
    HintDialog dialog = new HintDialog(new TextView(activity));
    MultiHandler hint = new MultiHandler(0, dialog);
    // Timeline: the first hint at 0 ms, a new hint at 1500 ms, still shown at 3000 ms because its
    // reset is due at 3500 ms, and cleared by 3600 ms.
    hint.onChanged("Try again");
    ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
    hint.onChanged("Finger moved");
    ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
    assertEquals("Finger moved", dialog.hintView.getText().toString());
    ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
    assertEquals("", dialog.hintView.getText().toString());
  }
}
