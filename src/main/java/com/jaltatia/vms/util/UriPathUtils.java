/*
 * Maps a URI to a file path in three ways. A file URI gives its own path. A document URI is split
 * by its provider authority into an id that holds either a path or a provider row. Any other
 * content URI is looked up directly. Row lookups go through queryDataColumn, which reads the first
 * row's data column. Cases that cannot be resolved end in null, so callers must check for it.
 */
package com.jaltatia.vms.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

/**
 * Turns a URI returned by a picker into a file path.
 */
public class UriPathUtils {

    /**
     * Authorities of the three document providers getPath knows; a document URI from any other
     * provider gives null.
     */
    private static final String EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents";
    private static final String DOWNLOADS_AUTHORITY = "com.android.providers.downloads.documents";
    private static final String MEDIA_AUTHORITY = "com.android.providers.media.documents";

    /**
     * Handles file URIs, documents of the external storage, downloads and media providers, and
     * plain content URIs whose provider exposes the file path column. Null when the URI gives no
     * path.
     */
    public static String getPath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if (EXTERNAL_STORAGE_AUTHORITY.equals(authority)) {
                // "primary:DCIM/a.jpg" lies on the primary external storage.
                String[] split = docId.split(":", 2);
                // split[0] is tested before split.length guards split[1]. An id of "primary"
                // without a colon therefore gives null, and so does any non-primary volume, whose
                // mount path is not derived.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            }
            if (DOWNLOADS_AUTHORITY.equals(authority)) {
                // A "raw:" id carries the path itself after its four-character prefix, e.g.
                // "raw:/storage/x.pdf" gives "/storage/x.pdf".
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                // Otherwise the id must be a numeric row id appended to the public downloads URI.
                // A non-numeric id makes parseLong throw, which gives null.
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.parseLong(docId));
                    return queryDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            if (MEDIA_AUTHORITY.equals(authority)) {
                // "image:42" is row 42 of the images table.
                String[] split = docId.split(":", 2);
                if (split.length < 2) {
                    return null;
                }
                Uri contentUri;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }
                // The row id is bound as a selection argument against _ID on the table chosen by
                // the type prefix.
                return queryDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
            }
            return null;
        }
        // Content URIs that are not documents are asked for the data column directly.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Only this column is requested and only the first row is read; an empty value gives null.
        String column = MediaStore.MediaColumns.DATA;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    String path = cursor.getString(index);
                    return TextUtils.isEmpty(path) ? null : path;
                }
            }
        } catch (RuntimeException e) {
            // A provider without the column or without read access gives no path.
            return null;
        } finally {
            // The cursor is closed on every path, including the early return and the caught
            // exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
