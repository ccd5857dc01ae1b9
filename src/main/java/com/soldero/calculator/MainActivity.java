package com.soldero.calculator;

import android.app.KeyguardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.hardware.biometrics.BiometricManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.IndexedRunnable;
import androidx.lifecycle.ViewModelProvider;

import auth.AuthPrompt;
import auth.FragmentRegistry;

import authui.AuthFragment;
import authui.AuthViewModel;
import authui.HandlerExecutor;

import channel.MessageChannel;

import compat.MainExecutors;
import compat.ReceiverApi26;
import compat.ReceiverApi33;

import contract.IndexedContract;
import contract.PickImageContract;

import crypto.CipherObject;

import dart.DartRuntime;

import engine.Engine;

import error.Failures;

import exif.ExifReader;
import exif.ExifValue;

import function.ResultCallback;
import function.Task;

import host.HostActivity;
import host.HostFragment;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Ref;

import launcher.ResultLauncher;

import prompt.PromptInfo;

import receiver.IndexedReceiver;

import result.MethodResult;

import support.AuthenticatorFlags;
import support.SupportUtils;

import util.StdlibUtils;

import vault.BiometricEnvelope;
import vault.BiometricOperation;
import vault.EncodedPreview;
import vault.ExportAuthCallback;
import vault.HeaderSizeListener;
import vault.IoTask;
import vault.MainCallback;
import vault.ActivityTask;
import vault.MediaMetadata;
import vault.PendingExport;
import vault.PermissionRequester;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class MainActivity extends HostActivity {
  public static final int NO_FLAGS = 0;

  private static final int GCM_TAG_BITS = 128;
  private static final int IV_SIZE = 12;
  private static final int CHUNK_SIZE = 1024 * 1024;
  private static final int IMAGE_VERSION = 1;
  private static final int IMAGE_MAGIC = 0x4c564c54;
  private static final String CHANNEL = "com.soldero.calculator/vault";
  private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
  private static final int REQ_DELETE = 7312;

  public MethodResult pendingPicker;
  public MethodResult pendingDeleteConfirm;
  public PendingExport pendingExport;
  public MessageChannel vaultChannel;
  public PermissionRequester permissionRequester;
  public boolean locked;
  public boolean authenticating;
  public AuthPrompt biometricPrompt;
  public boolean receiverRegistered;

  public final Handler handler = new Handler(Looper.getMainLooper());

  public final ActivityTask deferredLockCheck = new ActivityTask(this, 1);

  public final IndexedReceiver screenOffReceiver = new IndexedReceiver(3, this);

  public final IndexedRunnable delayedLock = new IndexedRunnable(9, this);

  public final ResultLauncher pickImageLauncher =
      registerForActivityResult(new PickImageContract(), new MainCallback(this, 0));

  public final ResultLauncher permissionLauncher =
      registerForActivityResult(new IndexedContract(3), new MainCallback(this, 1));

  public final ResultLauncher pickContentLauncher =
      registerForActivityResult(new IndexedContract(0), new MainCallback(this, 2));

  @Override
  public final void configureEngine(Engine flutterEngine) {
    DartRuntime messenger = flutterEngine.dartRuntime;
    HostFragment fragment = hostFragment;
    if (fragment == null) {
      fragment =
          (HostFragment)
              fragmentController.host.fragmentRegistry.findByTag("flutter_fragment");
    }
    // Plugins are registered here unless the fragment was handed an engine from its host.
    if (fragment == null || !fragment.delegate.engineFromHost) {
      SupportUtils.registerPlugins(flutterEngine);
    }
    vaultChannel = new MessageChannel(messenger.binaryMessenger, CHANNEL, 1);
    vaultChannel.setHandler(new MainCallback(this, 3));

    permissionRequester =
        new PermissionRequester(this, Objects.requireNonNull(messenger.binaryMessenger));
    sendForceLock();
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      ReceiverApi33.register(this, screenOffReceiver, filter, null, null, Context.RECEIVER_NOT_EXPORTED);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      ReceiverApi26.register(this, screenOffReceiver, filter, null, null, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(
          screenOffReceiver, filter, SupportUtils.receiverPermission(this), null);
    }
    receiverRegistered = true;
  }

  @Override
  public final void onDestroy() {
    handler.removeCallbacks(deferredLockCheck);
    handler.removeCallbacks(delayedLock);
    if (receiverRegistered) {
      try {
        unregisterReceiver(screenOffReceiver);
      } catch (Throwable ignored) {
        // The receiver may already be unregistered.
      }
      receiverRegistered = false;
    }
    vaultChannel = null;
    PermissionRequester requester = permissionRequester;
    if (requester != null) {
      MethodResult pending = requester.pendingResult;
      if (pending != null) {
        pending.error("activity_destroyed", "Permission request was interrupted.", null);
      }
      requester.pendingResult = null;
      requester.methodChannel.setHandler(null);
      requester.primaryEvents.setListener(null);
      requester.secondaryEvents.setListener(null);
      LocationUploadService.activeRequesters.remove(requester);
    }
    permissionRequester = null;
    super.onDestroy();
  }

  @Override
  public final void onPause() {
    super.onPause();
    // Lock now unless a dialog opened by the vault is still pending and the device is unlocked.
    if (getSystemService(KeyguardManager.class).isKeyguardLocked() || !hasPendingRequest()) {
      lockVault();
    } else {
      scheduleDelayedLock();
    }
  }

  @Override
  public final void onResume() {
    super.onResume();
    sendForceLock();
  }

  @Override
  public final void onStop() {
    super.onStop();
    if (getSystemService(KeyguardManager.class).isKeyguardLocked() || !hasPendingRequest()) {
      lockVault();
    } else {
      scheduleDelayedLock();
    }
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (permissionRequester != null && requestCode == REQ_DELETE) {
      Integer activeRequest = permissionRequester.requestCode;
      if (activeRequest != null && activeRequest == REQ_DELETE) {
        MethodResult result = permissionRequester.pendingResult;
        permissionRequester.pendingResult = null;
        permissionRequester.requestCode = null;
        if (result != null) {
          result.success(permissionRequester.grantedPaths());
        }
        return;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public final void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    if (permissionRequester != null) {
      Integer activeRequest = permissionRequester.requestCode;
      if (activeRequest != null && requestCode == activeRequest) {
        MethodResult result = permissionRequester.pendingResult;
        permissionRequester.pendingResult = null;
        permissionRequester.requestCode = null;
        if (result != null) {
          result.success(permissionRequester.grantedPaths());
        }
        return;
      }
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public final void onUserLeaveHint() {
    super.onUserLeaveHint();
    if (!hasPendingRequest()) {
      lockVault();
    } else {
      scheduleDelayedLock();
    }
  }

  @Override
  public final void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    handler.removeCallbacks(deferredLockCheck);
    if (hasFocus) {
      sendForceLock();
    } else if (!hasPendingRequest()) {
      handler.postDelayed(deferredLockCheck, 200);
    }
  }

  public final boolean hasPendingRequest() {
    return pendingPicker != null
        || pendingDeleteConfirm != null
        || pendingExport != null
        || authenticating
        || (permissionRequester != null
        && permissionRequester.pendingResult != null);
  }

  public final void lockVault() {
    if (locked) {
      return;
    }
    locked = true;
    sendForceLock();
    // Pending dialog results are rejected and the export key is wiped.
    MethodResult importRequest = pendingPicker;
    pendingPicker = null;
    if (importRequest != null) {
      try {
        importRequest.error("vault_locked", "Vault locked while picker was open", null);
      } catch (Throwable ignored) {
        // The vault stays locked even if the reply can no longer be delivered.
      }
    }
    MethodResult deleteRequest = pendingDeleteConfirm;
    pendingDeleteConfirm = null;
    if (deleteRequest != null) {
      try {
        deleteRequest.error(
            "vault_locked", "Vault locked while delete confirmation was open", null);
      } catch (Throwable ignored) {
        // The vault stays locked even if the reply can no longer be delivered.
      }
    }
    PendingExport decryptExport = pendingExport;
    pendingExport = null;
    if (decryptExport != null) {
      Arrays.fill(decryptExport.key, (byte) 0);
    }
    if (decryptExport != null) {
      try {
        decryptExport.result.error(
            "vault_locked", "Vault locked while export was open", null);
      } catch (Throwable ignored) {
        // The vault stays locked even if the reply can no longer be delivered.
      }
    }
    // Cancel a biometric prompt that is still showing.
    AuthPrompt prompt = biometricPrompt;
    biometricPrompt = null;
    authenticating = false;
    if (prompt != null) {
      FragmentRegistry fragmentManager = prompt.fragmentRegistry;
      if (fragmentManager == null) {
        Log.e("BiometricPromptCompat",
            "Unable to start authentication. Client fragment manager was null.");
      } else {
        AuthFragment fragment =
            (AuthFragment)
                fragmentManager.findByTag("androidx.biometric.BiometricFragment");
        if (fragment == null) {
          Log.e("BiometricPromptCompat",
              "Unable to cancel authentication. BiometricFragment not found.");
        } else {
          fragment.cancel(3);
        }
      }
    }
    handler.removeCallbacks(delayedLock);
  }

  public final void scheduleDelayedLock() {
    handler.removeCallbacks(delayedLock);
    // Give a modal system result flow a chance to complete.
    handler.postDelayed(delayedLock, 100);
  }

  public final void sendForceLock() {
    if (locked && vaultChannel != null) {
      vaultChannel.invokeMethod("forceLock", null, null);
    }
  }

  public final void runOnIoThread(
      MethodResult result, Task work) {
    StdlibUtils.startThread(
        "soldero-io",
        new IoTask(work, this, result),
        23);
  }

  public final void showBiometricPrompt(
      Cipher cipher,
      String title,
      MethodResult result,
      BiometricOperation operation,
      ResultCallback onAuthenticated) {
    Ref.BooleanRef completed = new Ref.BooleanRef();
    Executor executor;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      executor = MainExecutors.of(this);
    } else {
      Handler mainHandler = new Handler(getMainLooper());
      executor = new HandlerExecutor(mainHandler);
    }
    ExportAuthCallback authCallback =
        new ExportAuthCallback(completed, this, result, operation, onAuthenticated);
    AuthPrompt prompt = new AuthPrompt();
    if (executor == null) {
      Failures.illegalArgument("Executor must not be null.");
      return;
    }
    FragmentRegistry fragmentManager = fragmentController.host.fragmentRegistry;
    AuthViewModel viewModel = new ViewModelProvider(this).get(AuthViewModel.class);
    prompt.fragmentRegistry = fragmentManager;
    viewModel.executor = executor;
    viewModel.callback = authCallback;
    String negativeText = getString(R.string.biometric_cancel);
    if (TextUtils.isEmpty(title)) {
      Failures.illegalArgument("Title must be set and non-empty.");
      return;
    }
    boolean credentialAllowed =
        AuthenticatorFlags.allowsDeviceCredential(BiometricManager.Authenticators.BIOMETRIC_STRONG);
    if (TextUtils.isEmpty(negativeText) && !credentialAllowed) {
      Failures.illegalArgument("Negative text must be set and non-empty.");
      return;
    }
    if (!TextUtils.isEmpty(negativeText) && credentialAllowed) {
      Failures.illegalArgument(
          "Negative text must not be set if device credential authentication is allowed.");
      return;
    }
    PromptInfo promptInfo = new PromptInfo(title, negativeText);
    authenticating = true;
    biometricPrompt = prompt;
    scheduleDelayedLock();
    try {
      prompt.authenticate(promptInfo, new CipherObject(cipher));
    } catch (Exception exception) {
      biometricPrompt = null;
      authenticating = false;
      throw exception;
    }
  }

  public final String exportToGallery(
      String encryptedPath, byte[] localKey, String associatedData, String displayName, String mimeType) {
    ContentValues values = new ContentValues();
    values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
    values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
    values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Calculator Vault");
    values.put(MediaStore.Images.Media.IS_PENDING, 1);
    Uri collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
    Uri uri = getContentResolver().insert(collection, values);
    if (uri == null) {
      Failures.fail("Cannot create export");
      return null;
    }
    try {
      try (OutputStream output = getContentResolver().openOutputStream(uri, "w")) {
        if (output == null) throw new IllegalArgumentException("Cannot open export");
        decryptToStream(new File(encryptedPath), output, localKey, associatedData, "original", null);
      }
      values.clear();
      values.put(MediaStore.Images.Media.IS_PENDING, 0);
      getContentResolver().update(uri, values, null, null);
      return uri.toString();
    } catch (Exception exception) {
      getContentResolver().delete(uri, null, null);
      throw sneakyThrow(exception);
    }
  }

  public final boolean isInsideAppData(String path) throws IOException {
    File target = new File(path).getCanonicalFile();
    File allowedRoot = new File(getApplicationInfo().dataDir).getCanonicalFile();
    return target.getPath().startsWith(allowedRoot.getPath() + File.separator);
  }

  public final Map importMedia(
      Uri sourceUri, File destination, File previewDestination, byte[] localKey, String associatedData) {
    File parent = destination.getParentFile();
    if (parent != null) parent.mkdirs();
    File previewParent = previewDestination.getParentFile();
    if (previewParent != null) previewParent.mkdirs();
    File tempFile = new File(destination.getPath() + ".partial");
    File tempPreview = new File(previewDestination.getPath() + ".partial");
    tempFile.delete();
    tempPreview.delete();
    try {
      HashSet usedNonces = new HashSet();
      try (InputStream input = getContentResolver().openInputStream(sourceUri)) {
        if (input == null) throw new IllegalArgumentException("Source cannot be opened");
        try (FileOutputStream output = new FileOutputStream(tempFile)) {
          encryptStream(input, output, localKey, associatedData, "original", usedNonces);
        }
      }

      EncodedPreview encodedPreview = decodeImageForPreview(sourceUri);
      try (InputStream previewInput = new ByteArrayInputStream(encodedPreview.jpeg)) {
        try (FileOutputStream output = new FileOutputStream(tempPreview)) {
          encryptStream(previewInput, output, localKey, associatedData, "preview", usedNonces);
        }
      } finally {
        Arrays.fill(encodedPreview.jpeg, (byte) 0);
      }
      if (!tempFile.renameTo(destination)) throw new IllegalArgumentException("Cannot commit encrypted media");
      if (!tempPreview.renameTo(previewDestination)) {
        throw new IllegalArgumentException("Cannot commit encrypted preview");
      }
      MediaMetadata metadata = queryMediaMetadata(sourceUri);
      return MapsKt.mapOf(
          new Pair("displayName", metadata.displayName),
          new Pair("mimeType", metadata.mimeType),
          new Pair("width", encodedPreview.width),
          new Pair("height", encodedPreview.height),
          new Pair("byteSize", metadata.byteSize),
          new Pair("capturedAt", metadata.capturedAt));
    } catch (Exception exception) {
      tempFile.delete();
      tempPreview.delete();
      destination.delete();
      previewDestination.delete();
      throw sneakyThrow(exception);
    }
  }

  public final MediaMetadata queryMediaMetadata(Uri uri) throws IOException {
    String displayName = null;
    long byteSize = 0;
    try (Cursor cursor =
        getContentResolver()
            .query(uri, new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null)) {
      if (cursor != null && cursor.moveToFirst()) {
        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
        if (nameIndex >= 0 && !cursor.isNull(nameIndex)) displayName = cursor.getString(nameIndex);
        if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) byteSize = cursor.getLong(sizeIndex);
      }
    }
    if (displayName == null) displayName = "image_" + System.currentTimeMillis() + ".jpg";
    Long capturedAt = null;
    try (Cursor cursor =
        getContentResolver()
            .query(
                uri,
                new String[] {MediaStore.Images.Media.DATE_TAKEN},
                null,
                null,
                null)) {
      if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
        capturedAt = cursor.getLong(0);
      }
    } catch (Exception ignored) {
      // The capture date is optional; the import goes on without it.
    }
    String mimeType = getContentResolver().getType(uri);
    if (mimeType == null) mimeType = "image/jpeg";
    return new MediaMetadata(
        sanitizeFileName(displayName), mimeType, byteSize, capturedAt);
  }

  public static String sanitizeFileName(String name) {
    String replaced =
        Pattern.compile("[\\\\/:*?\"<>|\\u0000-\\u001f]")
            .matcher(name)
            .replaceAll("_");
    // Trims Unicode whitespace and space characters from both ends.
    int start = 0;
    int end = replaced.length() - 1;
    while (start <= end
        && (Character.isWhitespace(replaced.charAt(start))
            || Character.isSpaceChar(replaced.charAt(start)))) {
      start++;
    }
    while (end >= start
        && (Character.isWhitespace(replaced.charAt(end))
            || Character.isSpaceChar(replaced.charAt(end)))) {
      end--;
    }
    String sanitized = replaced.substring(start, end + 1);
    return sanitized.isEmpty() ? "image_" + System.currentTimeMillis() + ".jpg" : sanitized;
  }

  public final EncodedPreview decodeImageForPreview(Uri uri) throws IOException {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      Ref.IntRef baseWidth = new Ref.IntRef();
      Ref.IntRef baseHeight = new Ref.IntRef();
      Bitmap decoded =
          ImageDecoder.decodeBitmap(
              ImageDecoder.createSource(getContentResolver(), uri),
              new HeaderSizeListener(baseWidth, baseHeight));
      byte[] previewJpeg = encodeJpeg(decoded);
      decoded.recycle();
      return new EncodedPreview(previewJpeg, baseWidth.element, baseHeight.element);
    }
    BitmapFactory.Options bounds = new BitmapFactory.Options();
    bounds.inJustDecodeBounds = true;
    try (InputStream stream = getContentResolver().openInputStream(uri)) {
      BitmapFactory.decodeStream(stream, null, bounds);
    }
    if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
      Failures.illegalArgument("Unsupported image");
      return null;
    }
    int sample = 1;
    while (Math.max(bounds.outWidth, bounds.outHeight) / sample > 1600) sample *= 2;
    BitmapFactory.Options opts = new BitmapFactory.Options();
    opts.inSampleSize = sample;
    Bitmap bitmap;
    try (InputStream stream = getContentResolver().openInputStream(uri)) {
      bitmap = BitmapFactory.decodeStream(stream, null, opts);
    }
    if (bitmap == null) {
      Failures.illegalArgument("Unsupported image");
      return null;
    }
    int exifOrientation = ExifInterface.ORIENTATION_NORMAL;
    try (InputStream stream = getContentResolver().openInputStream(uri)) {
      if (stream != null) {
        ExifReader exif = new ExifReader(stream);
        ExifValue orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
        if (orientation != null) {
          try {
            exifOrientation = orientation.getIntValue(exif.byteOrder);
          } catch (NumberFormatException exception) {
            exifOrientation = ExifInterface.ORIENTATION_NORMAL;
          }
        }
      }
    }
    Matrix matrix = new Matrix();
    switch (exifOrientation) {
      case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
        matrix.setScale(-1, 1);
        break;
      case ExifInterface.ORIENTATION_ROTATE_180:
        matrix.setRotate(180);
        break;
      case ExifInterface.ORIENTATION_FLIP_VERTICAL:
        matrix.setScale(1, -1);
        break;
      case ExifInterface.ORIENTATION_TRANSPOSE:
        matrix.setRotate(90);
        matrix.postScale(-1, 1);
        break;
      case ExifInterface.ORIENTATION_ROTATE_90:
        matrix.setRotate(90);
        break;
      case ExifInterface.ORIENTATION_TRANSVERSE:
        matrix.setRotate(-90);
        matrix.postScale(-1, 1);
        break;
      case ExifInterface.ORIENTATION_ROTATE_270:
        matrix.setRotate(-90);
        break;
      default:
        break;
    }
    Bitmap oriented =
        exifOrientation >= ExifInterface.ORIENTATION_FLIP_HORIZONTAL
            && exifOrientation <= ExifInterface.ORIENTATION_ROTATE_270
            ? Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true)
            : bitmap;
    if (oriented != bitmap) bitmap.recycle();
    boolean swapped =
        exifOrientation == ExifInterface.ORIENTATION_TRANSPOSE
            || exifOrientation == ExifInterface.ORIENTATION_ROTATE_90
            || exifOrientation == ExifInterface.ORIENTATION_TRANSVERSE
            || exifOrientation == ExifInterface.ORIENTATION_ROTATE_270;
    byte[] jpeg = encodeJpeg(oriented);
    oriented.recycle();
    return new EncodedPreview(jpeg, swapped ? bounds.outHeight : bounds.outWidth, swapped ? bounds.outWidth : bounds.outHeight);
  }

  public static byte[] encodeJpeg(Bitmap bitmap) {
    Bitmap flattened;
    if (bitmap.hasAlpha()) {
      flattened =
          Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(flattened);
      canvas.drawColor(Color.BLACK);
      canvas.drawBitmap(bitmap, 0, 0, null);
    } else {
      flattened = bitmap;
    }
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    if (!flattened.compress(Bitmap.CompressFormat.JPEG, 88, output)) {
      Failures.illegalArgument("Cannot encode preview");
      return null;
    }
    if (flattened != bitmap) {
      flattened.recycle();
    }
    return output.toByteArray();
  }

  public static void encryptStream(
      InputStream input,
      FileOutputStream outputStream,
      byte[] localKey,
      String associatedData,
      String role,
      HashSet usedNonces)
      throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
          NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
          NoSuchPaddingException {
    SecretKeySpec key = new SecretKeySpec(localKey, "AES");
    SecureRandom random = new SecureRandom();
    DataOutputStream output = new DataOutputStream(new BufferedOutputStream(outputStream));
    output.writeInt(IMAGE_MAGIC);
    output.writeInt(IMAGE_VERSION);
    output.writeUTF(associatedData);
    output.writeUTF(role);
    output.writeInt(CHUNK_SIZE);
    byte[] buffer = new byte[CHUNK_SIZE];
    long recordCount = 0;
    long byteCount = 0;

    while (true) {
      int filled = 0;
      while (filled < buffer.length) {
        int read = input.read(buffer, filled, buffer.length - filled);
        if (read < 0) {
          filled = filled == 0 ? -1 : filled;
          break;
        }
        if (read == 0) continue;
        filled += read;
      }
      if (filled < 0) break;
      byte[] nonce = generateUniqueNonce(random, usedNonces);
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(GCM_TAG_BITS, nonce));
      cipher.updateAAD(buildAad(associatedData, role, recordCount, 1, filled));
      byte[] ciphertext = cipher.doFinal(buffer, 0, filled);
      output.writeByte(1);
      output.writeInt(filled);
      output.write(nonce);
      output.writeInt(ciphertext.length);
      output.write(ciphertext);
      Arrays.fill(ciphertext, (byte) 0);
      byteCount += filled;
      recordCount++;
    }
    Arrays.fill(buffer, (byte) 0);

    // The footer authenticates the record and byte counts so truncation is detected.
    byte[] footer = ByteBuffer.allocate(16).putLong(recordCount).putLong(byteCount).array();
    byte[] footerNonce = generateUniqueNonce(random, usedNonces);
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(GCM_TAG_BITS, footerNonce));
    cipher.updateAAD(buildAad(associatedData, role, recordCount, 127, footer.length));
    byte[] finalCiphertext = cipher.doFinal(footer);
    Arrays.fill(footer, (byte) 0);
    output.writeByte(127);
    output.writeInt(16);
    output.write(footerNonce);
    output.writeInt(finalCiphertext.length);
    output.write(finalCiphertext);
    Arrays.fill(finalCiphertext, (byte) 0);
    output.flush();
  }

  public static void decryptToStream(
      File source,
      OutputStream output,
      byte[] localKey,
      String associatedData,
      String expectedRole,
      Integer maximumBytes)
      throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
          NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
          NoSuchPaddingException {
    SecretKeySpec key = new SecretKeySpec(localKey, "AES");
    try (DataInputStream input =
        new DataInputStream(new BufferedInputStream(new FileInputStream(source)))) {
      if (input.readInt() != IMAGE_MAGIC) throw new IllegalArgumentException("Invalid encrypted file");
      if (input.readInt() != IMAGE_VERSION) throw new IllegalArgumentException("Unsupported encrypted file");
      String storedAad = input.readUTF();
      String role = input.readUTF();
      if (!storedAad.equals(associatedData) || !role.equals(expectedRole)) {
        throw new IllegalArgumentException("Encrypted file context mismatch");
      }
      if (input.readInt() != CHUNK_SIZE) throw new IllegalArgumentException("Unsupported chunk size");

      long recordCount = 0;
      long byteCount = 0;
      while (true) {
        int type;
        try {
          type = input.readUnsignedByte();
        } catch (EOFException exception) {
          throw new SecurityException("Missing authenticated footer");
        }
        int length = input.readInt();
        if (length < 0 || length > CHUNK_SIZE) throw new IllegalArgumentException("Invalid record length");
        byte[] nonce = new byte[IV_SIZE];
        input.readFully(nonce);
        int ciphertextLength = input.readInt();
        if (ciphertextLength != length + GCM_TAG_BITS / Byte.SIZE) {
          throw new IllegalArgumentException("Invalid ciphertext length");
        }
        byte[] ciphertext = new byte[ciphertextLength];
        input.readFully(ciphertext);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(GCM_TAG_BITS, nonce));
        cipher.updateAAD(buildAad(storedAad, role, recordCount, type, length));
        byte[] plaintext = cipher.doFinal(ciphertext);
        Arrays.fill(ciphertext, (byte) 0);

        switch (type) {
          case 1:
            if (plaintext.length != length) throw new IllegalArgumentException("Invalid cleartext length");
            byteCount += plaintext.length;
            if (maximumBytes != null && byteCount > maximumBytes) {
              Arrays.fill(plaintext, (byte) 0);
              throw new SecurityException("Preview exceeds memory limit");
            }
            output.write(plaintext);
            Arrays.fill(plaintext, (byte) 0);
            recordCount++;
            break;
          case 127:
            if (plaintext.length != 16) throw new IllegalArgumentException("Invalid footer");
            ByteBuffer footer = ByteBuffer.wrap(plaintext);
            long expectedRecords = footer.getLong();
            long expectedBytes = footer.getLong();
            Arrays.fill(plaintext, (byte) 0);
            if (expectedRecords != recordCount || expectedBytes != byteCount) {
              throw new IllegalArgumentException("Encrypted file was truncated");
            }
            if (input.read() != -1) throw new IllegalArgumentException("Trailing encrypted data");
            output.flush();
            return;
          default:
            Arrays.fill(plaintext, (byte) 0);
            throw new SecurityException("Unknown encrypted record");
        }
      }
    }
  }

  public static byte[] buildAad(
      String associatedData, String role, long recordIndex, int type, int length) {
    byte[] context = (associatedData + "|" + role).getBytes(StandardCharsets.UTF_8);
    return ByteBuffer.allocate(4 + 4 + 4 + context.length + 8 + 4 + 4)
        .putInt(IMAGE_MAGIC)
        .putInt(IMAGE_VERSION)
        .putInt(CHUNK_SIZE)
        .put(context)
        .putLong(recordIndex)
        .putInt(type)
        .putInt(length)
        .array();
  }

  public static final byte[] generateUniqueNonce(SecureRandom random, HashSet usedNonces) {
    while (true) {
      byte[] nonce = new byte[IV_SIZE];
      random.nextBytes(nonce);
      ArrayList nonceKey = new ArrayList(IV_SIZE);
      for (byte value : nonce) nonceKey.add(value);
      if (usedNonces.add(nonceKey)) return nonce;
    }
  }

  public static BiometricEnvelope parseBiometricEnvelope(byte[] envelope) throws IOException {
    try (DataInputStream input = new DataInputStream(new ByteArrayInputStream(envelope))) {
      if (input.readInt() != 0x4c56424f) {
        throw new IllegalArgumentException("Invalid biometric envelope");
      }
      if (input.readInt() != 1) {
        throw new IllegalArgumentException(
            "Unsupported biometric envelope");
      }
      String keyAlias = input.readUTF();
      if (!keyAlias.startsWith("soldero_biometric_")) {
        throw new IllegalArgumentException("Invalid key alias");
      }
      int nonceLength = input.readInt();
      if (nonceLength != IV_SIZE) throw new IllegalArgumentException("Invalid nonce");
      byte[] iv = new byte[nonceLength];
      input.readFully(iv);
      int ciphertextLength = input.readInt();
      if (ciphertextLength < GCM_TAG_BITS / Byte.SIZE
          || ciphertextLength > 64 * 1024) {
        throw new IllegalArgumentException("Invalid ciphertext");
      }
      byte[] ciphertext = new byte[ciphertextLength];
      input.readFully(ciphertext);
      if (input.read() != -1) throw new IllegalArgumentException("Trailing envelope data");
      return new BiometricEnvelope(keyAlias, iv, ciphertext);
    }
  }

  public static void deleteStaleBiometricKeys(String activeAlias)
      throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
    KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
    keyStore.load(null);
    for (Enumeration<String> aliases = keyStore.aliases();
        aliases.hasMoreElements();
    ) {
      String alias = aliases.nextElement();
      if (alias.startsWith("soldero_biometric_") && !alias.equals(activeAlias)) {
        keyStore.deleteEntry(alias);
      }
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
