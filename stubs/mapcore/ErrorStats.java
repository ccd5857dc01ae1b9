// Stand-in for the map SDK's error counts.
package mapcore;

public final class ErrorStats {
  public long count;
}
