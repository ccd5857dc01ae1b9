/*
 * Exercises the MultiHandler dispatcher against many targets under Robolectric, reading logs
 * through ShadowLog and advancing time with ShadowLooper. Each test builds a target, wraps it in a
 * MultiHandler of some kind, calls dispatcher methods and checks the target's recorded state, logs
 * or outputs.
 */
package com.soldero.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import app.bridge.MultiHandler;
import compat.ActionBarDelegate;
import engine.CipherFactory;
import fragment.FragmentNode;
import fragment.FragmentRegistry;
import fragment.LaunchRecord;
import java.io.IOException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import javax.crypto.Cipher;
import mapcore.ErrorMonitor;
import mapcore.EventDispatcher;
import mapcore.HoverEvent;
import mapcore.MapController;
import mapcore.MapGestureHandler;
import mapcore.RecordStore;
import mapcore.ReportRecord;
import menu.MenuCallback;
import menu.MenuModel;
import menu.SubMenuModel;
import net.zetetic.database.sqlcipher.SQLiteConnection;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import overlay.MarkerItem;
import overlay.OverlayOptions;
import ui.ActionPresenter;

@RunWith(RobolectricTestRunner.class)
public class CallbacksTest {
  private MainActivity activity;

  @Before
  public void launch() {
    activity = Dart.start().get();
  }

  /**
   * Matches against each log's message joined with its throwable's string, so text in either one
   * counts.
   */
  private static boolean logged(String text) {
    return ShadowLog.getLogs().stream().anyMatch(log -> (log.msg + log.throwable).contains(text));
  }

  @Test
  public void intentSenderResultsReachTheFragmentThatLaunchedFirst() {
    List<Object> got = new ArrayList<>();
    FragmentNode fragment = new FragmentNode() {
      @Override
      public void onActivityResult(int requestCode, int resultCode, Intent data) {
        got.add(requestCode);
      }

      @Override
      public void onRefresh() {
        got.add("refreshed");
      }
    };
    FragmentRegistry registry = activity.fragmentController.manager;
    registry.add(fragment, "signer");
    registry.launchedFragments.add(new LaunchRecord(fragment.who, 41));
    registry.launchedFragments.add(new LaunchRecord("gone", 42));
    // Three results are delivered with the intent-sender launcher's code against two launch
    // records.
    int code = registry.intentSenderLauncher.requestCode;
    activity.onActivityResult(code, Activity.RESULT_OK, null);
    activity.onActivityResult(code, Activity.RESULT_OK, null);
    activity.onActivityResult(code, Activity.RESULT_OK, null);
    // Only the first record's fragment receives a result, with its own code 41. The second record
    // names an unregistered fragment and is logged, and the third delivery finds no records left.
    assertEquals(List.of(41), got);
    assertTrue(logged("unknown Fragment gone"));
    assertTrue(logged("No IntentSenders were started"));
    // refreshContent through a kind-0 handler reaches the fragment's onRefresh.
    new MultiHandler(0, activity.fragmentController).refreshContent();
    assertEquals(List.of(41, "refreshed"), got);
  }

  @Test
  public void menusCloseAndForwardOpenedSubmenus() {
    MenuModel root = new MenuModel(activity);
    ActionPresenter presenter = new ActionPresenter(root);
    SubMenuModel sub = new SubMenuModel(activity, root, root.add("More"));
    List<Object> told = new ArrayList<>();
    presenter.callback = new MenuCallback() {
      @Override
      public void onCloseMenu(MenuModel menu, boolean allMenusClosing) {
        told.add(menu);
      }

      @Override
      public boolean onOpenSubMenu(MenuModel menu) {
        told.add("selected");
        return true;
      }
    };
    MultiHandler presenterHandler = new MultiHandler(0, presenter);
    // Closing a submenu records its root as the closed menu and forwards the submenu itself to the
    // callback.
    presenterHandler.onCloseMenu(sub, false);
    assertSame(root, presenter.closedMenu);
    // Opening the root is refused without reaching the callback; opening a submenu reaches it and
    // returns its answer.
    assertFalse(presenterHandler.onOpenSubMenu(root));
    assertTrue(presenterHandler.onOpenSubMenu(sub));
    assertEquals(List.of(sub, "selected"), told);

    presenter.closedMenu = null;
    // The assertions expect a kind-4 close through the action bar delegate to land on the same
    // presenter.
    MultiHandler bar = new MultiHandler(4, new ActionBarDelegate(activity.getWindow()));
    bar.onCloseMenu(root, true);
    assertSame(root, presenter.closedMenu);
    assertTrue(bar.onOpenSubMenu(root));
  }

