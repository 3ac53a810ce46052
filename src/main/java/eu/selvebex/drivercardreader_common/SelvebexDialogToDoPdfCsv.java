/*
 * Show stores the bytes in document, derives the MIME type from ext and builds a dialog titled
 * with the file name that offers three actions. Save launches CREATE_DOCUMENT through the given
 * launcher. Open and mail write document to the cache folder "export" through
 * SelvebexDialogToDo.WriteToCache and use a FileProvider Uri. Each action dismisses the dialog
 * only once its file step has succeeded.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.File;

/**
 * What to do with an exported PDF or CSV: save it to a file the user picks, open it in a viewer,
 * or send it with the mail client. The bytes stay in document after the dialog is gone: the
 * screen's launcher writes them to the document the user created (CREATE_DOCUMENT).
 */
public abstract class SelvebexDialogToDoPdfCsv
{
    /**
     * Each Show replaces this reference, and every listener dismisses whichever dialog it holds at
     * click time.
     */
    public static AlertDialog dialog_todopdfcsv = null;
    /**
     * The last exported file, replaced by every Show.
     */
    public static byte[] document = null;


    // **********************************************
    public static void Show(@NonNull final Context context, final ActivityResultLauncher<Intent> launcher, @NonNull final String filename, @NonNull final byte[] bytes, @NonNull final String ext)
    {
        // The open and mail listeners read document when clicked, not bytes. A later Show
        // therefore changes what they write.
        document = bytes;

        // "PDF" and "PDF/GRAPHONLY" are both PDF files
        final boolean csv = ext.equals("CSV");
        // Only an exact "CSV" gives text/csv. "PDF" and "PDF/GRAPHONLY" both give application/pdf.
        final String mimetype = csv ? "text/csv" : "application/pdf";

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View dialogsView = layoutInflater.inflate(R.layout.dialog_todopdfcsv, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.myAlertDialogTheme);
        builder.setIcon(Selvebex.id_ic_launcher);
        builder.setTitle(filename);
        builder.setView(dialogsView);
        dialog_todopdfcsv = builder.create();

        dialogsView.findViewById(R.id.containerSaveToFile).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SelvebexServer.SendLog(context, "SelvebexDialogToDoPdfCsv", "onClick[SAVE]");
                dialog_todopdfcsv.dismiss();

                // The screen's launcher writes document to the Uri it gets back.
                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // The MIME type tells the document picker what kind of file is being created, and
                // filename is offered as the name.
                intent.setType(mimetype);
                intent.putExtra(Intent.EXTRA_TITLE, filename);
                launcher.launch(intent);
            }
        });

        dialogsView.findViewById(R.id.containerOpenFile).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SelvebexServer.SendLog(context, "SelvebexDialogToDoPdfCsv", "onClick[OPEN]");
                // "export" keeps these files apart from the card files in "ddd". A second export
                // with the same name overwrites the first.
                File file = SelvebexDialogToDo.WriteToCache(context, "export", filename, document);
                // WriteToCache has already shown the error, and the dialog stays open.
                if (file == null)
                    return;
                dialog_todopdfcsv.dismiss();

                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Setting the type lets the chooser list only apps that can view that kind of
                // file. Its title also follows csv.
                intent.setDataAndType(uri, mimetype);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(Intent.createChooser(intent, context.getString(csv ? R.string.title_excel_viewer_chooser : R.string.title_pdf_viewer_chooser)));
            }
        });

        dialogsView.findViewById(R.id.containerSendViaMailClient).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SelvebexServer.SendLog(context, "SelvebexDialogToDoPdfCsv", "onClick[MAIL]");
                File file = SelvebexDialogToDo.WriteToCache(context, "export", filename, document);
                if (file == null)
                    return;
                dialog_todopdfcsv.dismiss();

                // The mail goes to the user's own address from the settings. A false return means
                // no mail client was found.
                if (!SelvebexMail.SendViaClient(context, Datasets.getEmailAddress(), filename, file.getPath(), mimetype))
                    SelvebexToolDialog.Show(context, context.getString(R.string.information_error_header), context.getString(R.string.information_error_NoEmailClient));
            }
        });

        dialog_todopdfcsv.show();
    }
}
