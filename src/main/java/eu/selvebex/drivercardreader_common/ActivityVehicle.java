/*
 * Builds the vehicle usage list from the converted card data in GLOBALOBJECTS, shows it, and
 * exports it on request. onCreate reads the read time from the intent, clears the static LIST and
 * calls InitAdapter. On a worker thread, InitAdapter runs Calculation, which pairs Insert and
 * Remove records into header and content items, and then ReverseList. It then hands the result to
 * ActivityVehicleAdapter on the UI thread. LIST is static state shared by that worker, by
 * onCreate's reset and by MyCallback's export, and all three touch it under a lock on
 * ActivityVehicle.class. The export format chosen from the menu reaches MyCallback through a
 * main-looper Handler, and the launcher writes the resulting document.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;

import eu.selvebex.drivercardreader_common.userreport.DddConverter;
import eu.selvebex.drivercardreader_common.userreport.DddReporter;
import eu.selvebex.drivercardreader_common.userreport.FormatPrint;
import eu.selvebex.drivercardreader_common.userreport.InfoDriverEvent;
import eu.selvebex.drivercardreader_common.userreport.InfoVehicleUsing;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Shows the vehicles used, from the usage periods of the card (DddConverter.VehicleUsingList).
 * LIST holds one header item per usage period, followed by one content item with the licence
 * plate, the driving and availability in the period and the odometer at its begin and end.
 */
public class ActivityVehicle extends AppCompatActivity {

    /**
     * Set in onCreate and made visible by InitAdapter's UI step only when the computed list has no
     * items.
     */
    public TextView textViewEmpty;
    /**
     * Static, so it outlives the instance, as in ActivityCountry. Null means "not calculated yet";
     * onCreate resets it to null.
     */
    public static ArrayList LIST;
    /**
     * The card read time in UTC, taken from the "time_read_utc" intent extra in onCreate. It stays
     * the current UTC time when the intent carries no extras, and it decides whether the validity
     * notice is shown.
     */
    public static Calendar time_read_utc;

    /**
     * Gets a new ActivityVehicleAdapter each time InitAdapter's UI step runs.
     */
    public ListView listViewVehicle;

