// Stand-in for a Kotlin function of no arguments.
package function;

public interface Task {
  Object invoke() throws Exception;
}
