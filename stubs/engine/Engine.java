// Stand-in for the Flutter engine: the Dart side is played through its dispatcher, and, as the real
// engine does, it registers the system channels on its binary messenger.
package engine;

import android.view.View;
import androidx.lifecycle.AccessibilityChannel;
import app.bridge.MultiHandler;
import channel.CallChannel;
import channel.Messenger;
import channel.StandardCodec;
import dart.DartRuntime;
import dart.MessageDispatcher;
import io.flutter.view.AccessibilityBridge;
import io.flutter.view.AccessibilityMessageHandler;
import mapcore.CallData;
import platform.PlatformViewHandler;
import sensitive.SensitivityController;
import ui.RestorationState;

public final class Engine {
  public final MessageDispatcher dispatcher = new MessageDispatcher();
  public final DartRuntime dartRuntime = new DartRuntime(dispatcher);
  public final PlatformViewHandler platformViews = new PlatformViewHandler();
  public final RestorationState restoration = new RestorationState();
  public final AccessibilityChannel accessibility;

  public Engine(View view) {
    Messenger messenger = dartRuntime.binaryMessenger;
    StandardCodec codec = StandardCodec.INSTANCE;
    // Only these channels are set up here, unlike Flutter's engine, which also registers
    // navigation, lifecycle, text input and other system channels.
    new CallChannel(messenger, "flutter/platform_views", codec)
        .setHandler(new MultiHandler(26, new CallData("flutter/platform_views", platformViews)));
    new CallChannel(messenger, "flutter/restoration", codec)
        .setHandler(new MultiHandler(27, restoration));
    new CallChannel(messenger, "flutter/sensitivecontent", codec)
        .setHandler(new MultiHandler(28, new SensitivityChannel(new SensitivityController(view))));
    new MultiHandler(messenger);
    new MultiHandler(dartRuntime, 23);
    new MultiHandler(dartRuntime, 29);
    accessibility = new AccessibilityChannel(messenger, new AccessibilityMessageHandler(new AccessibilityBridge(view)));
  }
}
