/*
 * Routes many small callback interfaces through one class, where each instance plays a single role
 * chosen by the pair of `kind` and `target`. Most methods cast `target` to the type they need and
 * forward the call or write a field on it, so an instance must only receive calls that match the
 * target it was built with. Some constructors also register a handler on a named channel.
 * `onMethodCall`, `onCloseMenu` and `onOpenSubMenu` branch on `kind` because one interface is
 * served for several owners. The other methods read `target` alone.
 */
package app.bridge;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.AccessibilityChannel;
import androidx.lifecycle.CursorSpellCheckHandler;
import androidx.lifecycle.IndexedRunnable;
import androidx.lifecycle.Observer;

import channel.CallChannel;
import channel.CallHandler;
import channel.EventEmitter;
import channel.EventStreamHandler;
import channel.MessageHandler;
import channel.Messenger;
import channel.Reply;
import channel.StandardCodec;

import compat.ActionBarDelegate;

import convert.SpecConverter;

import dart.MessageDispatcher;

import engine.CipherFactory;
import engine.CipherPolicy;
import engine.SensitivityChannel;

import error.Failures;

import fragment.FragmentContainer;
import fragment.FragmentNode;
import fragment.FragmentRegistry;
import fragment.LaunchRecord;

import gesture.GestureEvents;

import input.KeySpec;
import input.KeyboardStateHandler;

import io.flutter.view.AccessibilityBridge;
import io.flutter.view.AccessibilityMessageHandler;

import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

import mapcore.CallData;
import mapcore.ErrorMonitor;
import mapcore.ErrorReporter;
import mapcore.ErrorStats;
import mapcore.EventDispatcher;
import mapcore.HoverEvent;
import mapcore.InfoWindowAdapterManager;
import mapcore.InfoWindowDelegate;
import mapcore.MapController;
import mapcore.MapGestureHandler;
import mapcore.MessageReply;
import mapcore.RecordStore;
import mapcore.ReportRecord;
import mapcore.StatsHolder;

import menu.MenuCallback;
import menu.MenuModel;
import menu.SubMenuModel;

import monitor.ErrorCountListener;

import net.zetetic.database.sqlcipher.SQLiteConnection;
import net.zetetic.database.sqlcipher.SQLiteDatabaseHook;

import options.OptionsSink;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import overlay.MarkerItem;
import overlay.OverlayListener;
import overlay.OverlayOptions;

import platform.CallResult;
import platform.PlatformViewHandler;
import platform.ViewCreationRequest;
import platform.ViewResizeRequest;
import platform.ViewTouch;

import prompt.HintDialog;

import reply.ResizeCallback;

import result.ActivityOutcome;

import runtime.DartRunner;

import sensitive.SensitivityController;

import stream.EventStreamSource;

import ui.ActionPresenter;
import ui.RestorationState;

/**
 * Shared implementation of several small callbacks; {@code kind} selects the behaviour
 * where one interface is served for different owners.
 */
public final class MultiHandler implements CipherPolicy, MenuCallback, OptionsSink, InfoWindowDelegate, EventStreamHandler, SQLiteDatabaseHook, Messenger, ActivityResultCallback, Observer, ErrorCountListener, CallHandler {
    /**
     * Read only by `onMethodCall` (26, 27, anything else), `onCloseMenu` and `onOpenSubMenu` (4 or
     * anything else). Every other method ignores it and relies on the runtime type of `target`
     * instead.
     */
    public final int kind;
    /**
     * Owner object for the role this instance plays. The `DartRunner`, `Messenger` and kind-only
     * constructors leave it null. Only the info-window methods and `redraw` check for null; the
     * others dereference it after the cast, so a null or mistyped target fails at the first call.
     */
    public Object target;

    /**
     * Registers a handler on a channel and keeps no reference to the channel. `kind` 29 wires a
     * `CursorSpellCheckHandler` with code 27 to "flutter/spellcheck". Any other kind wires one
     * with code 23 to "flutter/mousecursor". `target` stays null in both cases.
     */
    public MultiHandler(DartRunner runner, int kind) {
        this.kind = kind;
        switch (kind) {
            case 29: {
                // The handler gets this instance as its second argument, so calls that arrive on
                // the channel are tied back to this object.
                CursorSpellCheckHandler handler = new CursorSpellCheckHandler(27, this);
                new CallChannel(runner, "flutter/spellcheck", StandardCodec.INSTANCE).setHandler(handler);
                return;
            }
            default: {
                CursorSpellCheckHandler handler = new CursorSpellCheckHandler(23, this);
                new CallChannel(runner, "flutter/mousecursor", StandardCodec.INSTANCE).setHandler(handler);
                return;
            }
        }
    }

