/*
 * Keeps at most one request open: calls are refused while pendingResult is set. open records the
 * entries, request code and result before the system UI starts. Permission names go to
 * requestPermissions; content URIs become a MediaStore delete request started as an intent sender.
 * grantedPaths recomputes the answer from the requested list on each call, and the two event
 * channels stream it and whether a request is open. Apart from a failed launch, nothing here
 * clears pendingResult, so later calls stay refused until other code resets it.
 */
package vault;

import android.app.PendingIntent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import app.bridge.MultiHandler;
import channel.CallHandler;
import channel.MessageChannel;
import com.soldero.calculator.LocationUploadService;
import com.soldero.calculator.MainActivity;
import java.util.ArrayList;
import java.util.List;
import mapcore.CallData;
import platform.CallResult;
import result.MethodResult;
import stream.EventStreamSource;

/**
 * Asks for runtime permissions and for the deletion of media entries on its own channel; answers
 * with the requested entries that are now granted or gone. Its event channels emit those entries
 * and whether a request is open.
 */
public final class PermissionRequester implements CallHandler {
  /**
   * Request codes handed to the activity; requestCode records which of the two is open.
   */
  private static final int REQ_PERMISSIONS = 7311;
  private static final int REQ_DELETE = 7312;

  private final MainActivity activity;
  public final MessageChannel methodChannel;
  public final MessageChannel primaryEvents;
  public final MessageChannel secondaryEvents;
  public MethodResult pendingResult;
  public Integer requestCode;
  /**
   * Starts empty, so grantedPaths answers an empty list before any request is made.
   */
  private List<String> requested = new ArrayList<>();

  public PermissionRequester(MainActivity activity, MultiHandler messenger) {
    this.activity = activity;
    methodChannel = new MessageChannel(messenger, "com.soldero.calculator/permissions", 1);
    methodChannel.setHandler(this);
    primaryEvents = new MessageChannel(messenger, "com.soldero.calculator/permissions/granted", 0);
    // Each stream's source is evaluated on demand, so a listener gets the current granted entries
    // or open state.
    primaryEvents.setListener(new MultiHandler(0, new EventStreamSource(this::grantedPaths)));
    secondaryEvents = new MessageChannel(messenger, "com.soldero.calculator/permissions/pending", 0);
    secondaryEvents.setListener(
        new MultiHandler(0, new EventStreamSource(() -> pendingResult != null)));
    // Registered in the shared set on construction; nothing here removes it.
    LocationUploadService.activeRequesters.add(this);
  }

  @Override
  public void onMethodCall(CallData call, CallResult result) {
    // Checked before the payload is cast, so a second call is refused whatever its arguments are.
    if (pendingResult != null) {
      result.error("request_pending", "Another request is still open", null);
      return;
    }
    @SuppressWarnings("unchecked")
    List<String> entries = (List<String>) call.payload;
    switch (call.name) {
      case "requestPermissions":
        open(entries, REQ_PERMISSIONS, result);
        // open runs first, so pendingResult is already set before the system dialog can answer.
        activity.requestPermissions(entries.toArray(new String[0]), REQ_PERMISSIONS);
        return;
      case "requestDelete": {
        List<Uri> uris = new ArrayList<>();
        for (String entry : entries) uris.add(Uri.parse(entry));
        // Built before open, so if createDeleteRequest throws, no request is recorded as open.
        PendingIntent request = MediaStore.createDeleteRequest(activity.getContentResolver(), uris);
        open(entries, REQ_DELETE, result);
        try {
          activity.startIntentSenderForResult(request.getIntentSender(), REQ_DELETE, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
          // A failed launch undoes open, so later calls are not refused as request_pending.
          pendingResult = null;
          requestCode = null;
          result.error("delete_failed", e.getMessage(), null);
        }
        return;
      }
      default:
        result.notImplemented();
    }
  }

  private void open(List<String> entries, int code, MethodResult result) {
    requested = entries;
    requestCode = code;
    pendingResult = result;
  }

  public List<String> grantedPaths() {
    List<String> granted = new ArrayList<>();
    for (String entry : requested) {
      if (entry.startsWith("content:") ? isGone(Uri.parse(entry))
          : activity.checkSelfPermission(entry) == PackageManager.PERMISSION_GRANTED) {
        granted.add(entry);
      }
    }
    return granted;
  }

  private boolean isGone(Uri uri) {
    try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
      // A null cursor and an empty cursor both count as gone.
      return cursor == null || !cursor.moveToFirst();
    }
  }
}
