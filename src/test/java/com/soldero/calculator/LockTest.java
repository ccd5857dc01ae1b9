/*
 * Tests when MainActivity locks the vault, driving its lifecycle through the ActivityController
 * and playing the UI through Dart. Every test starts unlocked, because launch reports "unlocked"
 * right after setup. A lock shows either in activity.locked or as one more forceLock in the
 * cumulative log of what Java sent to Dart, so the expected counts rise by one per step. Other
 * tests cover requests that are open when the vault locks or the activity is destroyed.
 */
package com.soldero.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import vault.PendingExport;

@RunWith(RobolectricTestRunner.class)
public class LockTest {
  private static final String VAULT = "com.soldero.calculator/vault";
  private static final String PERMISSIONS = "com.soldero.calculator/permissions";
  private ActivityController<MainActivity> controller;
  private MainActivity activity;
  private Dart dart;

  @Before
  public void launch() {
    controller = Dart.start();
    activity = controller.get();
    dart = new Dart(activity);
    dart.vault("unlocked", null);
  }

  @Test
  public void pauseStopLeaveHintAndScreenOffLock() {
    controller.pause();
    assertEquals(1, dart.forceLocks());
    // Reporting unlocked again before each event makes every step start from an unlocked vault.
    dart.vault("unlocked", null);
    controller.stop();
    assertEquals(2, dart.forceLocks());
    controller.restart().start().resume();
    assertEquals(3, dart.forceLocks()); // resuming while locked tells the UI again
    dart.vault("unlocked", null);
    controller.userLeaving();
    assertEquals(4, dart.forceLocks());
    dart.vault("unlocked", null);
    activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
    // The broadcast reaches the receiver through the main looper, so the looper must be idled
    // before counting.
    ShadowLooper.idleMainLooper();
    assertEquals(5, dart.forceLocks());
  }

  @Test
  public void aPendingRequestDefersTheLockUnlessTheKeyguardIsOn() {
    dart.send(VAULT, "pickImage", null);
    // The picker request is still open, so this pause does not lock.
    controller.pause();
    assertFalse(activity.locked);
    Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
    shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
    // Answering the picker ends the request, and the deferred lock runs as main-looper work, which
    // this idle lets through.
    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    assertTrue(activity.locked);

    controller.resume();
    dart.vault("unlocked", null);
    dart.send(VAULT, "pickImage", null);
    // With the keyguard locked, the pause locks even though a picker request is open.
    shadowOf(activity.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
    controller.pause();
    assertTrue(activity.locked);
  }

  @Test
  public void losingFocusLocksUnlessFocusComesBack() {
    activity.onWindowFocusChanged(false);
    activity.onWindowFocusChanged(true);
    // Regaining focus before 200 ms cancels the pending lock; the second half shows that it fires
    // at exactly 200 ms, because 199 ms still leaves the vault unlocked.
    ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    assertFalse(activity.locked);
    activity.onWindowFocusChanged(false);
    ShadowLooper.idleMainLooper(199, TimeUnit.MILLISECONDS);
    assertFalse(activity.locked);
    ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
    assertTrue(activity.locked);
  }

  @Test
  public void lockingRejectsPendingRequestsAndZeroesTheExportKey() {
    Dart.Pending delete = dart.send(VAULT, "pickImage", null);
    // Each pickImage call leaves a new pendingPicker. Moving the first into pendingDeleteConfirm
    // and the second into a PendingExport fills all three request slots, with the third left in
    // pendingPicker.
    activity.pendingDeleteConfirm = activity.pendingPicker;
    Dart.Pending export = dart.send(VAULT, "pickImage", null);
    byte[] key = {1, 2, 3};
    activity.pendingExport = new PendingExport(key, activity.pendingPicker);
    Dart.Pending picker = dart.send(VAULT, "pickImage", null);
    activity.lockVault();
    for (Dart.Pending pending : Arrays.asList(delete, export, picker)) {
      assertEquals("vault_locked", ((Dart.Failure) Dart.await(pending)).code());
    }
    // The test's own array comes back zeroed, so the lock wipes the key held by the PendingExport
    // in place.
    assertEquals("[0, 0, 0]", Arrays.toString(key));
  }

  @Test
  public void permissionAndDeleteRequestsAnswerWhatIsGrantedOrGone() {
    Dart.Pending camera = dart.send(PERMISSIONS, "requestPermissions", List.of(Manifest.permission.CAMERA));
    // Runtime permission requests use code 7311. The results array {0} is PERMISSION_GRANTED, and
    // the answer lists the permissions that are now granted.
    assertEquals(Integer.valueOf(7311), activity.permissionRequester.requestCode);
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    activity.onRequestPermissionsResult(7311, new String[] {Manifest.permission.CAMERA}, new int[] {0});
    assertEquals(List.of(Manifest.permission.CAMERA), Dart.await(camera));

    // Registers the test MediaProvider under the "media" authority, so the MediaStore insert below
    // returns its row URI, which ends in 1.
    MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, "media");
    Uri photo = activity.getContentResolver().insert(
        MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), new ContentValues());
    Dart.Pending delete = dart.send(PERMISSIONS, "requestDelete", List.of(photo.toString()));
    assertEquals(Integer.valueOf(7312), activity.permissionRequester.requestCode);
    dart.call(PERMISSIONS + "/pending", "listen", null);
    // While the delete confirmation with code 7312 is open, a listener on the pending event
    // channel receives true.
    assertEquals(List.of(true), dart.events(PERMISSIONS + "/pending"));
    media.delete(photo, null, null); // the user confirmed
    activity.onActivityResult(7312, Activity.RESULT_OK, null);
    assertEquals(List.of(photo.toString()), Dart.await(delete));
  }

  @Test
  public void destroyingInterruptsTheRequestAndDetachesEverything() {
    Dart.Pending pending = dart.send(PERMISSIONS, "requestPermissions", List.of(Manifest.permission.CAMERA));
    // Kept before destroy so the test can check that this very requester left
    // LocationUploadService.activeRequesters.
    vault.PermissionRequester requester = activity.permissionRequester;
    controller.pause().stop().destroy();
    assertEquals("activity_destroyed", ((Dart.Failure) Dart.await(pending)).code());
    // After destroy the channels have no handlers, so every call gets a null reply, which decode
    // turns into NOT_IMPLEMENTED.
    assertEquals(Dart.NOT_IMPLEMENTED, dart.call(PERMISSIONS, "requestPermissions", List.of()));
    assertEquals(Dart.NOT_IMPLEMENTED, dart.call(PERMISSIONS + "/granted", "listen", null));
    assertEquals(Dart.NOT_IMPLEMENTED, dart.call(PERMISSIONS + "/pending", "listen", null));
    assertFalse(LocationUploadService.activeRequesters.contains(requester));
    assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().isEmpty());
  }
}
