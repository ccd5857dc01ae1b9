/*
 * A single runnable walk-through of the lock: after launch and the unlocked report, one pause
 * sends exactly one forceLock on the vault channel, and the printed list shows every method the
 * app sent there.
 */
package com.soldero.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as the host does: Robolectric launches MainActivity, this plays the Dart side
 * (the user unlocks the vault), pauses the activity, and prints what the app sent to the UI.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
  @Test
  public void startUnlockAndPause() {
    ActivityController<MainActivity> controller = Dart.start();
    Dart dart = new Dart(controller.get());
    // The vault channel is registered: it answers the UI's report that the user unlocked.
    assertNull(dart.vault("unlocked", null));
    // Pausing after the unlocked report is what locks the vault.
    controller.pause();
    System.out.println("App sent to the UI on com.soldero.calculator/vault: " + dart.sent("com.soldero.calculator/vault"));
    assertEquals(1, dart.forceLocks());
  }
}
