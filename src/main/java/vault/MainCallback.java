/*
 * Connects activity-result callbacks and the vault method channel to MainActivity. Picker
 * callbacks answer the result that pickImage parks in activity.pendingPicker before launching. A
 * granted permission instead opens the content picker and leaves that result parked for the
 * picker's answer. File calls go through runOnIoThread. Biometric calls build an AES-GCM cipher
 * and pass it to showBiometricPrompt, whose success step runs doFinal on the authenticated cipher.
 */
package vault;

import android.Manifest;
import android.net.Uri;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import androidx.activity.result.ActivityResultCallback;
import channel.CallHandler;
import com.soldero.calculator.MainActivity;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.security.KeyStore;
import java.util.Map;
import java.util.UUID;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;
import mapcore.CallData;
import platform.CallResult;
import result.MethodResult;

/**
 * The activity's callbacks: kinds 0 and 2 take a picked image (photo picker, content picker), kind 1
 * the read permission's answer, and kind 3 serves the vault channel.
 */
public final class MainCallback implements ActivityResultCallback, CallHandler {
  /**
   * Passed to decryptToStream as the preview limit: 16 * 1024 * 1024 = 16,777,216 bytes.
   */
  private static final int PREVIEW_LIMIT = 16 * 1024 * 1024;
  /**
   * Each enrolled key alias is this prefix followed by a random UUID; the tests check for the
   * prefix after parsing.
   */
  private static final String ALIAS_PREFIX = "soldero_biometric_";

  private final MainActivity activity;
  private final int kind;

  public MainCallback(MainActivity activity, int kind) {
    this.activity = activity;
    this.kind = kind;
  }

  @Override
  public void onActivityResult(Object value) {
    // Returns before touching pendingPicker, so the same parked result is answered later by the
    // content picker's kind 2 callback.
    if (kind == 1 && Boolean.TRUE.equals(value)) {
      activity.pickContentLauncher.launch("image/*");
      return;
    }
    // Cleared before answering, so a repeated or late callback finds null and returns without
    // answering twice.
    MethodResult picker = activity.pendingPicker;
    activity.pendingPicker = null;
    if (picker == null) return;
    if (kind == 1) {
      picker.error("permission_denied", "Reading images was not allowed", null);
    } else {
      // A picked Uri is answered as its string; a cancelled pick (null) is answered as null.
      picker.success(value == null ? null : value.toString());
    }
  }