  @Test
  public void overlaySettersFillTheOptions() {
    MultiHandler sink = new MultiHandler();
    OverlayOptions options = (OverlayOptions) sink.target;
    // Zeros fall back to maxCount 100 and limit 10, and mapType 5 becomes 1, while the later
    // values 7 and 0 are kept as given.
    sink.setMaxCount(0);
    sink.setLimit(0);
    sink.setMapType(5);
    sink.setScale(2f);
    sink.setItems(new ArrayList<>(List.of("a")));
    sink.setMarkers(List.of("m"));
    assertEquals(100, options.maxCount);
    assertEquals(10, options.limit);
    assertEquals(1, options.mapType);
    sink.setMaxCount(7);
    sink.setMapType(0);
    assertEquals(7, options.maxCount);
    assertEquals(0, options.mapType);
    assertEquals(2f, options.scale, 0);
    assertEquals(List.of("a"), options.items);
    assertEquals(List.of("m"), options.markers);
  }

  @Test
  public void infoWindowEventsAreDispatched() {
    EventDispatcher dispatcher = new EventDispatcher();
    MultiHandler window = new MultiHandler(0, dispatcher);
    // Each call queues a [source, method, args] event: the shown marker uses its id, and the other
    // calls use PopupOverlay.
    window.showInfoWindow(new MarkerItem("m1"));
    window.hideInfoWindow();
    window.redraw();
    // The touch is reported as not consumed, and its coordinates 3.0 and 4.0 are queued as the
    // event's third element.
    assertFalse(window.onInfoWindowTouch(MotionEvent.obtain(0, 0, 0, 3f, 4f, 0)));
    List<String> methods = new ArrayList<>();
    for (Object[] event : dispatcher.events) methods.add(event[0] + ":" + event[1]);
    assertEquals(List.of("m1:showInfoWindow", "PopupOverlay:hideInfoWindow", "PopupOverlay:redrawInfoWindow",
        "PopupOverlay:onInfoWindowTap"), methods);
    assertEquals("[3.0, 4.0]", Arrays.toString((Object[]) dispatcher.events.get(3)[2]));
    // With a null dispatcher, redraw must not throw.
    new MultiHandler(0, null).redraw();
  }

