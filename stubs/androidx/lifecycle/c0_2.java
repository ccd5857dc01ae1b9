// Stand-in for a one-value observer (the fingerprint dialog's hint).
package androidx.lifecycle;

public interface c0_2 {
  void B(Object value);
}
