// Stand-in for Kotlin's boolean reference.
package runtime;

public final class BooleanHolder {
  public boolean value;
}
