package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

/**
 * Asks for the format of a report's export. Only the formats the report offers are shown. The
 * choice goes to the handler as msg.obj, the String "PDF", "PDF/GRAPHONLY" or "CSV" that the
 * SelvebexDialogPeriod.ShowFor methods take as ext.
 */
public abstract class SelvebexDialogPdfOrExcel
{
    public static AlertDialog dialog_pdforexcel = null;


    // **********************************************
    public static void Show(@NonNull final Context context, @NonNull final Handler handler, boolean pdf, boolean pdfgraphonly, boolean csv)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View dialogsView = layoutInflater.inflate(R.layout.dialog_pdforexcel, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.myAlertDialogTheme);
        builder.setIcon(Selvebex.id_ic_launcher);
        builder.setTitle(Selvebex.getAppName());
        builder.setView(dialogsView);
        dialog_pdforexcel = builder.create();

        View containerPdf = dialogsView.findViewById(R.id.containerPdf);
        View containerPdfGraphOnly = dialogsView.findViewById(R.id.containerPdfGraphOnly);
        View containerExcel = dialogsView.findViewById(R.id.containerExcel);

        containerPdf.setVisibility(pdf ? View.VISIBLE : View.GONE);
        containerPdfGraphOnly.setVisibility(pdfgraphonly ? View.VISIBLE : View.GONE);
        containerExcel.setVisibility(csv ? View.VISIBLE : View.GONE);

        containerPdf.setOnClickListener(new OnClickListenerExt(context, handler, "PDF"));
        containerPdfGraphOnly.setOnClickListener(new OnClickListenerExt(context, handler, "PDF/GRAPHONLY"));
        containerExcel.setOnClickListener(new OnClickListenerExt(context, handler, "CSV"));

        dialog_pdforexcel.show();
    }

    /**
     * Closes the dialog first, so the period dialog that the handler opens is the only one left.
     */
    static class OnClickListenerExt implements View.OnClickListener
    {
        final Context context;
        final Handler handler;
        final String ext;

        OnClickListenerExt(Context context, Handler handler, String ext)
        {
            this.context = context;
            this.handler = handler;
            this.ext = ext;
        }

        @Override
        public void onClick(View v)
        {
            SelvebexServer.SendLog(context, "SelvebexDialogPdfOrExcel", "onClick[" + ext + "]");

            dialog_pdforexcel.dismiss();

            Message msg = handler.obtainMessage();
            msg.obj = ext;
            handler.sendMessage(msg);
        }
    }
}
