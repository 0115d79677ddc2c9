/*
 * Answers image queries for tests from the static images list, once it is registered under
 * MediaStore's authority. addImage returns the EXTERNAL_CONTENT_URI with the id appended. query
 * returns every row for the collection URI, only rows with the matching id for an item URI, and an
 * empty cursor for any thumbnails path. The list is static and never cleared here, so rows persist
 * between tests in one JVM. Insert, delete and update change nothing.
 */
package com.ixvivik.flashpaint;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays Android's media provider for the tests: images with an id, a file path and a bucket.
 * Rows are added by the test; queries answer every row, newest added first.
 */
public class MediaProviderStandIn extends ContentProvider {
    /**
     * Each row is {id, path, bucketId, bucketName}, in the same order as the columns built in
     * query.
     */
    public static final List<Object[]> images = new ArrayList<>();

    /** Adds an image and returns its content URI. */
    public static Uri addImage(long id, String path, String bucketId, String bucketName) {
        images.add(0, new Object[]{id, path, bucketId, bucketName});
        // For example, id 31 gives the collection URI followed by /31; query then matches that
        // last segment against row[0].
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        MatrixCursor cursor = new MatrixCursor(columns);
        // Thumbnail queries get an empty cursor with the thumbnail columns before any id check
        // runs, so no image ever has a thumbnail.
        if (uri.getPath().contains("thumbnails")) {
            return new MatrixCursor(new String[]{MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA});
        }
        // The collection URI itself ends in media, which selects every row. An item URI matches
        // its id by string, so rows added twice with one id are all returned.
        String id = uri.getLastPathSegment();
        for (Object[] row : images) {
            if (id.equals("media") || id.equals(String.valueOf(row[0]))) {
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
