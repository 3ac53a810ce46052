package eu.selvebex.drivercardreader_common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import eu.selvebex.drivercardreader_common.stub.AppServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * J6, J7, J9: the app's talk with its server, against the server stand-in of stubs/ started for each test.
 */
@RunWith(RobolectricTestRunner.class)
public class SelvebexServerTest {

    private AppServerStandIn server;

    @Before
    public void setUp() throws Exception {
        // static state of the app that outlives one test
        Database.sqlite = null;
        SelvebexServer.ACCOUNT = "";
        SelvebexServer.INSTALLTIME = 0;
        server = AppServerStandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logRowsReachTheServerAndLeaveTheQueue() {
        final Context context = RuntimeEnvironment.getApplication();
        Database.createStaticInstance(context);

        SelvebexServer.SendLog(context, "ActivityArchive", "RestoreDatabaseFromCloud", "comment");

        waitFor(() -> server.logs().size() == 1 && !Database.sqlite.getLOG(new Database.InfoLOG()));
        assertEquals("ActivityArchive", server.logs().get(0).get("activity"));
        assertEquals("RestoreDatabaseFromCloud", server.logs().get(0).get("action"));
        assertEquals(Datasets.getUniqueID(), server.logs().get(0).get("uuid"));
    }

    @Test
    public void aPickedAccountGetsItsInstallTimeBackFromTheServer() throws Exception {
        final long earlier = utc(2024, 0, 15);
        // an earlier install of the account on another phone told the server
        Datasets.setAccountName("driver@example.com");
        SelvebexServer.SetInstallTime(earlier);
        waitFor(() -> SelvebexServer.INSTALLTIME == earlier);
        Datasets.setAccountName("");
        SelvebexServer.INSTALLTIME = 0;
        // this phone: installed after the forced refresh time, no account yet
        final Context context = RuntimeEnvironment.getApplication();
        final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        info.firstInstallTime = utc(2025, 5, 1);
        shadowOf(context.getPackageManager()).installPackage(info);

        Robolectric.buildActivity(ActivityMain.class).setup();
        final ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        assertEquals(Selvebex.ForcedRefreshTime.getTimeInMillis(), Datasets.getInstalltime());
        settings.findViewById(R.id.containerAccountName).performClick();
        final Intent chooser = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "driver@example.com"));

