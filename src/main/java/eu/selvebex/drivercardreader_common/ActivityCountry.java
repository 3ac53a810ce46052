/*
 * Shows, for each stay in a country, a period header and the driving, working, availability and
 * rest time that fell inside it, built from the card data held by GLOBALOBJECTS. onCreate reads
 * the read-out time, clears the static LIST and calls InitAdapter. InitAdapter's worker thread
 * fills LIST through Calculation, which appends a header and a content item per period, and
 * ReverseList puts newer periods first before the UI thread binds the rows to
 * ActivityCountryAdapter. LIST, ISBASE and time_read_utc are static and shared with the export
 * path: the PDF menu item leads to MyCallback, which hands LIST to the period dialog, and the
 * result launcher writes the prepared document bytes to the file the user picked.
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
import eu.selvebex.drivercardreader_common.userreport.InfoCountry;
import eu.selvebex.drivercardreader_common.userreport.InfoDriverEvent;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class ActivityCountry extends AppCompatActivity  {

    public TextView textViewEmpty;
    /**
     * Static, so it outlives this instance; Calculation rebuilds it and MyCallback reads it, and
     * the accesses in InitAdapter, MyCallback and onCreate hold the ActivityCountry.class lock.
     * Null means the rows are not computed yet.
     */
    public static ArrayList LIST;
    /**
     * End of the last open period; onCreate sets it from the intent's read time.
     */
    public static Calendar time_read_utc;
    /**
     * Set when any non-zero country entry equals the base country; it picks the wording of the
     * empty-list text.
     */
    public static boolean ISBASE;
    
    public ListView listViewCountry;

    /**
     * Writes the bytes of SelvebexDialogToDoPdfCsv.document to the document URI the user picked.
     * Nothing is written on cancel, missing data or a null document, and an IOException is dropped
     * without any message.
     */
    public final ActivityResultLauncher ActivityResultLauncherForWriteDddDocument =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                                @Override
                                public void onActivityResult(ActivityResult result) {
                                    // Only a confirmed pick with a non-null result intent and URI
                                    // reaches the write.
                                    if (result.getResultCode() == RESULT_OK) {
                                        Intent resultData = result.getData();
                                        if (resultData != null) {
                                            Uri uri = resultData.getData();
                                            if (uri != null) {
                                                try {
                                                    // openOutputStream may return null, in which case
                                                    // nothing is written.
                                                    OutputStream os = getContentResolver().openOutputStream(uri);
                                                    if (os != null) {
                                                      try {
                                                        // The bytes come from a static field of
                                                        // SelvebexDialogToDoPdfCsv; when it is null the
                                                        // opened stream is only closed.
                                                        byte[] byteArray = SelvebexDialogToDoPdfCsv.document;
                                                        if (byteArray!=null) {
                                                            os.write(byteArray);
                                                            os.flush();
                                                            os.close();
                                                            // The media scan treats the URI's path as a file
                                                            // path and is skipped when the URI has no path.
                                                            String filePath = uri.getPath();
                                                            if (filePath != null) {
                                                                File file = new File(filePath);
                                                                MediaScannerConnection.scanFile(ActivityCountry.this,
                                                                        new String[]{file.toString()}, null, null);
                                                            }
                                                        }
                                                      } finally {
                                                        // The finally block closes the stream also when
                                                        // write or flush throws.
                                                        os.close();
                                                      }
                                                    }
                                                } catch (IOException e) {
                                                    // A failed open or write is shown as an error toast
                                                    // with the exception text.
                                                    SelvebexToast.ShowError(ActivityCountry.this, e.toString());
                                                }
                                            }
                                        }
                                    }
                                }
                            });                            
    

    /**
     * Walks dddConverter.CountryList in order, skips entries whose country_entered is 0 and
     * ignores repeats of the current country, so a period starts each time the country changes. A
     * period is emitted, header then content, only once its start time is known, and the last one
     * runs to time_read_utc. The first non-zero entry sets only the country and no time, so A@t1,
     * A@t2, B@t3, C@t4 yields B from t3 to t4 and C from t4 to the read time, with no row for A.
     * Rows go into the static LIST, so callers should hold the ActivityCountry.class lock.
     */
    public final ArrayList Calculation() {
        // Replaced here because CreateItemHeader and CreateItemContent append to the static field,
        // not to a local list.
        LIST = new ArrayList();
        ISBASE = false;

        byte country_entered = 0;
        Calendar EnteredCountryTime = null;
        byte base_country = Datasets.getBaseCountry();

        DddReporter dddReporter = GLOBALOBJECTS.get_dddReporter();
        DddConverter dddConverter = GLOBALOBJECTS.get_dddConverter();
        for (int i = 0; i < dddConverter.CountryList.size(); i++) {
            InfoCountry ic = (InfoCountry) dddConverter.CountryList.get(i);
            byte k = ic.country_entered;
            if (k == 0) continue;
            // Checked for every non-zero entry, including the first and repeated ones, before any
            // skip.
            ISBASE |= (k == base_country);
            if (country_entered == 0) {
                country_entered = ic.country_entered;
                continue;
            }
            if (k == country_entered) continue;
            if (EnteredCountryTime != null) {
                CreateItemHeader(EnteredCountryTime, ic.time);
                CreateItemContent(EnteredCountryTime, ic.time, dddReporter.listInfoDriverEvent, country_entered);

            }
            // The new country's entry time becomes the start of the next period.
            country_entered = ic.country_entered;
            EnteredCountryTime = ic.time;
        }
        // Closes the open period at the read time; if no change of country was ever seen, nothing
        // is added and LIST stays empty.
        if (EnteredCountryTime != null) {
            CreateItemHeader(EnteredCountryTime, ActivityCountry.time_read_utc);
            CreateItemContent(EnteredCountryTime, ActivityCountry.time_read_utc, dddReporter.listInfoDriverEvent, country_entered);
        }
        return LIST;
    }

    /**
     * Header rows carry only the period bounds and their text; country and totals stay zero.
     */
    public final void CreateItemHeader(Calendar start, Calendar end) {
       ActivityCountry.LIST.add(new ActivityCountry.VisualInfoCountry(start, end));
    }

    /**
     * Sums, per activity type, how much of each driver event overlaps dtBegin..dtEnd as given by
     * ToolCalendar.IntervalOverlapLength, so an event crossing a period boundary is split between
     * both periods. DrivingDef and DrivingOut share one driving total and all other types are
     * ignored. The row gets zero odometers and is not marked suspicious.
     */
    public final void CreateItemContent(Calendar dtBegin, Calendar dtEnd, ArrayList listInfoDriverEvent, byte country) {
        int sumDriving = 0;
        int sumWorking = 0;
        int sumAvailability = 0;
        int sumBreak = 0;
        for (Object obj : listInfoDriverEvent) {
            InfoDriverEvent ide = (InfoDriverEvent) obj;
            switch (ide.activity_type) {
                case DrivingDef:
                case DrivingOut:
                    sumDriving += ToolCalendar.IntervalOverlapLength(ide.time_begin_utc, ide.time_end_utc, dtBegin, dtEnd);
                    break;
                case Working:
                    sumWorking += ToolCalendar.IntervalOverlapLength(ide.time_begin_utc, ide.time_end_utc, dtBegin, dtEnd);
                    break;
                case Availability:
                    sumAvailability += ToolCalendar.IntervalOverlapLength(ide.time_begin_utc, ide.time_end_utc, dtBegin, dtEnd);
                    break;
                case Rest:
                    sumBreak += ToolCalendar.IntervalOverlapLength(ide.time_begin_utc, ide.time_end_utc, dtBegin, dtEnd);
                    break;
                default:
                    break;
            }
        }
        ActivityCountry.LIST.add(new ActivityCountry.VisualInfoCountry(country, sumDriving, sumWorking, sumAvailability, sumBreak, 0, 0, false));
    }

    /**
     * Tells period header rows from per-country total rows; ReverseList and the adapter branch on
     * it.
     */
    public enum VisualInfoCountryType {
        CountryHeader,
        CountryContent
    }

    /**
     * Shows the progress bar, builds LIST on a worker thread, then binds it and hides the bar on
     * the UI thread.
     */
    public final void InitAdapter() {
        SelvebexProgressBar.Show(ActivityCountry.this);
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {  
                final ArrayList list;
                // Same class lock as onCreate and MyCallback, so the period dialog never sees a
                // half-built LIST; a LIST that is already built is reused rather than recomputed.
                synchronized (ActivityCountry.class) {
                    if (LIST==null) {
                        LIST = Calculation();
                        // Reversed once, right after computing, so a reused LIST is already
                        // newest-first.
                        LIST=ReverseList(LIST);
                    }
                    // A local reference is handed to the UI runnable so it does not read the
                    // static field again outside the lock.
                    list = LIST;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The empty text is hidden once any row exists; its wording depends on
                        // whether the base country appeared at all.
                        textViewEmpty.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
                        textViewEmpty.setText(ActivityCountry.this.getString(ActivityCountry.ISBASE ? R.string.country_is_base : R.string.country_is_empty));
                        // The adapter gets the base country to colour matching rows.
                        ActivityCountryAdapter countryAdapter = new ActivityCountryAdapter(ActivityCountry.this, list, Datasets.getBaseCountry());
                        listViewCountry.setAdapter(countryAdapter);
                        SelvebexProgressBar.Hide(ActivityCountry.this);
                    }
                
                });
            }
        });
        thread.start();
    }
    
    // Puts the latest period first; each header stays followed by its own content items.
     public final ArrayList ReverseList(ArrayList list) {
        ArrayList newList = new ArrayList(list.size());
        int i = 0;
        for (Object item: list) {
            ActivityCountry.VisualInfoCountry iivc = (ActivityCountry.VisualInfoCountry) item;
            // Each header resets the insertion point to the front and the items after it go in
            // behind it, so H1,C1,H2,C2 becomes H2,C2,H1,C1: groups swap order, order inside a
            // group stays.
            if (iivc.type.equals(ActivityCountry.VisualInfoCountryType.CountryHeader)) i = 0;
            newList.add(i++, item);
        }
        return newList;
    }
    
    
    /**
     * Handles messages from the Handler given to SelvebexDialogPdfOrExcel, whose obj is the target
     * path, and opens the period dialog with the current rows and the launcher that writes the
     * file.
     */
    public class MyCallback implements Handler.Callback {
        public MyCallback() {
        }
        @Override
        public boolean handleMessage(Message message) {
            String fullPath = (String) message.obj; 
            // Nothing happens while the card data is gone or LIST is not built; the lock keeps the
            // worker from replacing LIST meanwhile.
            if (GLOBALOBJECTS.get_infoddd()!=null) {
                synchronized (ActivityCountry.class) {
                    if (LIST!=null) {
                        SelvebexDialogPeriod.ShowForCountry(ActivityCountry.this, ActivityResultLauncherForWriteDddDocument , fullPath, LIST, Datasets.getBaseCountry());
                    }
                }
            }
            // The message is reported as handled in every case.
            return true;
        }
    }
    
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // The override takes the base context's whole configuration and keeps only its own uiMode,
        // so settings such as the language from attachBaseContext are not replaced.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }  
    
    @Override  
    public void attachBaseContext(Context base) {  
        // Wraps the base context through LocaleManager so resources resolve in the chosen
        // language.
        Context context =  LocaleManager.setLanguage(base);
        super.attachBaseContext(context);  
    }    


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);

        // Creates the static logger and database instances bound to this activity.
        MyLog.createStaticInstance(ActivityCountry.this);
        Database.createStaticInstance(ActivityCountry.this);

        SelvebexServer.SendLog(ActivityCountry.this, "ActivityCountry", "onCreate");

        // Without converted card data there is nothing to show, so the activity closes at once.
        if (GLOBALOBJECTS.get_dddConverter()!=null && GLOBALOBJECTS.get_dddReporter()!=null) {
            LinearLayout ContainerOptionViewCountryValid = findViewById(R.id.ContainerOptionViewCountryValid);
            TextView TextViewValidHeader = findViewById(R.id.TextViewValidHeader);
            listViewCountry = findViewById(R.id.ListViewCountry);
            textViewEmpty = findViewById(R.id.textViewEmptyCountry);

            // Defaults to now; with extras present, getLong yields 0 when the key is absent, which
            // sets the epoch.
            time_read_utc = ToolCalendar.getCalendarUtc();
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                time_read_utc.setTimeInMillis(extras.getLong("time_read_utc"));
            }

            // Clearing LIST forces InitAdapter to recompute for this card and read time instead of
            // reusing rows from an earlier instance.
            synchronized (ActivityCountry.class) {
                LIST = null;
            }

            InitAdapter();

            String LocalLongDateShortTime = ToolCalendar.ConvertToLocalLongDateShortTime(time_read_utc);
            
            // The validity notice shows only when the read is at least 15 minutes old: read at
            // 10:00 and now 10:10 gives n=09:55, before the read time, so it stays hidden; at
            // 10:20 n=10:05 and it shows.
            Calendar n = ToolCalendar.getCalendarUtc();
            n.add(java.util.Calendar.MINUTE, -15);
            ContainerOptionViewCountryValid.setVisibility(n.before(time_read_utc)  ? View.GONE : View.VISIBLE);
            TextViewValidHeader.setText(getString(R.string.valid_header).concat(" " + LocalLongDateShortTime));

            
        } else finish();
    }



    @Override
    public void onResume() {
        Selvebex.setActivitiTitle(ActivityCountry.this);
        super.onResume();
        
        // Closes the screen if the shared card data has been cleared since it was created.
        if (GLOBALOBJECTS.get_dddConverter()==null || GLOBALOBJECTS.get_dddReporter()==null) {
            finish();
        }
        
    }    
    
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the progress bar also when the activity ends before the worker's UI runnable has
        // run.
        SelvebexProgressBar.Hide(ActivityCountry.this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.countrymenu, menu);
        MenuCompat.setGroupDividerEnabled(menu, true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_menu_pdf) {
            // The Handler runs MyCallback on the main looper, so the period dialog is opened from
            // the UI thread.
            SelvebexDialogPdfOrExcel.Show(ActivityCountry.this, new Handler(Looper.getMainLooper(), new MyCallback()), true, false, true);
        }
        // Separate checks; the superclass result is returned for every item.
        if (itemId == R.id.checked_action_menu_help) {
            Intent intent = new Intent(ActivityCountry.this, ActivityHtmlByUrl.class);
            // The help page address is a fixed prefix plus a per-screen string resource.
            intent.putExtra("EXTRA_URL", "https://docs.example/" + getString(R.string.url_help_country));
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }


   
     /**
      * Row model with two shapes chosen by constructor: a header with period bounds and display
      * text, or content with a country and four activity totals. Fields a shape does not use are
      * left zero, empty or null.
      */
     public static class VisualInfoCountry {
        public final ActivityCountry.VisualInfoCountryType type;
        public final byte country;
        public final String comment_country;
        public final Calendar periodBegin_utc;
        public final Calendar periodBegin_local;
        public Calendar periodEnd_utc;
        public Calendar periodEnd_local;
        public int dt;
        public final String comment_period;
        public final String comment_length;
        public final String comment;
        public final String lp;
        public final int odometerBegin;
        public final int odometerEnd;
        public final boolean suspicious;
        public final int sumDriving;
        public final int sumWorking;
        public final int sumAvailability;
        public final int sumRest;

       public VisualInfoCountry(Calendar p_Begin, Calendar p_End) {
            type=ActivityCountry.VisualInfoCountryType.CountryHeader;
            country=0;
            comment_country="";
            
            // Cloned so later changes to the caller's calendars, such as the shared time_read_utc,
            // do not move this period.
            periodBegin_utc=(Calendar) p_Begin.clone();
            periodEnd_utc=(Calendar) p_End.clone();
            // dt is the period length from ToolCalendar.IntervalLength; it feeds the length text,
            // and comment joins the local range with that length in brackets.
            dt=ToolCalendar.IntervalLength(p_Begin,p_End);
            periodBegin_local=ToolCalendar.ConvertToLocal(p_Begin);
            periodEnd_local=ToolCalendar.ConvertToLocal(p_End);
            comment_period=ToolCalendar.ConvertToLocalShortDateHHMM(periodBegin_local)+" - "+ToolCalendar.ConvertToLocalShortDateHHMM(periodEnd_local);
            comment_length=FormatPrint.HHMM(dt);
            comment=comment_period + " ("+ comment_length +")";
            lp="";
            
            odometerBegin=0;
            odometerEnd=0;
            suspicious=false;
            
            sumDriving=0;
            sumWorking=0;
            sumAvailability=0;
            sumRest=0;
       }
       
        public VisualInfoCountry(byte p_country, int p_DrivingTime, int p_WorkingTime, int p_AvailabilityTime, int p_RestTime, int p_odometerBegin, int p_odometerEnd, boolean p_suspicious) {
            type=ActivityCountry.VisualInfoCountryType.CountryContent;
            country=p_country;
            // The country code is turned into a name string that the adapter resolves for display.
            comment_country=CARD.CountryNameSys(country);
            
            periodBegin_utc=null;
            periodEnd_utc=null;
            dt=0;
            periodBegin_local=null;
            periodEnd_local=null;
            comment_period="";
            comment_length="";
            comment="";
            lp="";
            
            odometerBegin=p_odometerBegin;
            odometerEnd=p_odometerEnd;
            suspicious=p_suspicious;
            
            sumDriving=p_DrivingTime;
            sumWorking=p_WorkingTime;
            sumAvailability=p_AvailabilityTime;
            sumRest=p_RestTime;
       }
    }
   

}
