// Stand-in for Kotlin's int reference.
package runtime;

public final class IntHolder {
  public int value;
}
