// Stand-in for the Flutter engine's Dart executor, which is a binary messenger.
package runtime;

import channel.Messenger;

public interface DartRunner extends Messenger {}
