/*
 * Keeps the vault key together with the MethodResult, so the later answer can use both.
 */
package vault;

import result.MethodResult;

/** An export waiting for the user: its key and the UI's result. */
public final class PendingExport {
  public final byte[] key;
  public final MethodResult result;

  public PendingExport(byte[] key, MethodResult result) {
    this.key = key;
    this.result = result;
  }
}