  @Override
  public void onMethodCall(CallData call, CallResult result) {
    // A payload that is not a map gives null args; cases that read args then throw
    // NullPointerException, and the catch answers that as vault_error.
    Map<?, ?> args = call.payload instanceof Map ? (Map<?, ?>) call.payload : null;
    try {
      switch (call.name) {
        case "unlocked":
          activity.locked = false;
          result.success(null);
          return;
        case "pickImage":
          // Parked before the launch so that onActivityResult can find it.
          activity.pendingPicker = result;
          // From Android 13 (TIRAMISU) the photo picker is launched directly; older versions first
          // ask for READ_EXTERNAL_STORAGE, and kind 1's callback then opens the content picker.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.pickImageLauncher.launch(null);
          } else {
            activity.permissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
          }
          return;
        case "importMedia": {
          String destination = (String) args.get("destination");
          String preview = (String) args.get("preview");
          // Both output paths are checked before any work is queued; if either fails, the call is
          // answered invalid_path and nothing is imported.
          if (!activity.isInsideAppData(destination) || !activity.isInsideAppData(preview)) {
            result.error("invalid_path", "Destination is outside the app's data", null);
            return;
          }
          Uri uri = Uri.parse((String) args.get("uri"));
          byte[] key = (byte[]) args.get("key");
          String associatedData = (String) args.get("associatedData");
          // The Uri and Files are built on the calling thread; the import itself runs in the
          // lambda handed to runOnIoThread together with result.
          activity.runOnIoThread(result, () -> activity.importMedia(
              uri, new File(destination), new File(preview), key, associatedData));
          return;
        }
        case "readPreview":
          activity.runOnIoThread(result, () -> {
            // The whole decrypted preview is gathered in memory, with PREVIEW_LIMIT passed as the
            // limit, and answered as a single byte array.
            ByteArrayOutputStream preview = new ByteArrayOutputStream();
            MainActivity.decryptToStream(new File((String) args.get("path")), preview,
                (byte[]) args.get("key"), (String) args.get("associatedData"), "preview",
                PREVIEW_LIMIT);
            return preview.toByteArray();
          });
          return;
        case "exportToGallery":
          activity.runOnIoThread(result, () -> activity.exportToGallery((String) args.get("path"),
              (byte[]) args.get("key"), (String) args.get("associatedData"),
              (String) args.get("displayName"), (String) args.get("mimeType")));
          return;
        case "enableBiometric":
          enableBiometric((byte[]) args.get("key"), (String) args.get("title"), result);
          return;
        case "unlockBiometric": {
          // The envelope is parsed before any prompt, so a malformed one throws here and is
          // answered vault_error without showing a prompt.
          BiometricEnvelope envelope =
              MainActivity.parseBiometricEnvelope((byte[]) args.get("envelope"));
          KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
          // load(null) readies the Android keystore, which takes no stream or password.
          keyStore.load(null);
          Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
          // Decrypt mode uses the envelope's IV and a 128-bit GCM tag; the key was created with
          // user authentication required, so doFinal needs the prompt to succeed first.
          cipher.init(Cipher.DECRYPT_MODE, keyStore.getKey(envelope.keyAlias, null),
              new GCMParameterSpec(128, envelope.iv));
          activity.showBiometricPrompt(cipher, (String) args.get("title"), result,
              authenticated -> authenticated.doFinal(envelope.ciphertext), result::success);
          return;
        }
        default:
          result.notImplemented();
      }
    } catch (Exception e) {
      // Every exception thrown on this thread is answered as vault_error, including keystore, cast
      // and null-argument failures.
      result.error("vault_error", e.getMessage(), null);
    }
  }

  /**
   * Creates a fresh keystore AES key under a random alias and encrypts the secret once the user
   * authenticates. deleteStaleBiometricKeys is called only after that success, so a failed
   * enrolment leaves earlier keys untouched.
   */
  private void enableBiometric(byte[] secret, String title, MethodResult result) throws Exception {
    String alias = ALIAS_PREFIX + UUID.randomUUID();
    KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
    generator.init(new KeyGenParameterSpec.Builder(
            alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
        .setUserAuthenticationRequired(true)
        .build());
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    cipher.init(Cipher.ENCRYPT_MODE, generator.generateKey());
    // The IV is read now, since the keystore chooses it at init; it is written into the envelope
    // for the later decrypt.
    byte[] iv = cipher.getIV();
    activity.showBiometricPrompt(cipher, title, result,
        authenticated -> authenticated.doFinal(secret),
        ciphertext -> {
          // The envelope that MainActivity.parseBiometricEnvelope reads.
          ByteArrayOutputStream bytes = new ByteArrayOutputStream();
          DataOutputStream envelope = new DataOutputStream(bytes);
          // The layout is a magic int, version int 1, the alias as modified UTF-8 with a two-byte
          // length, then the IV and the ciphertext, each preceded by its int length, all
          // big-endian. So bytes 4–7 hold the version, 8–9 the alias length, and byte 10 starts
          // the alias.
          envelope.writeInt(0x4c56424f);
          envelope.writeInt(1);
          envelope.writeUTF(alias);
          envelope.writeInt(iv.length);
          envelope.write(iv);
          envelope.writeInt(((byte[]) ciphertext).length);
          envelope.write((byte[]) ciphertext);
          // Runs only after the envelope is built; the test shows that an earlier enrolment's key
          // is gone afterwards.
          MainActivity.deleteStaleBiometricKeys(alias);
          result.success(bytes.toByteArray());
        });
  }
}
