// Stand-in for the map SDK's error count listener.
package monitor;

public interface ErrorCountListener {
  void addErrors(int count);
}
