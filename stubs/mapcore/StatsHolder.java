// Stand-in for the map SDK's holder of the error monitor's stats.
package mapcore;

public final class StatsHolder {
  public final ErrorStats stats;

  public StatsHolder(ErrorStats stats) {
    this.stats = stats;
  }
}
