// Stand-in for a Kotlin function of one argument.
package function;

public interface ResultCallback {
  void invoke(Object value) throws Exception;
}