        waitFor(() -> Datasets.getInstalltime() == earlier);
    }

    @Test
    public void theBlacklistAnswerReachesDatasets() {
        assertFalse(Datasets.getBlacklisted());

        Robolectric.buildActivity(ActivityMain.class).setup();

        waitFor(Datasets::getBlacklisted);
    }

    @Test
    public void aMistypedMailDomainIsMarkedBadWithItsCorrection() {
        // the address as ActivitySettings.onPause stores it before the check (typing it into the screen would
        // start the screen's own domain lookup on the internet)
        Datasets.setEmailAddress("fleet@gmial.com");

        SelvebexServer.IsBadmail(RuntimeEnvironment.getApplication());

        waitFor(() -> Datasets.getBadmail("fleet@gmial.com"));
        assertEquals("fleet@gmail.com", Datasets.getBadmailComment("fleet@gmial.com"));
    }

    @Test
    public void aCloudBackupRestoredIntoAnEmptyArchiveGivesTheSameRows() throws Exception {
        final ActivityArchive archive = Robolectric.buildActivity(ActivityArchive.class).setup().get();
        // the free app has no cloud backup: the pro check of the menu stays, and the test begins behind it
        assertHidden(archive, R.id.action_menu_backup_cloud);
        assertHidden(archive, R.id.action_menu_restore_cloud);
        Database.sqlite.addDDD("C_20240102_0800_A_MUSTER_X123456789012300.DDD", new byte[] {1, 2, 3, 4}, "X123456789012300", "ANNA", "MUSTER", "1985-06-15", "2029-01-01", 0, "", "2024-01-02 08:00:00");
        Database.sqlite.addNOTE("X1234567890123", new GregorianCalendar(2024, 0, 3), "#SYS#NOTEGROUP_TEXT", Database.NoteType.TEXT, "tyre changed");
        Database.sqlite.addHOLIDAY("X1234567890123", new GregorianCalendar(2024, 0, 4), Database.HolidayType.HOLIDAY);
        Database.sqlite.addACTIVITY("X1234567890123", new GregorianCalendar(2024, 0, 5, 6, 0), Database.ActivityType.WORK);
        final byte[] rows = rows();

        ActivityArchive.BackupToCloud(archive, "manual", false);
        waitFor(() -> archive.getString(R.string.sendbackup_successful).equals(message(latestDialog())));

        // a new phone: the archive is empty
        Database.sqlite.close();
        archive.deleteDatabase("data");
        Database.sqlite = null;
        Database.createStaticInstance(archive);
        assertTrue(Database.sqlite.getListInfoDDD(false).isEmpty());

        ActivityArchive.GetBackupListFromCloud(archive, SelvebexServer.KEYUUID(), false);
        waitFor(() -> latestDialog() instanceof AlertDialog && ((AlertDialog) latestDialog()).getListView() != null);
        assertEquals(1, ((AlertDialog) latestDialog()).getListView().getCount());
        ((AlertDialog) latestDialog()).getListView().performItemClick(null, 0, 0);
        button(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> archive.getString(R.string.restorebackup_successful).equals(message(latestDialog())));

        assertArrayEquals(rows, rows());
    }

    @Test
    public void anAccountWithoutBackupsIsToldSo() {
        Datasets.setAccountName("nobackups@example.com");
        final ActivityArchive archive = Robolectric.buildActivity(ActivityArchive.class).setup().get();

        ActivityArchive.GetBackupListFromCloud(archive, SelvebexServer.KEYUUID(), false);

        waitFor(() -> archive.getString(R.string.restorebackup_no).equals(message(latestDialog())));
    }

    @Test
    public void theAutomaticBackupJobStoresABackup() {
        final Context context = RuntimeEnvironment.getApplication();
        final JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        Datasets.setAutomaticBackup(true);
        // the free app has no automatic backup
        SelvebexAutomaticBackupService.Schedule(context);
        assertNull(jobScheduler.getPendingJob(SelvebexAutomaticBackupService.JOB_ID));

        // the job as the pro app's scheduler starts it: the test begins behind that check
        Database.createStaticInstance(context);
        Database.sqlite.addDDD("C_20240102_0800_A_MUSTER_X123456789012300.DDD", new byte[] {1, 2, 3, 4}, "X123456789012300", "ANNA", "MUSTER", "1985-06-15", "2029-01-01", 0, "", "2024-01-02 08:00:00");

        final SelvebexAutomaticBackupService service = Robolectric.setupService(SelvebexAutomaticBackupService.class);
        assertTrue(service.onStartJob(null));

        // the job is finished once the task's callback has run on the main thread; the backup itself is posted
        // by SelvebexServer.BackupAppData's own thread, which can still be running then
        waitFor(() -> shadowOf(service).getIsJobFinished() && !server.backups().isEmpty());
        assertEquals(1, server.backups().size());
        assertEquals("service", server.backups().get(0).initiator);
        assertEquals("1", server.backups().get(0).dddnum);
    }

    // ---------------------------------------------------------------------------------------------

    /** The archive's menu as its pro check in onPrepareOptionsMenu leaves it: the item is hidden. */
    private static void assertHidden(ActivityArchive archive, int id) {
        final Menu menu = new RoboMenu(archive);
        archive.onCreateOptionsMenu(menu);
        archive.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(id).isVisible());
    }

    /** All rows of the archive as the backup writes them. */
    private static byte[] rows() {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        assertTrue(ActivityArchive.BACKUP_DATABASE_TO_STREAM(new DataOutputStream(bytes), null));
        return bytes.toByteArray();
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        final TextView message = (dialog == null) ? null : dialog.findViewById(android.R.id.message);
        return (message == null) ? null : message.getText().toString();
    }

    private static void button(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long utc(int year, int month, int day) {
        final GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTimeInMillis();
    }

    /** Runs the main looper until the condition holds; the server calls run on their own threads. */
    private static void waitFor(BooleanSupplier condition) {
        ActivityArchiveTest.waitFor(condition, 30);
    }
}