    /**
     * General constructor. The caller must pair `kind` with a target whose type matches the casts
     * in the methods that will be invoked, for example an `EventDispatcher` for the info-window
     * callbacks.
     */
    public MultiHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Uses `kind` 22 with a fresh `OverlayOptions`. The overlay setters of the options-sink
     * interface then write straight into that object.
     */
    public MultiHandler() {
        this.kind = 22;
        this.target = new OverlayOptions();
    }

    /**
     * Leaves `target` null, so `target` has to be assigned before any method that casts it is
     * called.
     */
    public MultiHandler(int kind) {
        this.kind = kind;
    }

    /**
     * Uses `kind` 24 and builds a `KeyboardStateHandler` that points back to this instance and
     * starts with an empty key-state map. The handler is registered on "flutter/keyboard" through
     * the given messenger, and `target` stays null.
     */
    public MultiHandler(Messenger messenger) {
        this.kind = 24;
        KeyboardStateHandler keyboardHandler = new KeyboardStateHandler();
        keyboardHandler.owner = this;
        keyboardHandler.keyStates = new HashMap<>();
        new CallChannel(messenger, "flutter/keyboard", StandardCodec.INSTANCE).setHandler(keyboardHandler);
    }

    /**
     * Keeps the application context instead of the context passed in, so the stored reference does
     * not hold on to a shorter-lived component such as an activity.
     */
    public MultiHandler(Context context) {
        this.kind = 20;
        this.target = context.getApplicationContext();
    }

    /** Returns whether the character is a digit, '#' or '*'. */
    public static boolean isDialPadChar(int c) {
        // Example: '7' (code 55) falls in the digit range and returns true; '#' and '*' match
        // directly; 'A' (code 65) returns false.
        return '0' <= c && c <= '9' || c == '#' || c == '*';
    }

    /**
     * Builds a `kind` 2 handler whose target is the converted key spec for `code`, so the key
     * lookup and conversion happen once, at creation.
     */
    public static MultiHandler fromCode(int code) {
        return new MultiHandler(2, SpecConverter.convert(KeySpec.forCode(code)));
    }

    @Override
    public final void setEnabledFlag(boolean enabled) {
        ((OverlayOptions) this.target).enabledFlag = enabled;
    }

    /**
     * Expects a `CharSequence` value and a `HintDialog` target. It shows the new text and restarts
     * the dialog's two-second reset timer.
     */
    @Override
    public final void onChanged(Object value) {
        CharSequence text = (CharSequence) value;
        HintDialog dialog = (HintDialog) this.target;
        Handler handler = dialog.handler;
        IndexedRunnable resetRunnable = dialog.resetRunnable;
        // Cancelling the queued reset first means rapid updates leave only one pending run, 2000
        // ms after the newest text. Otherwise a reset queued for an earlier value would fire
        // sooner.
        handler.removeCallbacks(resetRunnable);
        TextView hintView = dialog.hintView;
        // The view may be absent. The reset is still rescheduled below, even though no text is
        // shown.
        if (hintView != null) {
            hintView.setText(text);
        }
        handler.postDelayed(resetRunnable, 2000L);
    }

    /**
     * Holds this instance's monitor, the same lock `hideInfoWindow` and
     * `setInfoWindowAdapterManager` take. With no dispatcher the call does nothing. The marker id
     * is used both as the dispatch target and as the only argument.
     */
    @Override
    public final synchronized void showInfoWindow(MarkerItem marker) {
        EventDispatcher dispatcher = (EventDispatcher) this.target;
        if (dispatcher != null) {
            dispatcher.dispatch(marker.getId(), "showInfoWindow", new Object[]{marker.getId()});
        }
    }

