// Stand-in for androidx.activity's activity result callback.
package result;

public interface ResultCallback {
  void onIntentSenderResult(Object value);
}
