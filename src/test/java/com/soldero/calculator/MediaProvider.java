/*
 * Fakes the media store in memory for tests that register it under the "media" authority. Rows are
 * ContentValues keyed by their id as a string, and every operation finds its row by the URI's last
 * path segment. Each id also names a cache-dir file, media-<id>, which openFile opens and tests
 * read through file. call answers every method with an immutable PendingIntent stored under
 * "result".
 */
package com.soldero.calculator;

import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/** The device's media store, as far as the tests need it: rows with their files, delete requests. */
public class MediaProvider extends ContentProvider {
  final Map<String, ContentValues> rows = new HashMap<>();

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    // Ids count from the current size plus one, so the first insert stores key "1" and returns the
    // given URI with /1 appended.
    rows.put(String.valueOf(rows.size() + 1), new ContentValues(values));
    return ContentUris.withAppendedId(uri, rows.size());
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] args) {
    rows.get(uri.getLastPathSegment()).putAll(values);
    return 1;
  }

  @Override
  public int delete(Uri uri, String selection, String[] args) {
    return rows.remove(uri.getLastPathSegment()) == null ? 0 : 1;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
    MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
    // Projection and selection are ignored; the cursor has one _id row when the id exists and no
    // rows otherwise.
    if (rows.containsKey(uri.getLastPathSegment())) cursor.addRow(new Object[] {uri.getLastPathSegment()});
    return cursor;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  File file(Uri uri) {
    return new File(getContext().getCacheDir(), "media-" + uri.getLastPathSegment());
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
  }

  @Override
  public Bundle call(String method, String arg, Bundle extras) {
    Bundle result = new Bundle();
    result.putParcelable("result", PendingIntent.getActivity(
        getContext(), 0, new Intent(method), PendingIntent.FLAG_IMMUTABLE));
    return result;
  }
}
