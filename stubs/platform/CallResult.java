// Stand-in for the Flutter embedding's method result, as the platform channels see it.
package platform;

import result.MethodResult;

public interface CallResult extends MethodResult {}
