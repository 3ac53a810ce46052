/*
 * Reads a shared document's display name and full contents through a ContentResolver and hands
 * both back through Holder objects. getIntentData calls getFilename and then getFiledata, fills
 * the holders only after both return, and shows a toast for the outcome unless told to stay
 * silent.
 */
package eu.selvebex.drivercardreader_common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class ToolIntent {
    /**
     * Returns the whole stream as bytes, or an empty array when the resolver gives no stream. An
     * IOException is rethrown unchecked, and getIntentData catches it as a failure.
     */
    static public byte[] getFiledata(ContentResolver contentResolver, Uri uri) {
        try {
            InputStream inputStream = contentResolver.openInputStream(uri);
            if (inputStream != null) {
                // The stream may arrive in parts, so it is read to its end.
                ByteArrayOutputStream inputdata = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                try {
                    for (int isize; (isize = inputStream.read(buffer)) != -1; ) inputdata.write(buffer, 0, isize);
                } finally {
                    inputStream.close();
                }
                return inputdata.toByteArray();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return new byte[0];
    }

    static public String getFilename(ContentResolver contentResolver, Uri uri) {
        String filename = "";
        String scheme = uri.getScheme();
        // Only content: Uris are queried for DISPLAY_NAME. Other schemes, an empty cursor or a
        // null or empty name fall through to the Uri's last path segment, which can itself be
        // null.
        if (scheme != null) {
            if (scheme.equalsIgnoreCase("content")) {
                Cursor cursor = contentResolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int cursorIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (cursorIndex >= 0) {
                        filename = cursor.getString(cursorIndex);
                    }
                    cursor.close();
                } else if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (filename == null || filename.equals("")) {
            // in case file:// etc...
            filename = uri.getLastPathSegment();
        }
        return filename;
    }

    static public boolean getIntentData(Context context, Uri uri, Boolean silentOnFail, Holder filename_Holder, Holder filedata_Holder) {
        if (uri != null) {
            try {
                String filename = getFilename(context.getContentResolver(), uri);
                byte[] filedata = getFiledata(context.getContentResolver(), uri);
                // Both values are computed before either Put, so when reading fails neither holder
                // is changed.
                filename_Holder.Put(filename);
                filedata_Holder.Put(filedata);
                if (!silentOnFail) {
                    SelvebexToast.ShowInfo(context, filename);
                }
                return true;
            } catch (Exception myError) {
                if (!silentOnFail) {
                    SelvebexToast.ShowError(context, context.getString(R.string.invalid_external_file));
                }
            }
        }
        // A null uri returns false without any toast, even when not silent.
        return false;
    }
}
