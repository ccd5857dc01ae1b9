// Stand-in for the map SDK's info window adapter manager.
package mapcore;

public final class InfoWindowAdapterManager {}
