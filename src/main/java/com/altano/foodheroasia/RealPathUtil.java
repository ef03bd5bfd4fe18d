/*
 * Resolves a content Uri to a file path held by the device's media store, for images or, by
 * default, videos. The API19 variant takes the row id from the document id and looks that row up
 * in the external images or video table. The API11to18 variant queries the Uri itself through a
 * CursorLoader. The two-argument overloads pass "video", and any type other than "image" is
 * treated as video.
 */
package com.altano.foodheroasia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

public class RealPathUtil {

    @SuppressLint("NewApi")
    public static String getRealPathFromURI_API19(Context context, Uri uri) {
        return getRealPathFromURI_API19(context, uri, "video");
    }

    @SuppressLint("NewApi")
    public static String getRealPathFromURI_API19(Context context, Uri uri, String type) {
        Cursor cursor;
        String[] column;
        String filePath = "";
        // Document ids have the form type:id, so index 1 is the row id; for example video:42 gives
        // 42. An id without a colon throws ArrayIndexOutOfBoundsException here.
        String id = DocumentsContract.getDocumentId(uri).split(":")[1];

        if (type.equals("image")) {
            column = new String[]{ MediaStore.Images.Media.DATA };
            String sel = MediaStore.Images.Media._ID + "=?";
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    column, sel, new String[]{ id }, null);
        } else {
            column = new String[]{ MediaStore.Video.Media.DATA };
            String sel = MediaStore.Video.Media._ID + "=?";
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    column, sel, new String[]{ id }, null);
        }
        int columnIndex = cursor.getColumnIndex(column[0]);

        // No matching row leaves filePath as the empty string, whereas the API11to18 variant
        // returns null in that case.
        if (cursor.moveToFirst()) {
            filePath = cursor.getString(columnIndex);
        }
        cursor.close();
        return filePath;
    }

    @SuppressLint("NewApi")
    public static String getRealPathFromURI_API11to18(Context context, Uri contentUri) {
        return getRealPathFromURI_API11to18(context, contentUri, "video");
    }

    /**
     * The URI is queried directly for its DATA column, with no id lookup. The result is null when
     * the loader returns no cursor or no row. Otherwise the path comes from the first row.
     */
    @SuppressLint("NewApi")
    public static String getRealPathFromURI_API11to18(Context context, Uri contentUri, String type) {
        String result = null;
        CursorLoader cursorLoader;
        Cursor cursor;

        if (type.equals("image")) {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursorLoader = new CursorLoader(context, contentUri, proj, null, null, null);
            // Called directly like this, loadInBackground runs the query on the calling thread
            // rather than through a LoaderManager.
            cursor = cursorLoader.loadInBackground();
        } else {
            String[] proj = { MediaStore.Video.Media.DATA };
            cursorLoader = new CursorLoader(context, contentUri, proj, null, null, null);
            cursor = cursorLoader.loadInBackground();
        }

        if (cursor != null) {
            int column_index;
            if (type.equals("image")) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the returned cursor has
                // no DATA column.
                column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            } else {
                column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            }
            if (cursor.moveToFirst()) {
                result = cursor.getString(column_index);
            }
            cursor.close();
        }
        return result;
    }
}