    /**
     * Serializes the given record into a one-element JSON array and saves it through `RecordStore`
     * under the "rbck" key, with `target` cast to `ReportRecord` as the owner. Each record becomes
     * an object with the short keys "a" (label), "b" (code), "c" (detail) and "d" (array of
     * items).
     */
    public final void saveRecords(Context context, ReportRecord record) {
        ArrayList records = new ArrayList();
        records.add(record);
        JSONArray result = new JSONArray();
        if (records.size() != 0) {
            JSONArray entries = new JSONArray();
            Iterator it = records.iterator();
            while (it.hasNext()) {
                ReportRecord item = (ReportRecord) it.next();
                JSONObject entry = new JSONObject();
                try {
                    entry.put("a", item.label());
                    entry.put("b", item.code);
                    entry.put("c", item.detail());
                    JSONArray values = new JSONArray();
                    // Copies the items one by one, in array order, into the "d" array. `items()`
                    // is called on each pass, so it must return the same array every time.
                    for (int i = 0; i < item.items().length; i++) {
                        values.put(item.items()[i]);
                    }
                    entry.put("d", values);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                entries.put(entry);
            }
            result = entries;
        }
        String json = result.toString();
        if (TextUtils.isEmpty(json)) {
            return;
        }
        RecordStore.save(context, (ReportRecord) this.target, "rbck", json);
    }

    /**
     * Takes its controller from the `MapGestureHandler` target. Reading the enabled flag is
     * guarded because any `Throwable` there is reported with these tags and ends the call without
     * queueing anything. When the map is disabled it also returns quietly. Otherwise it queues
     * gesture event 100 with value 0.
     */
    public final void onHoverBegin(HoverEvent event) {
        MapGestureHandler gestureHandler = (MapGestureHandler) this.target;
        MapController controller = gestureHandler.controller;
        event.motionEvent.getX();
        event.motionEvent.getY();
        boolean enabled;
        try {
            enabled = controller.config.enabled;
        } catch (Throwable th) {
            ErrorReporter.report("GLMapGestrureDetector", "onHoveBegin", th);
            th.printStackTrace();
            return;
        }
        if (!enabled) {
            return;
        }
        controller.queueEvent(GestureEvents.create(100, 0.0f));
    }

    /**
     * Mirrors `onHoverBegin`, with the same error handling and enabled check. When at least one
     * move was counted it first posts action 7. It then clears the handler's active flag and
     * queues gesture event 102, so the action is posted before the end event.
     */
    public final void onHoverEnd(HoverEvent event) {
        MapGestureHandler gestureHandler = (MapGestureHandler) this.target;
        MapController controller = gestureHandler.controller;
        event.motionEvent.getX();
        event.motionEvent.getY();
        boolean enabled;
        try {
            enabled = controller.config.enabled;
        } catch (Throwable th) {
            ErrorReporter.report("GLMapGestrureDetector", "onHoveEnd", th);
            th.printStackTrace();
            return;
        }
        if (!enabled) {
            return;
        }
        if (gestureHandler.moveCount > 0) {
            controller.postAction(7);
        }
        gestureHandler.active = false;
        controller.queueEvent(GestureEvents.create(102, 0.0f));
    }

    /**
     * Locks on the class object instead of the instance, so it is serialized with `checkEntries`
     * across all instances, not only this one. The size is read once, so the list must not shrink
     * while the lock is held.
     */
    public final void visitEntries() {
        synchronized (MultiHandler.class) {
            ArrayList entries = (ArrayList) this.target;
            int size = entries.size();
            for (int i = 0; i < size; i++) {
                entries.get(i);
            }
        }
    }

    /** Entries are expected to be null; any other element is of the wrong type. */
    public final void checkEntries() {
        // Uses the same class-wide lock as `visitEntries`. An empty list returns at once.
        synchronized (MultiHandler.class) {
            ArrayList entries = (ArrayList) this.target;
            int size = entries.size();
            int i = 0;
            while (i < size) {
                Object entry = entries.get(i);
                i++;
                // The index is advanced before the check. For [null, x] the loop passes index 0,
                // then throws on the second element.
                if (entry != null) {
                    throw new ClassCastException();
                }
            }
        }
    }

    /**
     * Forwards to the manager of the `FragmentContainer` target. It has no null check, so the
     * container must already have a manager.
     */
    public final void refreshContent() {
        ((FragmentContainer) this.target).manager.dispatchRefresh();
    }

    /**
     * Handles one accessibility message from the channel. With no handler attached it replies null
     * at once. Otherwise it reads a map with a "type" string and a "data" map and turns the type
     * into an accessibility event or announcement.
     */
    public final void handleSemanticsAction(Object message, MessageReply reply) {
        AccessibilityChannel accessibilityChannel = (AccessibilityChannel) this.target;
        if (accessibilityChannel.handler == null) {
            reply.reply(null);
            return;
        }
        HashMap event = (HashMap) message;
        String type = (String) event.get("type");
        HashMap data = (HashMap) event.get("data");
        // A message without "type" fails here with `NullPointerException`, before the switch, so
        // no reply is sent for it.
        type.getClass();
        switch (type) {
            case "tooltip": {
                String text = (String) data.get("message");
                if (text != null) {
                    AccessibilityBridge bridge = accessibilityChannel.handler.bridge;
                    // Tooltips are sent as a window-state-changed event only below Android P (API
                    // 28). On P and later this branch sends nothing.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        AccessibilityEvent accessibilityEvent = bridge.obtainAccessibilityEvent(0, AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
                        accessibilityEvent.getText().add(text);
                        bridge.sendAccessibilityEvent(accessibilityEvent);
                    }
                }
                break;
            }
            case "announce": {
                String text = (String) data.get("message");
                if (text != null) {
                    AccessibilityMessageHandler messageHandler = accessibilityChannel.handler;
                    // From API 36 on, a warning is logged first, but the announcement is still
                    // made through the root accessibility view.
                    if (Build.VERSION.SDK_INT >= 36) {
                        Log.w("AccessibilityBridge",
                                "Using AnnounceSemanticsEvent for accessibility is deprecated on Android. Migrate to using semantic properties for a more robust and accessible user experience.\nFlutter: If you are unsure why you are seeing this bug, it might be because you are using a widget that calls this method. See https://github.com/flutter/flutter/issues/165510 for more details.\nAndroid documentation: https://developer.android.com/reference/android/view/View#announceForAccessibility(java.lang.CharSequence)");
                    }
                    messageHandler.bridge.rootAccessibilityView.announceForAccessibility(text);
                }
                break;
            }
            case "tap": {
                // The tap, focus and long-press cases read "nodeId" from the top-level message,
                // not from "data". A missing id skips the event, and the call still replies below.
                Integer nodeId = (Integer) event.get("nodeId");
                if (nodeId != null) {
                    AccessibilityBridge bridge = accessibilityChannel.handler.bridge;
                    bridge.sendAccessibilityEvent(nodeId.intValue(), AccessibilityEvent.TYPE_VIEW_CLICKED);
                }
                break;
            }
            case "focus": {
                Integer nodeId = (Integer) event.get("nodeId");
                if (nodeId != null) {
                    AccessibilityBridge bridge = accessibilityChannel.handler.bridge;
                    bridge.sendAccessibilityEvent(nodeId.intValue(), AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
                break;
            }
            case "longPress": {
                Integer nodeId = (Integer) event.get("nodeId");
                if (nodeId != null) {
                    AccessibilityBridge bridge = accessibilityChannel.handler.bridge;
                    bridge.sendAccessibilityEvent(nodeId.intValue(), AccessibilityEvent.TYPE_VIEW_LONG_CLICKED);
                }
                break;
            }
            default:
                break;
        }
        // Reached by every branch that ends normally, including unknown types, so the sender
        // always gets a null reply unless a cast or lookup threw first.
        reply.reply(null);
    }

    @Override
    public final void setScale(float scale) {
        ((OverlayOptions) this.target).scale = scale;
    }

    @Override
    public final void onCloseMenu(MenuModel menu, boolean allMenusClosing) {
        // `kind` 4 hands the close to the action-bar delegate. Any other kind serves an
        // `ActionPresenter`. For a submenu it closes the parent's root menu without propagating
        // (false), then passes the original arguments to the presenter's callback if one is set.
        switch (this.kind) {
            case 4:
                ((ActionBarDelegate) this.target).closeMenu(menu);
                return;
            default: {
                if (menu instanceof SubMenuModel) {
                    ((SubMenuModel) menu).parentMenu.getRootMenu().close(false);
                }
                MenuCallback callback = ((ActionPresenter) this.target).callback;
                if (callback != null) {
                    callback.onCloseMenu(menu, allMenusClosing);
                }
                return;
            }
        }
    }

    @Override
    public final void setItems(ArrayList items) {
        ((OverlayOptions) this.target).applyItems(items);
    }

    @Override
    public final void setMaxCount(int count) {
        // A count of 0 leaves the previous `maxCount` in place. The `getClass()` call in the else
        // branch still makes a null target fail here.
        OverlayOptions options = (OverlayOptions) this.target;
        if (count != 0) {
            options.maxCount = count;
        } else {
            options.getClass();
        }
    }

    @Override
    public final void setLimit(int limit) {
        // Same rule as `setMaxCount`: 0 keeps the old limit, and any other value, negative ones
        // included, replaces it.
        OverlayOptions options = (OverlayOptions) this.target;
        if (limit != 0) {
            options.limit = limit;
        } else {
            options.getClass();
        }
    }

    /** Throws the stored exception when the cipher migration reports a non-zero result. */
    @Override
    public final void postKey(SQLiteConnection connection) {
        try {
            if (connection.executeForLong("PRAGMA cipher_migrate;") != 0L) {
                throw (Exception) this.target;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void onActivityResult(Object value) {
        ActivityOutcome outcome = (ActivityOutcome) value;
        FragmentRegistry registry = (FragmentRegistry) this.target;
        // `pollFirst` removes the oldest launch record, so results are matched to launches in the
        // order they were started. A record whose fragment is no longer found is still consumed.
        LaunchRecord record = registry.launchedFragments.pollFirst();
        if (record == null) {
            Log.w("FragmentManager", "No IntentSenders were started for " + this);
            return;
        }
        String who = record.who;
        int requestCode = record.requestCode;
        FragmentNode node = registry.store.findByWho(who);
        if (node == null) {
            Log.w("FragmentManager", "Intent Sender result delivered for unknown Fragment " + who);
            return;
        }
        // The request code from the record and the result code and data from the outcome are
        // handed to the fragment that started the launch.
        node.onActivityResult(requestCode, outcome.resultCode, outcome.data);
    }

    @Override
    public final void setThreshold(float threshold) {
        ((OverlayOptions) this.target).threshold = threshold;
    }

    @Override
    public final void setListener(OverlayListener listener) {
        ((OverlayOptions) this.target).listener = listener;
    }

    @Override
    public final boolean onInfoWindowTouch(MotionEvent motionEvent) {
        // The coordinates are boxed as `Double` for the "PopupOverlay" receiver. The method
        // returns false whether or not a dispatcher exists.
        EventDispatcher dispatcher = (EventDispatcher) this.target;
        if (dispatcher != null) {
            dispatcher.dispatch("PopupOverlay", "onInfoWindowTap", new Object[]{Double.valueOf(motionEvent.getX()), Double.valueOf(motionEvent.getY())});
            return false;
        }
        return false;
    }

    @Override
    public final void sendMessage(String channelName, ByteBuffer message, Reply reply) {
        ((MessageDispatcher) this.target).sendMessage(channelName, message, reply);
    }

    @Override
    public final void registerChannel(String channelName, MessageHandler handler) {
        ((MessageDispatcher) this.target).setMessageHandler(channelName, handler);
    }

    @Override
    public final void redraw() {
        EventDispatcher dispatcher = (EventDispatcher) this.target;
        if (dispatcher != null) {
            dispatcher.dispatch("PopupOverlay", "redrawInfoWindow", null);
        }
    }

    @Override
    public final void setMarkers(List markers) {
        ((OverlayOptions) this.target).applyMarkers(markers);
    }

    @Override
    public final void onMethodCall(CallData call, CallResult result) {
        // `kind` 26 serves platform-view calls, 27 serves restoration data, and any other kind
        // serves content-sensitivity calls.
        switch (this.kind) {
            case 26: {
                // The platform-view handler sits in the payload of a `CallData` target. While it
                // is null, calls return without touching `result`, so the caller gets no answer.
                CallData platformChannel = (CallData) this.target;
                PlatformViewHandler handler = (PlatformViewHandler) platformChannel.payload;
                if (handler == null) {
                    return;
                }
                String method = call.name;
                Object arguments = call.payload;
                switch (method) {
                    case "setDirection": {
                        Map args = (Map) arguments;
                        int id = ((Integer) args.get("id")).intValue();
                        int direction = ((Integer) args.get("direction")).intValue();
                        // Each platform-view case answers `IllegalStateException` from the handler
                        // with an "error" result carrying the stack trace. Other exceptions,
                        // including bad casts of the arguments, propagate.
                        try {
                            handler.setDirection(id, direction);
                            result.success(null);
                            return;
                        } catch (IllegalStateException e) {
                            result.error("error", Log.getStackTraceString(e), null);
                            return;
                        }
                    }
                    case "touch": {
                        // "touch" sends a positional list of 16 values. Indices 9 and 10 arrive as
                        // `Double` and are narrowed to float; index 15 is read as a long.
                        List args = (List) arguments;
                        Integer viewId = (Integer) args.get(0);
                        Number downTime = (Number) args.get(1);
                        Number eventTime = (Number) args.get(2);
                        Integer action = (Integer) args.get(3);
                        Integer pointerCount = (Integer) args.get(4);
                        Object pointerProperties = args.get(5);
                        Object pointerCoords = args.get(6);
                        Integer metaState = (Integer) args.get(7);
                        Integer buttonState = (Integer) args.get(8);
                        float xPrecision = (float) ((Double) args.get(9)).doubleValue();
                        float yPrecision = (float) ((Double) args.get(10)).doubleValue();
                        Integer deviceId = (Integer) args.get(11);
                        Integer edgeFlags = (Integer) args.get(12);
                        Integer source = (Integer) args.get(13);
                        Integer flags = (Integer) args.get(14);
                        ViewTouch touch = new ViewTouch(viewId, downTime, eventTime, action, pointerCount, pointerProperties, pointerCoords, metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags, ((Number) args.get(15)).longValue());
                        try {
                            handler.onTouch(touch);
                            result.success(null);
                            return;
                        } catch (IllegalStateException e) {
                            result.error("error", Log.getStackTraceString(e), null);
                            return;
                        }
                    }
                    case "resize": {
                        Map args = (Map) arguments;
                        ViewResizeRequest request = new ViewResizeRequest((Integer) args.get("id"), (Double) args.get("width"), (Double) args.get("height"));
                        try {
                            // The resize result is not answered here; the `ResizeCallback`
                            // wrapping `result` answers it when the handler finishes.
                            handler.resize(request, new ResizeCallback(result));
                            return;
                        } catch (IllegalStateException e) {
                            result.error("error", Log.getStackTraceString(e), null);
                            return;
                        }
                    }
                    case "dispose": {
                        int id = ((Integer) ((Map) arguments).get("id")).intValue();
                        try {
                            handler.dispose(id);
                            result.success(null);
                            return;
                        } catch (IllegalStateException e) {
                            result.error("error", Log.getStackTraceString(e), null);
                            return;
                        }
                    }
                    case "clearFocus": {
                        // Unlike the other cases, "clearFocus" gets a bare `Integer` view id and
                        // "synchronizeToNativeViewHierarchy" a bare `Boolean`, not a map.
                        int id = ((Integer) arguments).intValue();
                        try {
                            handler.clearFocus(id);
                            result.success(null);
                            return;
                        } catch (IllegalStateException e) {
                            result.error("error", Log.getStackTraceString(e), null);
                            return;
                        }
                    }
                    case "offset": {
                        Map args = (Map) arguments;
                        try {
                            handler.offset((Integer) args.get("id"), (Double) args.get("top"), (Double) args.get("left"));
                            result.success(null);
                            return;
                        } catch (IllegalStateException e) {
                            result.error("error", Log.getStackTraceString(e), null);
                            return;
                        }
                    }
                    case "synchronizeToNativeViewHierarchy": {
                        boolean synchronize = ((Boolean) arguments).booleanValue();
                        try {
                            handler.synchronizeToNativeViewHierarchy(synchronize);
                            result.success(null);
                            return;
                        } catch (IllegalStateException e) {
                            result.error("error", Log.getStackTraceString(e), null);
                            return;
                        }
                    }
                    case "create": {
                        Map args = (Map) arguments;
                        // The "hybrid", "params", "hybridFallback", "top" and "left" keys are
                        // optional. A missing key means false, null or 0.0. The remaining keys are
                        // required, and a missing one fails with `NullPointerException`.
                        boolean hybrid = args.containsKey("hybrid") && ((Boolean) args.get("hybrid")).booleanValue();
                        try {
                            ByteBuffer params = args.containsKey("params") ? ByteBuffer.wrap((byte[]) args.get("params")) : null;
                            // There are three creation paths. A handler that needs a platform
                            // layer gets mode 0, a hybrid request gets mode 3, and both get zero
                            // geometry. Any other request becomes a texture view with its
                            // geometry, mode 1 or, with `hybridFallback` set, mode 2.
                            if (handler.requiresPlatformLayer()) {
                                int id = ((Integer) args.get("id")).intValue();
                                String viewType = (String) args.get("viewType");
                                int direction = ((Integer) args.get("direction")).intValue();
                                ViewCreationRequest request = new ViewCreationRequest(id, viewType, 0.0d, 0.0d, 0.0d, 0.0d, direction, 0, params);
                                handler.createPlatformLayerView(request);
                                result.success(null);
                            } else if (hybrid) {
                                int id = ((Integer) args.get("id")).intValue();
                                String viewType = (String) args.get("viewType");
                                int direction = ((Integer) args.get("direction")).intValue();
                                ViewCreationRequest request = new ViewCreationRequest(id, viewType, 0.0d, 0.0d, 0.0d, 0.0d, direction, 3, params);
                                handler.createHybridView(request);
                                result.success(null);
                            } else {
                                boolean hybridFallback = args.containsKey("hybridFallback") && ((Boolean) args.get("hybridFallback")).booleanValue();
                                int id = ((Integer) args.get("id")).intValue();
                                String viewType = (String) args.get("viewType");
                                double top = args.containsKey("top") ? ((Double) args.get("top")).doubleValue() : 0.0d;
                                double left = args.containsKey("left") ? ((Double) args.get("left")).doubleValue() : 0.0d;
                                double width = ((Double) args.get("width")).doubleValue();
                                double height = ((Double) args.get("height")).doubleValue();
                                int direction = ((Integer) args.get("direction")).intValue();
                                ViewCreationRequest request = new ViewCreationRequest(id, viewType, top, left, width, height, direction, hybridFallback ? 2 : 1, params);
                                long textureId = handler.createTextureView(request);
                                // -2 from the handler marks a view that fell back to hybrid mode.
                                // Any other id is returned; for example 5 answers success(5L).
                                if (textureId != -2L) {
                                    result.success(Long.valueOf(textureId));
                                    return;
                                } else if (hybridFallback) {
                                    result.success(null);
                                    return;
                                } else {
                                    // An `AssertionError` is not caught by the
                                    // `IllegalStateException` handler, so this reaches the caller
                                    // with `result` unanswered.
                                    throw new AssertionError("Platform view attempted to fall back to hybrid mode when not requested.");
                                }
                            }
                            return;
                        } catch (IllegalStateException e) {
                            result.error("error", Log.getStackTraceString(e), null);
                            return;
                        }
                    }
                    default:
                        result.notImplemented();
                        return;
                }
            }
            case 27: {
                RestorationState state = (RestorationState) this.target;
                String method = call.name;
                Object arguments = call.payload;
                switch (method) {
                    case "get":
                        // "get" records that data was requested. It answers at once when data was
                        // already provided or nothing is awaited. Otherwise it parks `result` in
                        // `pendingResult` and leaves it unanswered here.
                        state.dataRequested = true;
                        if (state.dataProvided || !state.waitingForData) {
                            result.success(RestorationState.pack(state.data));
                            return;
                        } else {
                            state.pendingResult = result;
                            return;
                        }
                    case "put":
                        // "put" replaces the stored bytes and leaves `dataRequested` and any
                        // parked result as they are.
                        state.data = (byte[]) arguments;
                        result.success(null);
                        return;
                    default:
                        result.notImplemented();
                        return;
                }
            }
            default: {
                SensitivityChannel sensitivityChannel = (SensitivityChannel) this.target;
                SensitivityController controller = sensitivityChannel.handler;
                // A missing controller returns without answering `result`, as the platform-view
                // branch does.
                if (controller == null) {
                    return;
                }
                switch (call.name) {
                    case "SensitiveContent.getContentSensitivity":
                        try {
                            int current = controller.getSensitivity();
                            // Maps the controller value to the channel index: 0, 1 and 2 stay the
                            // same, and any other value becomes 3. For example, 7 is sent as 3.
                            result.success(current != 0 ? current != 1 ? current != 2 ? 3 : 2 : 1 : 0);
                            return;
                        } catch (IllegalArgumentException | IllegalStateException e) {
                            result.error("error", e.getMessage(), null);
                            return;
                        }
                    case "SensitiveContent.setContentSensitivity": {
                        int index = ((Integer) call.payload).intValue();
                        try {
                            SensitivityController current = sensitivityChannel.handler;
                            // Maps the channel index to a controller value. Index 0 gives 0 and 1
                            // gives 1, while 2 keeps the initial 2. Any other index fails with an
                            // IllegalArgumentException, which is answered as an error.
                            int sensitivity = 2;
                            if (index != 0) {
                                if (index == 1) {
                                    sensitivity = 1;
                                } else if (index != 2) {
                                    Failures.illegalArgument("contentSensitivityIndex ", index, " not known to the SensitiveContentChannel.");
                                    sensitivity = 0;
                                }
                            } else {
                                sensitivity = 0;
                            }
                            current.setSensitivity(sensitivity);
                            result.success(null);
                            return;
                        } catch (IllegalArgumentException | IllegalStateException e) {
                            result.error("error", e.getMessage(), null);
                            return;
                        }
                    }
                    case "SensitiveContent.isSupported":
                        // Reports support only on API 35 (VANILLA_ICE_CREAM) and later; the
                        // controller is not consulted.
                        result.success(Boolean.valueOf(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM));
                        return;
                    default:
                        result.notImplemented();
                        return;
                }
            }
        }
    }

    @Override
    public final void onCancel() {
        ((EventStreamSource) this.target).sink = null;
    }

    @Override
    public final boolean onOpenSubMenu(MenuModel menu) {
        // `kind` 4 tells the window callback that menu feature 108 opened and returns true even
        // when no callback is set.
        switch (this.kind) {
            case 4: {
                Window.Callback callback = ((ActionBarDelegate) this.target).window.getCallback();
                if (callback != null) {
                    callback.onMenuOpened(108, menu);
                }
                return true;
            }
            default: {
                ActionPresenter presenter = (ActionPresenter) this.target;
                // Opening the presenter's own root menu returns false. Any other menu must be a
                // `SubMenuModel`, or the cast throws, and it must have a non-null item. The
                // callback's answer is returned, or false when there is no callback.
                if (menu != presenter.menu) {
                    ((SubMenuModel) menu).item.getClass();
                    MenuCallback callback = presenter.callback;
                    if (callback != null) {
                        return callback.onOpenSubMenu(menu);
                    }
                }
                return false;
            }
        }
    }

    @Override
    public final void setEnabledState(boolean enabled) {
        ((OverlayOptions) this.target).enabledState = enabled;
    }

    @Override
    public final Object createCipher(String transformation) throws NoSuchAlgorithmException, NoSuchPaddingException {
        CipherFactory factory = (CipherFactory) this.target;
        // Tries these two security providers in order and skips any that is not installed. The
        // first provider whose `getInstance` succeeds wins.
        String[] providerNames = {"GmsCore_OpenSSL", "AndroidOpenSSL"};
        ArrayList providers = new ArrayList();
        for (int i = 0; i < providerNames.length; i++) {
            Provider provider = Security.getProvider(providerNames[i]);
            if (provider != null) {
                providers.add(provider);
            }
        }
        Iterator it = providers.iterator();
        Exception cause = null;
        while (it.hasNext()) {
            Provider provider = (Provider) it.next();
            try {
                return factory.getInstance(transformation, provider);
            } catch (Exception e) {
                if (cause == null) {
                    cause = e;
                }
            }
        }
        // Reached when neither provider is installed or both failed. The factory is called with a
        // null provider, and its exceptions propagate to the caller.
        return factory.getInstance(transformation, null);
    }

    @Override
    public final void sendBuffer(String channelName, ByteBuffer message) {
        ((MessageDispatcher) this.target).sendMessage(channelName, message, null);
    }

    @Override
    public final void setInfoWindowAdapterManager(InfoWindowAdapterManager manager) {
        // Ignores the manager. It only enters and leaves this instance's monitor, the lock shared
        // with `showInfoWindow` and `hideInfoWindow`.
        synchronized (this) {
        }
    }

    @Override
    public final void setVisible(boolean visible) {
        ((OverlayOptions) this.target).visible = visible;
    }

    @Override
    public final void setTiltEnabled(boolean enabled) {
        ((OverlayOptions) this.target).tiltEnabled = enabled;
    }

    @Override
    public final void setPolylines(ArrayList polylines) {
        ((OverlayOptions) this.target).polylines = polylines;
    }

    @Override
    public final synchronized void hideInfoWindow() {
        // Like `showInfoWindow`, it runs under this instance's lock and does nothing without a
        // dispatcher. It always addresses the "PopupOverlay" receiver with no arguments.
        EventDispatcher dispatcher = (EventDispatcher) this.target;
        if (dispatcher != null) {
            dispatcher.dispatch("PopupOverlay", "hideInfoWindow", null);
        }
    }

    @Override
    public final void setMaxZoomLevel(int level) {
        ((OverlayOptions) this.target).maxZoomLevel = level;
    }

    @Override
    public final void onListen(EventEmitter sink) {
        EventStreamSource streamSource = (EventStreamSource) this.target;
        // The sink is stored before the first emit, so the listener gets the provider's current
        // value at once and can receive later values through the stored sink.
        streamSource.sink = sink;
        sink.emit(streamSource.provider.currentValue());
    }

    @Override
    public final void addErrors(int count) {
        ErrorMonitor monitor = (ErrorMonitor) this.target;
        // Non-positive counts, and a monitor without a handler, are ignored. A handler is required
        // because it schedules the delayed task at the end.
        if (count <= 0 || ErrorMonitor.handlerOf(monitor) == null) {
            return;
        }
        StatsHolder holder = monitor.statsHolder;
        // Creates the stats holder lazily on first use. The holder is read again before reporting,
        // and created again if it is null at that point.
        if (holder == null) {
            monitor.initStats();
            holder = monitor.statsHolder;
        }
        ErrorStats stats = holder.stats;
        stats.count += count;
        StatsHolder currentHolder = monitor.statsHolder;
        if (currentHolder == null) {
            monitor.initStats();
            currentHolder = monitor.statsHolder;
        }
        // Reports the running total as text. For example, 3 new errors added to a stored 4 report
        // "7". The task with code 5 is then queued 660000 ms (11 minutes) later.
        ErrorMonitor.report(monitor, "error", String.valueOf(currentHolder.stats.count));
        ErrorMonitor.handlerOf(monitor).postDelayed(new IndexedRunnable(5, this), 660000L);
    }

    @Override
    public final void setMapType(int type) {
        OverlayOptions options = (OverlayOptions) this.target;
        // `getClass()` makes a null target fail before the write. A type of 0 stays 0 and any
        // other value is stored as 1; for example, 3 becomes 1.
        options.getClass();
        options.mapType = type == 0 ? 0 : 1;
    }

    /** Throws any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to `T` is erased at runtime, so the original throwable is thrown as it is. The
        // `RuntimeException` return type lets callers write `throw sneakyThrow(...)` so the
        // compiler sees the path end.
        throw (T) thrown;
    }
}
