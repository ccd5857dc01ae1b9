// Stand-in for the map SDK's record store: the app's shared preferences.
package mapcore;

import android.content.Context;

public final class RecordStore {
  public static final String PREFERENCES = "map_records";

  public static void save(Context context, ReportRecord owner, String tag, String json) {
    context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(tag, json).apply();
  }
}
