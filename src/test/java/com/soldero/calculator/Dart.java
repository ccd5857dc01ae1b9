/*
 * Acts as the Dart side for tests: send encodes a method call, hands it to the engine's dispatcher
 * and returns a Pending that the reply callback fills, while await spins on it and idles the main
 * looper. sent and events read dispatcher.sentToDart, the log of everything Java sent to Dart
 * since launch. start must run first, since the constructor takes the engine of a launched
 * MainActivity.
 */
package com.soldero.calculator;

import static org.junit.Assert.assertTrue;

import channel.StandardCodec;
import dart.MessageDispatcher;
import java.nio.ByteBuffer;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import keystore.AndroidKeyStoreProvider;
import mapcore.CallData;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Plays the Dart side of the engine: calls channels, and reads what Java sent to Dart. */
final class Dart {
  static final Object NOT_IMPLEMENTED = "notImplemented";
  static final StandardCodec CODEC = StandardCodec.INSTANCE;

  record Failure(String code, String message) {}

  static final class Pending {
    /**
     * Volatile because the reply may arrive on another thread while await polls; value is written
     * before done, so seeing done also shows the value.
     */
    volatile boolean done;
    volatile Object value;
  }

  final MessageDispatcher dispatcher;

  Dart(MainActivity activity) {
    dispatcher = activity.engine.dispatcher;
  }

  /** Installs the device's key store, as a device has it, and launches MainActivity. */
  static ActivityController<MainActivity> start() {
    // Security providers persist for the whole JVM, so the provider is added only when it is
    // absent.
    if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new AndroidKeyStoreProvider());
    return Robolectric.buildActivity(MainActivity.class).setup();
  }

  Pending send(String channel, String method, Object arguments) {
    Pending pending = new Pending();
    dispatcher.deliver(channel, CODEC.encodeMethodCall(method, arguments), reply -> {
      pending.value = decode(reply);
      pending.done = true;
    });
    return pending;
  }

  /** Waits for the answer, running the main looper for work answered from another thread. */
  static Object await(Pending pending) {
    long end = System.currentTimeMillis() + 30_000;
    // Gives up after 30 seconds, and the assert below then fails with "no answer".
    while (!pending.done && System.currentTimeMillis() < end) {
      ShadowLooper.idleMainLooper();
      Thread.onSpinWait();
    }
    assertTrue("no answer", pending.done);
    return pending.value;
  }

  Object call(String channel, String method, Object arguments) {
    return await(send(channel, method, arguments));
  }

  Object vault(String method, Object arguments) {
    return call("com.soldero.calculator/vault", method, arguments);
  }

  static Object decode(ByteBuffer reply) {
    if (reply == null) return NOT_IMPLEMENTED;
    // A reply reads as an envelope: 0 then the result, or any other number then a code and a
    // message, read in this order from the buffer; for example 0, "x" gives "x".
    if ((Integer) CODEC.decodeMessage(reply) == 0) return CODEC.decodeMessage(reply);
    return new Failure((String) CODEC.decodeMessage(reply), (String) CODEC.decodeMessage(reply));
  }

  /** The method calls Java sent to Dart on a channel, by name. */
  List<Object> sent(String channel) {
    List<Object> names = new ArrayList<>();
    for (CallData message : dispatcher.sentToDart) {
      if (message.name.equals(channel)) {
        // duplicate leaves the logged buffer's position untouched, so later calls can decode the
        // same log again.
        names.add(CODEC.decodeMethodCall(((ByteBuffer) message.payload).duplicate()).name);
      }
    }
    return names;
  }

  /** The events Java sent to Dart on an event channel. */
  List<Object> events(String channel) {
    List<Object> events = new ArrayList<>();
    for (CallData message : dispatcher.sentToDart) {
      if (message.name.equals(channel)) events.add(decode(((ByteBuffer) message.payload).duplicate()));
    }
    return events;
  }

  long forceLocks() {
    return sent("com.soldero.calculator/vault").stream().filter("forceLock"::equals).count();
  }
}