  @Test
  public void hoverQueuesItsEventsOnlyWhenEnabled() {
    MapController controller = new MapController();
    MapGestureHandler gestures = new MapGestureHandler(controller);
    MultiHandler hover = new MultiHandler(0, gestures);
    HoverEvent event = new HoverEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 1f, 1f, 0));
    // At moveCount 0 neither call posts an action; with moveCount 2, the next hover end posts
    // action 7.
    hover.onHoverBegin(event);
    hover.onHoverEnd(event);
    assertEquals(List.of(), controller.postedActions);
    gestures.moveCount = 2;
    hover.onHoverEnd(event);
    assertEquals(List.of(7), controller.postedActions);
    List<Integer> types = new ArrayList<>();
    for (Object queued : controller.queuedEvents) types.add(((gesture.GestureEvents) queued).type);
    // Events queue whatever moveCount is: 100 for the begin and 102 for each end.
    assertEquals(List.of(100, 102, 102), types);

    // A disabled config adds no begin event, and a null config makes the end log once under the
    // detector tag instead of throwing, so the count stays 3.
    controller.config.enabled = false;
    hover.onHoverBegin(event);
    controller.config = null;
    hover.onHoverEnd(event);
    assertEquals(3, controller.queuedEvents.size());
    assertTrue(ShadowLog.getLogsForTag("GLMapGestrureDetector").size() == 1);
  }

  @Test
  public void errorCountsAddUpAndAreReported() {
    ErrorMonitor monitor = new ErrorMonitor(new Handler(Looper.getMainLooper()));
    MultiHandler errors = new MultiHandler(0, monitor);
    // Zero errors create no stats; 2 and then 3 add up to 5, which is logged as error=5.
    errors.addErrors(0);
    assertNull(monitor.statsHolder);
    errors.addErrors(2);
    errors.addErrors(3);
    assertEquals(5, monitor.statsHolder.stats.count);
    assertTrue(logged("error=5"));
    // After 11 minutes the delayed reset has run and cleared the stats.
    ShadowLooper.idleMainLooper(11, TimeUnit.MINUTES);
    assertNull(monitor.statsHolder);
    // Without a handler nothing is counted, so the stats stay null.
    ErrorMonitor detached = new ErrorMonitor(null);
    new MultiHandler(0, detached).addErrors(4);
    assertNull(detached.statsHolder);
  }

  @Test
  public void recordsAreSavedAsJson() {
    ReportRecord record = new ReportRecord("crash", 3, "trace", new Object[] {"x", 1});
    new MultiHandler(0, record).saveRecords(activity, record);
    // Stored as a one-element JSON array under key rbck, with fields a to d in constructor order.
    assertEquals("[{\"a\":\"crash\",\"b\":3,\"c\":\"trace\",\"d\":[\"x\",1]}]",
        activity.getSharedPreferences(RecordStore.PREFERENCES, 0).getString("rbck", null));
  }

  @Test
  public void cipherComesFromTheFirstWorkingListedProviderElseTheDefault() throws Exception {
    MultiHandler policy = new MultiHandler(0, new CipherFactory());
    // A GmsCore_OpenSSL provider without ciphers is skipped in favour of the default; a working
    // AndroidOpenSSL copy is then preferred over the default.
    Security.addProvider(new Provider("GmsCore_OpenSSL", "1", "no ciphers") {});
    assertEquals(Cipher.getInstance("AES/GCM/NoPadding").getProvider(),
        ((Cipher) policy.createCipher("AES/GCM/NoPadding")).getProvider());
    Provider listed = new Provider("AndroidOpenSSL", "1", "a copy of the default") {};
    listed.putAll(Cipher.getInstance("AES/GCM/NoPadding").getProvider());
    Security.addProvider(listed);
    try {
      assertSame(listed, ((Cipher) policy.createCipher("AES/GCM/NoPadding")).getProvider());
    } finally {
      // The providers are removed in finally, so later tests see the original provider list.
      Security.removeProvider("GmsCore_OpenSSL");
      Security.removeProvider("AndroidOpenSSL");
    }
  }

  @Test
  public void cipherMigrationThrowsTheStoredExceptionOnANonZeroAnswer() {
    SQLiteDatabase database = SQLiteDatabase.create(null);
    IOException stored = new IOException("migration failed");
    MultiHandler hook = new MultiHandler(0, stored);
    hook.postKey(new SQLiteConnection(database));
    SQLiteConnection failing = new SQLiteConnection(database) {
      @Override
      public long executeForLong(String sql) {
        return sql.equals("PRAGMA cipher_migrate;") ? 1 : 0;
      }
    };
    assertSame(stored, assertThrows(IOException.class, () -> hook.postKey(failing)));
  }

  @Test
  public void entriesKeysAndContext() {
    // Null entries pass checkEntries; a string entry passes visitEntries but fails checkEntries
    // with ClassCastException.
    new MultiHandler(0, new ArrayList<>(Arrays.asList(null, null))).checkEntries();
    MultiHandler mixed = new MultiHandler(0, new ArrayList<>(List.of("x")));
    mixed.visitEntries();
    assertThrows(ClassCastException.class, mixed::checkEntries);
    // '7', '#' and '*' count as dial-pad characters; 'a' does not.
    assertTrue(MultiHandler.isDialPadChar('7') && MultiHandler.isDialPadChar('#') && MultiHandler.isDialPadChar('*'));
    assertFalse(MultiHandler.isDialPadChar('a'));
    // fromCode wraps a KeyEvent with that code, and the Context constructor keeps the application
    // context rather than the activity.
    assertEquals(KeyEvent.KEYCODE_A, ((KeyEvent) MultiHandler.fromCode(KeyEvent.KEYCODE_A).target).getKeyCode());
    assertSame(activity.getApplicationContext(), new MultiHandler(activity).target);
  }
}
