/*
 * Runs the archive screen under Robolectric and drives it through menu items, list rows, picker
 * results and broadcasts, then checks the visible list and the stored files. Static state of the
 * database and of the dialogs is reset before each test, so one test's archive or dialog cannot
 * satisfy another test's wait. Imports and file jobs run on other threads, so each check after an
 * action idles the main looper until the expected row count, dialog or progress state appears.
 * Picked and created documents go through the content resolver shadow: input streams serve test
 * bytes, and output streams collect what the app writes.
 */
package eu.selvebex.drivercardreader_common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * The archive screen and its file jobs, through the menu, the pickers and the dialogs as a user
 * reaches them. Card files are the sample asset and a copy of it with another holder.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityArchiveTest {

    /**
     * The second file name ends with the card id that the delete-all test uses in its filter
     * broadcast.
     */
    static final String SAMPLE = "C_20210902_1015_D_SAMPLE_X000000000000000.DDD";
    static final String SECOND = "C_20210902_1015_D_SECOND_Y111111111111100.DDD";

    /**
     * The document provider behind the pickers: the name of a document; its bytes are registered
     * with the content resolver.
     */
    public static class PickerProvider extends ContentProvider {
        static final String AUTHORITY = "picker.test";

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The only column is the display name, taken from the last path segment, so the app
            // sees the document under the name given to document().
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }
        /**
         * Every document reports a generic binary type. The write operations do nothing, because
         * the tests read only names through this provider.
         */
        @Override public String getType(Uri uri) { return "application/octet-stream"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A document whose stream arrives in parts of at most 8,192 bytes, as some document providers give it. */
    static Uri document(String name, byte[] data) {
        // Each read gets a new stream from the supplier, so the uri can be read more than once,
        // always from the first byte. For example, a 20,000 byte file arrives as 8,192, 8,192 and
        // 3,616 bytes.
        Uri uri = Uri.parse("content://" + PickerProvider.AUTHORITY + "/" + name);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(data) {
            // available is capped as well, so a reader that sizes its buffer from available still
            // gets the file in parts.
            @Override public synchronized int read(byte[] b, int off, int len) { return super.read(b, off, Math.min(len, 8192)); }
            @Override public synchronized int available() { return Math.min(super.available(), 8192); }
        });
        return uri;
    }

    static ByteArrayOutputStream newDocument(Uri uri) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Anything the app writes to this uri lands in the returned buffer, which the test then
        // compares or parses.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(uri, out);
        return out;
    }

    ActivityArchive activity;

    @Before
    public void setUp() {
        // a new archive for each test: the database and the hub's file are static
        Database.sqlite = null;
        // The dialogs are cleared too, because the waits below test them for non-null and would
        // otherwise see a dialog left by an earlier test.
        SelvebexDialogToDo.infoddd = null;
        SelvebexDialogToDo.dialog_todo = null;
        SelvebexDialogCardInfo.dialog_cardinfo = null;
        // Registers the provider so that queries on picker uris return a display name.
        Robolectric.setupContentProvider(PickerProvider.class, PickerProvider.AUTHORITY);
        // setup takes the activity through create, start and resume, so the list view exists when
        // a test begins.
        activity = Robolectric.buildActivity(ActivityArchive.class).setup().get();
    }

    static byte[] sample() throws Exception {
        // The asset is read anew on each call, so callers may change the returned array.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("-ddd-file-/" + SAMPLE)) {
            return in.readAllBytes();
        }
    }

    /** The sample with another card number and first name: another driver. */
    static byte[] second() throws Exception {
        byte[] ddd = sample();
        // Each replacement is exactly as long as the bytes it covers, so the file keeps its size
        // and layout and differs only in those two fields.
        System.arraycopy("Y1111111111111".getBytes(), 0, ddd, 595, 14);
        System.arraycopy("SECOND".getBytes(), 0, ddd, 696, 6);
        return ddd;
    }

    /** Runs the main looper until the condition holds, for at most the given seconds (the work runs on its own threads). */
    static void waitFor(BooleanSupplier condition, int seconds) {
        // The long multiplier keeps the deadline arithmetic in long; the default 30 seconds gives
        // 30,000 ms.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Idling runs what the worker threads posted to the main thread, such as list
            // refreshes and dialogs; the short sleep lets those threads progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after the condition holds flushes work posted in the same batch, so the
        // views are settled before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 30);
    }

    int rows() {
        ListView list = activity.findViewById(R.id.ListViewArchive);
        // Before the first load the list has no adapter, which counts as zero rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    List<String> driverNames() {
        ListView list = activity.findViewById(R.id.ListViewArchive);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no recycled view builds a fresh row, so the names come from the
            // adapter's data.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.textViewDriverName)).getText().toString());
        }
        return names;
    }

    void importBoth() throws Exception {
        // Waiting after each import makes the row count confirm that each file arrived before the
        // next one is sent.
        ToolDdd.ProcessExternalFile(activity, "", SAMPLE, sample());
        waitFor(() -> rows() == 1);
        ToolDdd.ProcessExternalFile(activity, "", SECOND, second());
        waitFor(() -> rows() == 2);
    }

    /** Picks the files with the document picker that the menu Open starts once its checks pass (the test begins behind them). */
    void openWithPicker(Intent data) {
        activity.OpenDatafile();
        // Takes the intent the activity started for a result and answers it as the picker would,
        // with RESULT_OK and the chosen data.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, data);
    }

    /** Picks the document in the picker that the menu item opens. */
    void pick(int menuId, Uri uri) {
        shadowOf(activity).clickMenuItem(menuId);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // Collects the text of every visible TextView in the tree, one per line, so a window's
        // content can be searched by substring. Children of a hidden group are still visited.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void eightTapsOnTheEmptyArchiveImportTheSample() throws Exception {
        View empty = activity.findViewById(R.id.TextViewEmptyArchive);
        // Seven taps must not import anything; only the eighth does.
        for (int i = 0; i < 7; i++) empty.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows());
        empty.performClick();
        waitFor(() -> rows() == 1);
        assertEquals(Arrays.asList("DRIVER SAMPLE"), driverNames());
        // read in 2021: the 28-day download is long overdue
        ListView list = activity.findViewById(R.id.ListViewArchive);
        TextView header = list.getAdapter().getView(0, null, list).findViewById(R.id.textViewHeader);
        assertEquals(activity.getColor(R.color.SelvebexWarning), header.getCurrentTextColor());
    }

    @Test
    public void aPickedCardFileArrivingInPartsIsImportedWholeAndItsWhatToDoOpens() throws Exception {
        openWithPicker(new Intent().setData(document(SAMPLE, sample())));
        waitFor(() -> SelvebexDialogToDo.dialog_todo != null && SelvebexDialogToDo.dialog_todo.isShowing());
        assertEquals(1, rows());
        // The stored length equal to the asset's length shows that the 8,192 byte parts were
        // joined into the whole file.
        assertEquals(sample().length, Database.sqlite.getListInfoDDD(true).get(0).ddd.length);
        Dialog todo = SelvebexDialogToDo.dialog_todo;
        // The dialog names the driver of the imported file.
        assertTrue(texts(todo.getWindow().getDecorView()).contains("DRIVER SAMPLE"));
        // a file just imported: its reports, not the file options again
        assertEquals(View.GONE, todo.findViewById(R.id.containerSaveFile).getVisibility());
    }

    @Test
    public void todayTheOpenMenuAnswersThatTheVersionIsOutOfDate() {
        shadowOf(activity).clickMenuItem(R.id.action_menu_open);
        // No picker was started: the menu stopped at its check and showed a dialog instead.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(activity.getString(R.string.information_oldversion)));
    }

    @Test
    public void afterTheTrialTheOpenMenuShowsThatNoReadingIsLeft() {
        // a free edition installed 40 days ago
        Datasets.updateInstalltime(ToolCalendar.getCalendarUtc().getTimeInMillis() - 40L * 24 * 3600 * 1000, true);
        shadowOf(activity).clickMenuItem(R.id.action_menu_open);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(SelvebexDialogBonusEmpty.dialog_bonusempty.isShowing());
        // The bonus text is the label followed by a space and the count, here 0.
        assertEquals(activity.getString(R.string.information_trial_point_num) + " 0",
                ((TextView) SelvebexDialogBonusEmpty.dialog_bonusempty.findViewById(R.id.textViewBonusInfo)).getText().toString());
    }

    @Test
    public void aFileThatIsNoCardFileIsRefusedWithItsMessage() throws Exception {
        // The name follows the same pattern as the sample; only the content is not a card file.
        openWithPicker(new Intent().setData(document("C_20210902_1015_D_NOTES.DDD", "not a card file".getBytes())));
        String message = activity.getString(R.string.invalid_external_file_format);
        // The message is searched for anywhere in the activity's window, and afterwards the list
        // must still be empty.
        waitFor(() -> texts(activity.getWindow().getDecorView()).contains(message));
        assertEquals(0, rows());
    }

    @Test
    public void aRowOpensItsWhatToDoWhichSavesTheFile() throws Exception {
        ToolDdd.ProcessExternalFile(activity, "", SAMPLE, sample());
        waitFor(() -> rows() == 1);
        ListView list = activity.findViewById(R.id.ListViewArchive);
        // The click goes to the row's container, the view a user taps.
        list.getAdapter().getView(0, null, list).findViewById(R.id.containerViewArchive).performClick();
        waitFor(() -> SelvebexDialogToDo.dialog_todo != null && SelvebexDialogToDo.dialog_todo.isShowing());

        Uri uri = Uri.parse("content://" + PickerProvider.AUTHORITY + "/saved");
        // Registered before the click, so the app's write to this uri is captured.
        ByteArrayOutputStream saved = newDocument(uri);
        SelvebexDialogToDo.dialog_todo.findViewById(R.id.containerSaveFile).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        // The save picker proposes the stored file name as the title.
        assertEquals(SAMPLE, picker.getStringExtra(Intent.EXTRA_TITLE));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        // The saved bytes must equal the asset byte for byte.
        assertArrayEquals(sample(), saved.toByteArray());
    }

    @Test
    public void theRowIconShowsTheCardInfo() throws Exception {
        ToolDdd.ProcessExternalFile(activity, "", SAMPLE, sample());
        waitFor(() -> rows() == 1);
        ListView list = activity.findViewById(R.id.ListViewArchive);
        // The row's icon, not its container, opens the card info dialog.
        list.getAdapter().getView(0, null, list).findViewById(R.id.imageArchiveItem).performClick();
        waitFor(() -> SelvebexDialogCardInfo.dialog_cardinfo != null && SelvebexDialogCardInfo.dialog_cardinfo.isShowing());
        Dialog cardinfo = SelvebexDialogCardInfo.dialog_cardinfo;
        // Both expected values come from the sample file's identification and licence data.
        assertEquals("X0000000000000", ((TextView) cardinfo.findViewById(R.id.textViewCardInfo_cardNumber14)).getText().toString());
        assertEquals("SAMPLE LICENCE AUTHORITY", ((TextView) cardinfo.findViewById(R.id.textViewCardInfo_drivingLicenseIssuingAuthority)).getText().toString());
    }

    @Test
    public void theDriverFilterListsOneDriversFiles() throws Exception {
        importBoth();
        shadowOf(activity).clickMenuItem(R.id.action_menu_filter_driver);
        ListView drivers = SelvebexDialogFilterDriver.dialog_filterdriver.findViewById(R.id.ListViewDriver);
        // the first row stands for all drivers
        assertEquals(3, drivers.getAdapter().getCount());
        for (int i = 1; i < 3; i++) {
            View row = drivers.getAdapter().getView(i, null, drivers);
            if (((TextView) row.findViewById(R.id.textViewDrivername)).getText().toString().equals("DRIVER SAMPLE")) {
                // Tapping the SAMPLE driver's row filters the archive list to that driver's files.
                row.findViewById(R.id.containerInfoDriver).performClick();
            }
        }
        waitFor(() -> rows() == 1);
        assertEquals(Arrays.asList("DRIVER SAMPLE"), driverNames());
    }

    @Test
    public void deleteAllRemovesTheFilesOfTheFilteredDriverAfterTheQuestion() throws Exception {
        importBoth();
        // The same filter is set here by broadcast, using the card id that the SECOND file name
        // ends with.
        Intent filter = new Intent("BROADCAST_FILTER_DRIVER_ARCHIVE").putExtra("EXTRA_CARDID", "Y111111111111100");
        activity.sendBroadcast(filter);
        waitFor(() -> rows() == 1);
        // Delete all asks first, and the positive button confirms.
        shadowOf(activity).clickMenuItem(R.id.action_menu_delall);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows() == 0);
        // An empty filter lists every stored file; only the sample driver's file remains, so the
        // deletion removed only the filtered driver's file.
        assertEquals(1, Database.sqlite.getListInfoDDD("", false).size());
        assertEquals("SAMPLE", Database.sqlite.getListInfoDDD("", false).get(0).surname);
        assertEquals("DRIVER", Database.sqlite.getListInfoDDD("", false).get(0).firstname);
    }

    @Test
    public void theZipHoldsTheListedFiles() throws Exception {
        importBoth();
        Uri uri = Uri.parse("content://" + PickerProvider.AUTHORITY + "/archive.zip");
        ByteArrayOutputStream zip = newDocument(uri);
        pick(R.id.action_menu_zip, uri);
        // The zip job is done when its progress bar is gone.
        waitFor(() -> SelvebexProgressBar.progressbar == null);
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.toByteArray()))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                names.add(entry.getName());
                // Each entry's bytes must match the file of the same name, so the two drivers'
                // files cannot be swapped.
                assertArrayEquals(entry.getName().equals(SAMPLE) ? sample() : second(), in.readAllBytes());
            }
        }
        // The test does not fix the entry order, so the names are sorted before comparing.
        names.sort(null);
        assertEquals(Arrays.asList(SAMPLE, SECOND), names);
    }

    @Test
    public void aBackupRestoredIntoAnEmptyArchiveGivesTheSameRowsAndASecondRestoreNone() throws Exception {
        importBoth();
        Uri uri = Uri.parse("content://" + PickerProvider.AUTHORITY + "/archive.Db");
        ByteArrayOutputStream backup = newDocument(uri);
        pick(R.id.action_menu_backup_file, uri);
        waitFor(() -> SelvebexProgressBar.progressbar == null);
        // Snapshot of the archive, taken before the database is thrown away.
        List<Database.InfoDDD> before = Database.sqlite.getListInfoDDD("", true);

        // Closing the database, deleting its file and recreating the static instance gives an
        // empty archive without restarting the activity; the broadcast makes the list reload.
        Database.sqlite.close();
        activity.deleteDatabase("data");
        Database.sqlite = null;
        Database.createStaticInstance(activity);
        activity.sendBroadcast(new Intent("BROADCAST_REFRESH_ARCHIVE"));
        waitFor(() -> rows() == 0);

        // The backup bytes are served as a new document, read in 8,192 byte parts like any picked
        // file.
        pick(R.id.action_menu_restore_file, document("archive.Db", backup.toByteArray()));
        waitFor(() -> rows() == 2);
        List<Database.InfoDDD> after = Database.sqlite.getListInfoDDD("", true);
        assertEquals(before.size(), after.size());
        // Rows are compared in list order by name, card id, creation time and file bytes, so the
        // restore must keep both the order and the contents.
        for (int i = 0; i < before.size(); i++) {
            assertEquals(before.get(i).name, after.get(i).name);
            assertEquals(before.get(i).cardid, after.get(i).cardid);
            assertEquals(before.get(i).created, after.get(i).created);
            assertArrayEquals(before.get(i).ddd, after.get(i).ddd);
        }

        // Restoring the same backup again must add nothing: the dialog reports 0 imported, and the
        // archive still holds two files.
        pick(R.id.action_menu_restore_file, document("archive.Db", backup.toByteArray()));
        String none = activity.getString(R.string.information_number_imported) + " 0";
        waitFor(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(none));
        assertEquals(2, Database.sqlite.getListInfoDDD("", false).size());
    }

    @Test
    public void theDevelopersTestXmlParsesWithANoteThatHoldsAnAmpersand() throws Exception {
        Datasets.setAccountName("owner@maker.example");
        ToolDdd.ProcessExternalFile(activity, "", SAMPLE, sample());
        waitFor(() -> rows() == 1);
        String cardid = Database.sqlite.getListInfoDDD("", false).get(0).cardid;
        // Calendar months count from 0, so this is 2021-09-01 10:00. The note text holds an
        // ampersand and angle brackets, which the XML must escape.
        Database.sqlite.addNOTE(cardid, new GregorianCalendar(2021, 8, 1, 10, 0), "#SYS#NOTEGROUP_COMMENT", Database.NoteType.LONGTEXT, "tyres & brakes <ok>");
        Uri uri = Uri.parse("content://" + PickerProvider.AUTHORITY + "/test.xml");
        ByteArrayOutputStream xml = newDocument(uri);
        shadowOf(activity).clickMenuItem(R.id.action_menu_test);
        // This job gets 60 seconds instead of the default 30 before its save picker has to appear.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 60);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        // Parsing fails if the note's special characters were written unescaped; once parsed, the
        // value must equal the original text.
        Element note = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.toByteArray())).getElementsByTagName("note").item(0);
        assertEquals("tyres & brakes <ok>", note.getElementsByTagName("value").item(0).getTextContent());
    }
}
