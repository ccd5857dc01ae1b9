// Stand-in for androidx's record of a fragment's IntentSender launch.
package fragment;

public final class LaunchRecord {
  public final String who;
  public final int requestCode;

  public LaunchRecord(String who, int requestCode) {
    this.who = who;
    this.requestCode = requestCode;
  }
}