    /**
     * Writes the bytes of SelvebexDialogToDoPdfCsv.document to the document URI the user picked.
     */
    public final ActivityResultLauncher ActivityResultLauncherForWriteDddDocument =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                                @Override
                                public void onActivityResult(ActivityResult result) {
                                    // Nothing is written when the picker is cancelled or returns
                                    // no data or URI.
                                    if (result.getResultCode() == RESULT_OK) {
                                        Intent resultData = result.getData();
                                        if (resultData != null) {
                                            Uri uri = resultData.getData();
                                            if (uri != null) {
                                                // openOutputStream may give null, which is checked
                                                // next; an IOException from opening, writing or
                                                // closing ends up as an error toast.
                                                try (OutputStream os = getContentResolver().openOutputStream(uri)) {
                                                    if (os != null) {
                                                        // The bytes come from the static
                                                        // SelvebexDialogToDoPdfCsv.document; when it is null
                                                        // the opened destination gets nothing written.
                                                        byte[] byteArray = SelvebexDialogToDoPdfCsv.document;
                                                        if (byteArray!=null) {
                                                            os.write(byteArray);
                                                            os.flush();
                                                            os.close();
                                                            // The path part of the picked URI is handed to the
                                                            // media scanner as if it were a file path; a URI
                                                            // with no path skips the scan.
                                                            String filePath = uri.getPath();
                                                            if (filePath != null) {
                                                                File file = new File(filePath);
                                                                MediaScannerConnection.scanFile(ActivityVehicle.this,
                                                                        new String[]{file.toString()}, null, null);
                                                            }
                                                        }
                                                    }
                                                } catch (IOException e) {
                                                    SelvebexToast.ShowError(ActivityVehicle.this, e.toString());
                                                }
                                            }
                                        }
                                    }
                                }
                            });


    /**
     * The converter leaves VehicleUsingList alternating: an Insert (card in, or begin of a daily
     * work period) followed by its Remove (card out, or end of the period). Each such pair is one
     * usage period. An Insert with no Remove after it (the card still in the vehicle) gives nothing.
     */
    public final ArrayList Calculation() {
        // Starts a fresh static list. CreateItemHeader and CreateItemContent append to
        // ActivityVehicle.LIST directly, so they rely on this assignment having happened first.
        LIST = new ArrayList();

        // Both globals were checked for null in onCreate before InitAdapter started this work.
        DddReporter dddReporter = GLOBALOBJECTS.get_dddReporter();
        DddConverter dddConverter = GLOBALOBJECTS.get_dddConverter();

        // The Insert waiting for its Remove; null while none is open.
        InfoVehicleUsing vuInsert = null;
        for (int i = 0; i < dddConverter.VehicleUsingList.size(); i++) {
            InfoVehicleUsing vu = dddConverter.VehicleUsingList.get(i);
            // A second Insert before any Remove replaces the pending one, so the earlier Insert
            // produces no item.
            if (vu.type_insert_remove.equals(InfoVehicleUsing.infotype_insert_remove.Insert)) {
                vuInsert = vu;
                continue;
            }
            // A Remove with no pending Insert, such as a Remove that is the first record, is
            // skipped.
            if (vuInsert == null) continue;
            // Each matched pair adds exactly two items, header then content. For example, Insert
            // at 08:00 and Remove at 16:30 give a header for that span, then a content item with
            // its sums.
            CreateItemHeader(vuInsert.time, vu.time);
            CreateItemContent(vuInsert, vu, dddReporter.listInfoDriverEvent);
            // Clearing the pending Insert makes a further Remove without a new Insert be skipped.
            vuInsert = null;
        }
        return LIST;
    }

    /**
     * Adds the header item of a period. VisualInfoVehicle clones both calendars, so later changes
     * to the records' times do not reach the item.
     */
    public final void CreateItemHeader(Calendar start, Calendar end) {
       ActivityVehicle.LIST.add(new ActivityVehicle.VisualInfoVehicle(start, end));
    }

    /**
     * Only the part of each event inside the usage period is counted. The plate is the one of the
     * Insert; the converter gave plateless place entries the plate of their card entry.
     */
    public final void CreateItemContent(InfoVehicleUsing vuInsert, InfoVehicleUsing vuRemove, ArrayList listInfoDriverEvent) {
        // For a period of 08:00-16:30, a driving event from 07:00 to 09:00 adds only its
        // 08:00-09:00 part, and an event wholly outside the period adds nothing.
        int sumDriving = 0;
        int sumAvailability = 0;
        for (Object obj : listInfoDriverEvent) {
            InfoDriverEvent ide = (InfoDriverEvent) obj;
            // Both driving kinds add to the driving sum; every activity type other than these
            // three is ignored.
            switch (ide.activity_type) {
                case DrivingDef:
                case DrivingOut:
                    sumDriving += ToolCalendar.IntervalOverlapLength(ide.time_begin_utc, ide.time_end_utc, vuInsert.time, vuRemove.time);
                    break;
                case Availability:
                    sumAvailability += ToolCalendar.IntervalOverlapLength(ide.time_begin_utc, ide.time_end_utc, vuInsert.time, vuRemove.time);
                    break;
                default:
                    break;
            }
        }
        // The item is suspicious if either end of the period is; the adapter uses this to colour
        // the distance.
        ActivityVehicle.LIST.add(new ActivityVehicle.VisualInfoVehicle(vuInsert.licenseplate, sumDriving, sumAvailability, vuInsert.odometer, vuRemove.odometer, vuInsert.suspicious || vuRemove.suspicious));
    }

    /**
     * Tells ReverseList and the adapter whether an item is a period header or the content below
     * it.
     */
    public enum VisualInfoVehicleType {
        UsageHeader,
        UsageContent
    }

    /**
     * Runs Calculation off the UI thread; the views are only touched on the UI thread.
     */
    public final void InitAdapter() {
        // The bar is hidden in the UI step below and also in onDestroy.
        SelvebexProgressBar.Show(ActivityVehicle.this);
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList list;
                // The class lock serialises this with onCreate's reset and MyCallback's read of
                // LIST. A list that is already built is reused rather than recalculated.
                synchronized (ActivityVehicle.class) {
                    if (LIST==null) {
                        LIST = Calculation();
                        // ReverseList returns a new list, so LIST ends up holding the reversed
                        // copy, and the list filled by Calculation is dropped.
                        LIST=ReverseList(LIST);
                    }
                    // The local reference lets the UI step use this list even if LIST is reset to
                    // null before that step runs.
                    list = LIST;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The empty text appears only when Calculation found no Insert/Remove
                        // pair.
                        textViewEmpty.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
                        ActivityVehicleAdapter vehicleAdapter = new ActivityVehicleAdapter(ActivityVehicle.this, list);
                        listViewVehicle.setAdapter(vehicleAdapter);
                        SelvebexProgressBar.Hide(ActivityVehicle.this);
                    }

                });
            }
        });
        thread.start();
    }

    // Puts the latest period first; each header stays followed by its own content item.
     public final ArrayList ReverseList(ArrayList list) {
        // Each group is inserted at the front. For H1 C1 H2 C2, H1 goes to 0 and C1 to 1, then H2
        // goes to 0 and C2 to 1, giving H2 C2 H1 C1.
        ArrayList newList = new ArrayList(list.size());
        int i = 0;
        for (Object item: list) {
            ActivityVehicle.VisualInfoVehicle iivv = (ActivityVehicle.VisualInfoVehicle) item;
            // A header resets the insert position to 0; the content items after it follow it in
            // their original order.
            if (iivv.type.equals(ActivityVehicle.VisualInfoVehicleType.UsageHeader)) i = 0;
            newList.add(i++, item);
        }
        return newList;
    }


    /**
     * Handles the PDF/CSV choice on the main looper. message.obj is the String "PDF" or "CSV".
     */
    public class MyCallback implements Handler.Callback {
        public MyCallback() {
        }
        @Override
        public boolean handleMessage(Message message) {
            // The string is passed unchanged to SelvebexDialogPeriod.ShowForVehicle together with
            // LIST.
            String fullPath = (String) message.obj;
            if (GLOBALOBJECTS.get_infoddd()!=null) {
                // Reads LIST under the same lock as the InitAdapter worker, and shows nothing
                // until that worker has built it.
                synchronized (ActivityVehicle.class) {
                    if (LIST!=null) {
                        SelvebexDialogPeriod.ShowForVehicle(ActivityVehicle.this, ActivityResultLauncherForWriteDddDocument , fullPath, LIST);
                    }
                }
            }
            // The message counts as handled in every case, including when no dialog was shown.
            return true;
        }
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Keeps the locale of attachBaseContext and takes only uiMode from the override.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            // setTo overwrites every field, so uiMode is saved before it and written back after
            // it.
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void attachBaseContext(Context base) {
        // The activity is attached to a context whose language LocaleManager set, and the string
        // lookups below use that context.
        Context context =  LocaleManager.setLanguage(base);
        super.attachBaseContext(context);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle);

        MyLog.createStaticInstance(ActivityVehicle.this);
        Database.createStaticInstance(ActivityVehicle.this);

        SelvebexServer.SendLog(ActivityVehicle.this, "ActivityVehicle", "onCreate");

        // Without both converted objects there is nothing to show, so the activity finishes at
        // once; onResume checks the same again.
        if (GLOBALOBJECTS.get_dddConverter()!=null && GLOBALOBJECTS.get_dddReporter()!=null) {
            LinearLayout ContainerOptionViewVehicleValid = findViewById(R.id.ContainerOptionViewVehicleValid);
            TextView TextViewValidHeader = findViewById(R.id.TextViewValidHeader);
            listViewVehicle = findViewById(R.id.ListViewVehicle);
            textViewEmpty = findViewById(R.id.textViewEmptyVehicle);

            // Without extras the current UTC time is kept. Extras without the key give getLong's
            // default of 0, which is the epoch.
            time_read_utc = ToolCalendar.getCalendarUtc();
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                time_read_utc.setTimeInMillis(extras.getLong("time_read_utc"));
            }

            synchronized (ActivityVehicle.class) {
                // Clearing LIST makes InitAdapter recalculate from the current card data instead
                // of reusing a list left by an earlier instance.
                LIST = null;
            }

            InitAdapter();

            String LocalLongDateShortTime = ToolCalendar.ConvertToLocalLongDateShortTime(time_read_utc);

            // The validity notice is hidden only for reads within the last 15 minutes.
            Calendar n = ToolCalendar.getCalendarUtc();
            n.add(java.util.Calendar.MINUTE, -15);
            // For example, with a read at 10:00 UTC and the screen opened at 10:10, now minus 15
            // minutes is 09:55, which is before the read, so the notice is hidden. Opened at
            // 10:20, it gives 10:05 and the notice shows.
            ContainerOptionViewVehicleValid.setVisibility(n.before(time_read_utc)  ? View.GONE : View.VISIBLE);
            // The header is the valid_header string, a space, and the read time in local
            // long-date, short-time form.
            TextViewValidHeader.setText(getString(R.string.valid_header).concat(" " + LocalLongDateShortTime));

        } else finish();
    }


    @Override
    public void onResume() {
        Selvebex.setActivitiTitle(ActivityVehicle.this);
        super.onResume();

        // Runs on every resume as well as in onCreate; the activity closes as soon as either
        // global is gone.
        if (GLOBALOBJECTS.get_dddConverter()==null || GLOBALOBJECTS.get_dddReporter()==null) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the bar in case InitAdapter's UI step has not run by the time the activity is
        // destroyed.
        SelvebexProgressBar.Hide(ActivityVehicle.this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vehiclemenu, menu);
        // Shows dividers between the menu's groups.
        MenuCompat.setGroupDividerEnabled(menu, true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_menu_pdf) {
            // The Handler delivers the chosen format to MyCallback on the main looper.
            SelvebexDialogPdfOrExcel.Show(ActivityVehicle.this, new Handler(Looper.getMainLooper(), new MyCallback()), true, false, true);
        }
        if (itemId == R.id.checked_action_menu_help) {
            Intent intent = new Intent(ActivityVehicle.this, ActivityHtmlByUrl.class);
            // The help address joins a fixed prefix with a localised string resource.
            intent.putExtra("EXTRA_URL", "https://docs.example/" + getString(R.string.url_help_vehicle_usage));
            startActivity(intent);
        }
        // Every item, whether handled above or not, is also passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }


     /**
      * One row of the list: either a period header with its calendars and comment, or the content
      * below it with plate, sums and odometers. The fields a kind does not use hold null, an empty
      * string, zero or false.
      */
     public static class VisualInfoVehicle {
        public final ActivityVehicle.VisualInfoVehicleType type;
        public final Calendar periodBegin_utc;
        public final Calendar periodEnd_utc;
        public final String comment;
        public final String lp;
        public final int odometerBegin;
        public final int odometerEnd;
        public final boolean suspicious;
        public final int sumDriving;
        public final int sumAvailability;

       /**
        * Header item: the local period followed by its length in brackets.
        */
       public VisualInfoVehicle(Calendar p_Begin, Calendar p_End) {
            type=ActivityVehicle.VisualInfoVehicleType.UsageHeader;

            // The clones keep the item independent of the InfoVehicleUsing calendars it was built
            // from.
            periodBegin_utc=(Calendar) p_Begin.clone();
            periodEnd_utc=(Calendar) p_End.clone();
            // The displayed times are converted to local time, while the length in brackets comes
            // from the UTC calendars.
            comment=ToolCalendar.ConvertToLocalShortDateHHMM(ToolCalendar.ConvertToLocal(p_Begin))+" - "+ToolCalendar.ConvertToLocalShortDateHHMM(ToolCalendar.ConvertToLocal(p_End))
                    + " ("+ FormatPrint.HHMM(ToolCalendar.IntervalLength(p_Begin,p_End)) +")";
            lp="";

            odometerBegin=0;
            odometerEnd=0;
            suspicious=false;

            sumDriving=0;
            sumAvailability=0;
       }

        /**
         * Content item: the period fields are null, so readers check type before using them.
         */
        public VisualInfoVehicle(String p_lp, int p_DrivingTime, int p_AvailabilityTime, int p_odometerBegin, int p_odometerEnd, boolean p_suspicious) {
            type=ActivityVehicle.VisualInfoVehicleType.UsageContent;

            periodBegin_utc=null;
            periodEnd_utc=null;
            comment="";
            lp=p_lp;

            odometerBegin=p_odometerBegin;
            odometerEnd=p_odometerEnd;
            suspicious=p_suspicious;

            sumDriving=p_DrivingTime;
            sumAvailability=p_AvailabilityTime;
       }
    }

}
