/*
 * Tests the vault channel end to end, along with MainActivity's static record crypto. The cases
 * cover image picking on current and pre-33 API levels, importing a JPEG into encrypted record and
 * preview files, reading the preview back and exporting to the test MediaProvider. They also cover
 * path checks, tamper detection and EXIF orientation parsing. Each test launches a fresh activity
 * and refills a 32-byte key with 7s. Answers come back through Dart, with failures as Dart.Failure
 * whose code is checked, and file paths are built under files/vault.
 */
package com.soldero.calculator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import exif.ExifReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VaultTest {
  private ActivityController<MainActivity> controller;
  private MainActivity activity;
  private Dart dart;
  private final byte[] key = new byte[32];

  @Before
  public void launch() {
    controller = Dart.start();
    activity = controller.get();
    dart = new Dart(activity);
    Arrays.fill(key, (byte) 7);
  }

  static Map<String, Object> args(Object... pairs) {
    Map<String, Object> map = new HashMap<>();
    // Pairs alternate name then value, so an odd count throws ArrayIndexOutOfBoundsException, and
    // every name must be a String.
    for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
    return map;
  }

  private byte[] photo() {
    // A 64 by 48 red JPEG, giving the import known dimensions to report.
    Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.RED);
    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
    return jpeg.toByteArray();
  }

  private String inData(String name) {
    return new File(activity.getFilesDir(), "vault/" + name).getPath();
  }

  @Test
  public void unlockedLetsTheNextPauseLockAgain() {
    dart.vault("unlocked", null);
    controller.pause();
    assertTrue(activity.locked);
    controller.resume();
    // The pause sends the first forceLock and resuming while locked sends the second; the unlock
    // below lets the next pause send a third.
    assertEquals(2, dart.forceLocks());
    dart.vault("unlocked", null);
    assertFalse(activity.locked);
    controller.pause();
    assertEquals(3, dart.forceLocks());
  }

  @Test
  public void pickImageAnswersThePickedUriOrNull() {
    ShadowActivity shadow = shadowOf(activity);
    Dart.Pending picked = dart.send("com.soldero.calculator/vault", "pickImage", null);
    Intent picker = shadow.getNextStartedActivityForResult().intent;
    assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.getAction());
    shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/picker/7")));
    assertEquals("content://media/picker/7", Dart.await(picked));
    // The request slot is cleared once it has been answered.
    assertNull(activity.pendingPicker);

    Dart.Pending cancelled = dart.send("com.soldero.calculator/vault", "pickImage", null);
    shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
    // Cancelling is answered with a null success, not a Failure.
    assertNull(Dart.await(cancelled));
  }

  @Test
  public void belowApi33PickingAsksForTheReadPermissionFirst() {
    ShadowActivity shadow = shadowOf(activity);
    String[] read = {Manifest.permission.READ_EXTERNAL_STORAGE};
    // Forcing SDK_INT to 32 takes the pre-33 path, which asks for READ_EXTERNAL_STORAGE first; the
    // finally block sets it to 35 whatever happens.
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
    try {
      Dart.Pending refused = dart.send("com.soldero.calculator/vault", "pickImage", null);
      // The same request code is reused for the granted answer below.
      int code = shadow.getLastRequestedPermission().requestCode;
      activity.onRequestPermissionsResult(code, read, new int[] {PackageManager.PERMISSION_DENIED});
      assertEquals("permission_denied", ((Dart.Failure) Dart.await(refused)).code());
      // The system's dispatch of the answer ends the request.
      ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);

      Dart.Pending picked = dart.send("com.soldero.calculator/vault", "pickImage", null);
      activity.onRequestPermissionsResult(code, read, new int[] {PackageManager.PERMISSION_GRANTED});
      Intent content = shadow.getNextStartedActivityForResult().intent;
      assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
      assertEquals("image/*", content.getType());
      shadow.receiveResult(content, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://downloads/3")));
      assertEquals("content://downloads/3", Dart.await(picked));
    } finally {
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }
  }

  @Test
  public void importReadPreviewAndExportToGallery() throws Exception {
    byte[] original = photo();
    File source = new File(activity.getCacheDir(), "photo.jpg");
    Files.write(source.toPath(), original);
    Map<?, ?> imported = (Map<?, ?>) dart.vault("importMedia", args("uri", Uri.fromFile(source).toString(),
        "destination", inData("1.enc"), "preview", inData("1.prev"), "key", key, "associatedData", "item-1"));
    // The key order is checked too, so the answer's map must keep this insertion order.
    assertEquals(Arrays.asList("displayName", "mimeType", "width", "height", "byteSize", "capturedAt"),
        new ArrayList<>(imported.keySet()));
    assertEquals(64, imported.get("width"));
    assertEquals(48, imported.get("height"));
    assertEquals("image/jpeg", imported.get("mimeType"));

    byte[] preview = (byte[]) dart.vault("readPreview", args("path", inData("1.prev"), "key", key, "associatedData", "item-1"));
    Bitmap decoded = BitmapFactory.decodeByteArray(preview, 0, preview.length);
    // The preview decodes as an image, 64 pixels wide for this 64-pixel source.
    assertEquals(64, decoded.getWidth());
    byte[] wrongKey = new byte[32];
    // A different key fails authentication and is answered as vault_error.
    assertEquals("vault_error", ((Dart.Failure) dart.vault("readPreview",
        args("path", inData("1.prev"), "key", wrongKey, "associatedData", "item-1"))).code());

    MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, "media");
    String exported = (String) dart.vault("exportToGallery", args("path", inData("1.enc"), "key", key,
        "associatedData", "item-1", "displayName", "photo.jpg", "mimeType", "image/jpeg"));
    // The exported URI's last segment is the row key in the fake provider.
    ContentValues row = media.rows.get(Uri.parse(exported).getLastPathSegment());
    assertEquals("Pictures/Calculator Vault", row.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
    // IS_PENDING back at 0 shows the export cleared its pending flag, and the file holds the
    // original bytes, so the record round-trips unchanged.
    assertEquals(0, (int) row.getAsInteger(MediaStore.Images.Media.IS_PENDING));
    assertArrayEquals(original, Files.readAllBytes(media.file(Uri.parse(exported)).toPath()));

    Object failed = dart.vault("exportToGallery", args("path", inData("1.enc"), "key", wrongKey,
        "associatedData", "item-1", "displayName", "x.jpg", "mimeType", "image/jpeg"));
    assertEquals("vault_error", ((Dart.Failure) failed).code());
    // The failed export leaves no row behind, so only the first export's row remains.
    assertEquals(1, media.rows.size());
  }

  @Test
  public void importRefusesDestinationsOutsideTheAppData() {
    // The three ../ steps climb out of the files dir. The answer is invalid_path, not a read error
    // for the missing source, and nothing is written there.
    File outside = new File(activity.getFilesDir(), "../../../outside.enc");
    Object refused = dart.vault("importMedia", args("uri", "file:///none.jpg", "destination", outside.getPath(),
        "preview", inData("p"), "key", key, "associatedData", "a"));
    assertEquals("invalid_path", ((Dart.Failure) refused).code());
    // The preview path is checked as well: the app's data dir itself is refused.
    assertEquals("invalid_path", ((Dart.Failure) dart.vault("importMedia", args("uri", "file:///none.jpg",
        "destination", inData("d"), "preview", activity.getApplicationInfo().dataDir, "key", key,
        "associatedData", "a"))).code());
    assertFalse(outside.exists());
  }

  @Test
  public void decryptRefusesAnyChangeToTheRecords() throws Exception {
    File file = new File(activity.getCacheDir(), "record.enc");
    try (FileOutputStream output = new FileOutputStream(file)) {
      // Seals 5000 zero bytes as a preview record bound to associated data "ad"; decryption must
      // name the same kind and the same associated data.
      MainActivity.encryptStream(new ByteArrayInputStream(new byte[5000]), output, key, "ad", "preview", new HashSet());
    }
    byte[] sealed = Files.readAllBytes(file.toPath());
    ByteArrayOutputStream plain = new ByteArrayOutputStream();
    MainActivity.decryptToStream(file, plain, key, "ad", "preview", null);
    assertEquals(5000, plain.size());

    // A wrong key fails authentication, and a wrong kind or wrong associated data is refused with
    // IllegalArgumentException. Passing 4000 as the last argument, below the 5000 bytes the record
    // holds, gives SecurityException.
    assertThrows(Exception.class, () -> MainActivity.decryptToStream(file, plain, new byte[32], "ad", "preview", null));
    assertThrows(IllegalArgumentException.class, () -> MainActivity.decryptToStream(file, plain, key, "ad", "original", null));
    assertThrows(IllegalArgumentException.class, () -> MainActivity.decryptToStream(file, plain, key, "other", "preview", null));
    assertThrows(SecurityException.class, () -> MainActivity.decryptToStream(file, plain, key, "ad", "preview", 4000));
    byte[] changed = sealed.clone();
    // Flipping one bit of byte 60 in the sealed data must make authentication fail.
    changed[60] ^= 1;
    Files.write(file.toPath(), changed);
    assertThrows(Exception.class, () -> MainActivity.decryptToStream(file, plain, key, "ad", "preview", null));
    // Without its footer the file is truncated.
    Files.write(file.toPath(), Arrays.copyOf(sealed, sealed.length - 1 - 4 - 12 - 4 - 32));
    // Cutting 1+4+12+4+32 = 53 bytes off the end drops the footer, and the cut file is reported
    // with SecurityException.
    assertThrows(SecurityException.class, () -> MainActivity.decryptToStream(file, plain, key, "ad", "preview", null));
  }

  @Test
  public void exifOrientationIsReadInEitherByteOrder() throws Exception {
    for (ByteOrder order : new ByteOrder[] {ByteOrder.BIG_ENDIAN, ByteOrder.LITTLE_ENDIAN}) {
      // Builds a minimal TIFF: byte-order mark, 42, first IFD at offset 8 and one entry, which is
      // tag 0x0112 Orientation, type 3 SHORT, count 1, value 6. That makes 2+2+4+2+12 = 22 bytes,
      // and the 4 spare zero bytes end the IFD chain.
      ByteBuffer tiff = ByteBuffer.allocate(26).order(order);
      tiff.put((byte) (order == ByteOrder.BIG_ENDIAN ? 'M' : 'I')).put((byte) (order == ByteOrder.BIG_ENDIAN ? 'M' : 'I'));
      tiff.putShort((short) 42).putInt(8).putShort((short) 1);
      tiff.putShort((short) 0x0112).putShort((short) 3).putInt(1).putShort((short) 6).putShort((short) 0);
      ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
      // SOI comes first, then an APP1 marker whose length of 34 counts its own 2 bytes, the 6-byte
      // Exif header and the 26-byte TIFF; the SOS after it ends the headers.
      jpeg.write(new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe1, 0, 2 + 6 + 26});
      jpeg.write("Exif\0\0".getBytes("ISO-8859-1"));
      jpeg.write(tiff.array());
      jpeg.write(new byte[] {(byte) 0xff, (byte) 0xda});
      ExifReader exif = new ExifReader(new ByteArrayInputStream(jpeg.toByteArray()));
      // The value is decoded in the order read from the mark, giving 6 for both MM and II.
      assertEquals(6, exif.getAttribute("Orientation").getIntValue(exif.byteOrder));
    }
    // A JPEG compressed from a Bitmap carries no EXIF, so no Orientation is found.
    assertNull(new ExifReader(new ByteArrayInputStream(photo())).getAttribute("Orientation"));
  }
}
