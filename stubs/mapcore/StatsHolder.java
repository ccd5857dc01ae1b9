// Stand-in for the map SDK's holder of the error monitor's stats.
package mapcore;

public final class StatsHolder {
  public final Object stats;

  public StatsHolder(Object stats) {
    this.stats = stats;
  }
}
