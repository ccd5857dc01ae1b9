// Stand-in for the map SDK's overlay listener.
package overlay;

public interface OverlayListener {}
