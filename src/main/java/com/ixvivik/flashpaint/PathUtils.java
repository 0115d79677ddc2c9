/*
 * Turns a Uri into a filesystem path according to its scheme. A file URI gives its path directly,
 * a content URI is queried for the DATA column, and every other scheme, like a null Uri, gives
 * null.
 */
package com.ixvivik.flashpaint;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class PathUtils {

    /**
     * The file path behind a file URI, or the DATA column of a content (MediaStore) URI. Null
     * when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            // try-with-resources closes the cursor on every path, including the early return; only
            // the first row is read.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            } catch (IllegalArgumentException e) {
                // A provider without a DATA column makes getColumnIndexOrThrow throw; the
                // exception is printed and the method falls through to null.
                e.printStackTrace();
            }
        }
        return null;
    }
}
