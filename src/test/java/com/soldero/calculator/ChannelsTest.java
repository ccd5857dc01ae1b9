/*
 * Sends Flutter framework channel messages through the Dart helper to the activity's engine. It
 * checks both the answers and the engine state they change: platform views, restoration data,
 * content sensitivity, keyboard, mouse cursor, spell check and accessibility. It ends with the
 * event stream source that the permission channels also use.
 */
package com.soldero.calculator;

import static com.soldero.calculator.VaultTest.args;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import app.bridge.MultiHandler;
import engine.Engine;
import io.flutter.view.AccessibilityBridge;
import io.flutter.view.AccessibilityMessageHandler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stream.EventStreamSource;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
  private MainActivity activity;
  private Engine engine;
  private Dart dart;

  @Before
  public void launch() {
    activity = Dart.start().get();
    engine = activity.engine;
    dart = new Dart(activity);
  }

  private Object views(String method, Object arguments) {
    return dart.call("flutter/platform_views", method, arguments);
  }

  /**
   * The extra pairs go in first; the fixed id, type, direction and 100-by-50 size then overwrite
   * any repeated key.
   */
  private Map<String, Object> view(int id, String type, Object... more) {
    Map<String, Object> view = args(more);
    view.putAll(args("id", id, "viewType", type, "direction", 0, "width", 100.0, "height", 50.0));
    return view;
  }

  @Test
  public void platformViewsAreCreatedMovedTouchedAndDisposed() {
    // The first map view answers 0L, hybrid and hybrid-fallback views answer null, and a
    // hybrid-only type without fallback fails. Once usePlatformLayer is set, a map view answers
    // null and takes mode 0.
    assertEquals(0L, views("create", view(1, "map")));
    assertNull(views("create", view(2, "map", "hybrid", true)));
    engine.platformViews.hybridOnlyTypes.add("video");
    assertNull(views("create", view(3, "video", "hybridFallback", true)));
    assertThrows(AssertionError.class, () -> views("create", view(4, "video")));
    engine.platformViews.usePlatformLayer = true;
    assertNull(views("create", view(5, "map")));
    assertEquals(0, engine.platformViews.views.get(5).mode);

    // Resize answers the new size as given, 20 by 10.
    assertEquals(args("width", 20.0, "height", 10.0), views("resize", args("id", 1, "width", 20.0, "height", 10.0)));
    // A positional touch packet for view 1; its fourth value, 2, is the action the engine records
    // in lastTouchAction.
    List<Object> touch = new ArrayList<>(Arrays.asList(1, 10, 11L, 2, 1, null, null, 0, 0, 1.0, 1.0, 0, 0, 0, 0, 9));
    assertNull(views("touch", touch));
    assertEquals(2, engine.platformViews.lastTouchAction);
    assertNull(views("offset", args("id", 1, "top", 5.0, "left", 6.0)));
    assertNull(views("setDirection", args("id", 1, "direction", 1)));
    assertEquals(1, engine.platformViews.views.get(1).direction);
    assertNull(views("clearFocus", 1));
    assertNull(views("synchronizeToNativeViewHierarchy", false));
    // The first dispose succeeds; disposing again, or touching the disposed view, answers error.
    assertNull(views("dispose", args("id", 1)));
    assertEquals("error", ((Dart.Failure) views("dispose", args("id", 1))).code());
    assertEquals("error", ((Dart.Failure) views("touch", touch)).code());
    // Unknown methods answer the helper's NOT_IMPLEMENTED marker.
    assertEquals(Dart.NOT_IMPLEMENTED, views("zoom", null));
  }

  @Test
  public void restorationAnswersStoredBytesAndParksGetsUntilDataArrives() {
    byte[] state = {4, 2};
    assertNull(dart.call("flutter/restoration", "put", state));
    // put stores the bytes, and get answers them in a map under data.
    assertArrayEquals(state, (byte[]) ((Map<?, ?>) dart.call("flutter/restoration", "get", null)).get("data"));

    // While waiting for data, get stays parked and unanswered until provideData supplies bytes,
    // which then answer it.
    engine.restoration.waitingForData = true;
    Dart.Pending parked = dart.send("flutter/restoration", "get", null);
    assertTrue(!parked.done);
    engine.restoration.provideData(new byte[] {7});
    assertArrayEquals(new byte[] {7}, (byte[]) ((Map<?, ?>) Dart.await(parked)).get("data"));
  }

  @Test
  public void sensitiveContentIsSetAndRead() {
    assertEquals(true, dart.call("flutter/sensitivecontent", "SensitiveContent.isSupported", null));
    // Index 1 maps to CONTENT_SENSITIVITY_SENSITIVE on the decor view and reads back as 1; index 9
    // is refused with a message naming it.
    assertNull(dart.call("flutter/sensitivecontent", "SensitiveContent.setContentSensitivity", 1));
    assertEquals(View.CONTENT_SENSITIVITY_SENSITIVE, activity.getWindow().getDecorView().getContentSensitivity());
    assertEquals(1, dart.call("flutter/sensitivecontent", "SensitiveContent.getContentSensitivity", null));
    Object unknown = dart.call("flutter/sensitivecontent", "SensitiveContent.setContentSensitivity", 9);
    assertEquals("contentSensitivityIndex 9 not known to the SensitiveContentChannel.", ((Dart.Failure) unknown).message());
  }

  @Test
  public void keyboardMouseCursorAndSpellCheckAnswer() {
    // Keyboard state answers an empty map, cursor activation answers null, and spell check answers
    // an empty list.
    assertEquals(Map.of(), dart.call("flutter/keyboard", "getKeyboardState", null));
    assertNull(dart.call("flutter/mousecursor", "activateSystemCursor", args("kind", "click")));
    assertEquals(List.of(), dart.call("flutter/spellcheck", "SpellCheck.initiateSpellCheck", List.of("en", "helo")));
    assertEquals(Dart.NOT_IMPLEMENTED, dart.call("flutter/mousecursor", "other", null));
  }

  @Test
  public void accessibilityActionsReachTheBridgeAndAreAnswered() {
    List<CharSequence> announced = new ArrayList<>();
    AccessibilityBridge bridge = new AccessibilityBridge(new View(activity) {
      @Override
      public void announceForAccessibility(CharSequence text) {
        announced.add(text);
      }
    });
    engine.accessibility.handler = new AccessibilityMessageHandler(bridge);
    // tap, focus and longPress on node 3 each send one event, of types 1, 8 and 2 in that order;
    // announce goes to the view instead.
    for (String type : new String[] {"tap", "focus", "longPress"}) {
      assertNull(semantics(args("type", type, "nodeId", 3, "data", args())));
    }
    assertNull(semantics(args("type", "announce", "data", args("message", "Unlocked"))));
    assertEquals(List.of("Unlocked"), announced);
    List<Integer> types = new ArrayList<>();
    for (AccessibilityEvent event : bridge.sent) types.add(event.getEventType());
    assertEquals(List.of(1, 8, 2), types);
    engine.accessibility.handler = null;
    // With no handler the message is still answered, with null.
    assertNull(semantics(args("type", "tap", "nodeId", 3)));
  }

  private Object semantics(Object message) {
    // The none placeholder tells an unanswered message apart from a null reply.
    Object[] reply = {"none"};
    // The message is encoded and delivered raw on the accessibility channel, and the reply is
    // decoded into reply[0].
    dart.dispatcher.deliver("flutter/accessibility", Dart.CODEC.encodeMessage(message),
        answer -> reply[0] = Dart.CODEC.decodeMessage(answer));
    return reply[0];
  }

  @Test
  public void anEventStreamEmitsTheCurrentValueFirstAndCancelClearsTheSink() {
    EventStreamSource source = new EventStreamSource(() -> 5);
    MultiHandler stream = new MultiHandler(0, source);
    List<Object> events = new ArrayList<>();
    // Listening emits the supplier's current value at once, and cancelling clears the stored sink.
    stream.onListen(events::add);
    assertEquals(List.of(5), events);
    stream.onCancel();
    assertNull(source.sink);
  }
}
