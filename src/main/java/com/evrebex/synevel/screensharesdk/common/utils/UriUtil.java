package com.evrebex.synevel.screensharesdk.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.evrebex.synevel.screensharesdk.common.base.BaseFileInfo;

/**
 * Content URI helpers: display name, size, and the path the local HTTP server serves a media file
 * under.
 */
public class UriUtil {

    public static String getFileName(Context context, Uri uri) {
        String name = query(context, uri, OpenableColumns.DISPLAY_NAME, null, null);
        return name != null ? name : uri.getLastPathSegment();
    }

    public static long getUriSize(Context context, Uri uri, String selection, String[] selectionArgs) {
        String size = query(context, uri, OpenableColumns.SIZE, selection, selectionArgs);
        return size != null ? Long.parseLong(size) : 0;
    }

    /**
     * Same shape as the photo path: the file's URI, then "/file_name=" and its name.
     */
    public static String formMediaShowUri(BaseFileInfo fileInfo) {
        return fileInfo.getUri().toString() + "/file_name=" + fileInfo.getName();
    }

    private static String query(Context context, Uri uri, String column, String selection, String[] selectionArgs) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            RLog.e("UriUtil", "query " + column + " of " + uri + ": " + e);
        }
        return null;
    }
}
