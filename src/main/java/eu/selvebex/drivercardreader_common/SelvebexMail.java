package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands a mail to the user's mail client. An attachment is passed as a content Uri of the
 * FileProvider with the authority <package>.fileprovider.
 */
public abstract class SelvebexMail {

    /** Opens the mail client with address and subject; false when no mail client is installed. */
    public static boolean SendViaClient(Context context, String to, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        return Start(context, intent);
    }

    /** As above with the zip file at attachmentPath attached; false also when it cannot be attached. */
    public static boolean SendViaClient(Context context, String to, String subject, String attachmentPath) {
        return SendViaClient(context, to, subject, attachmentPath, "application/zip");
    }

    /** As above with the attachment typed as mimetype. */
    public static boolean SendViaClient(Context context, String to, String subject, String attachmentPath, String mimetype) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimetype);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        try {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(attachmentPath));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        } catch (Exception e) {
            return false;
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // only mail clients may take it
        intent.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
        return Start(context, intent);
    }

    private static boolean Start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (android.content.ActivityNotFoundException e) {
            return false;
        }
    }
} // +SelvebexMail
