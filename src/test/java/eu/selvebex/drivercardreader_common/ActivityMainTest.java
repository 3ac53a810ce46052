/*
 * Robolectric tests of the launcher screen. Most of them build ActivityMain through its lifecycle
 * and then check three things: which screen each of its three options starts, how the three
 * broadcasts it listens for reach Datasets or start the archive, and that an archive database at
 * version 14 gets the default note groups when it opens. One test checks no screen and pins the
 * numeric values of a few resource ids and strings. Database.sqlite is static and outlives a test,
 * so the test that needs a fresh database clears it first.
 */
package eu.selvebex.drivercardreader_common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    @Test
    public void launcherOpensItsThreeScreens() {
        // setup() drives the activity through create, start and resume, so the option click
        // listeners are attached before the loop clicks them.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertTrue(Selvebex.ActivityMainCreated);
        // The two arrays are parallel: a click on options[i] must start screens[i], so a new
        // option needs its screen at the same index.
        int[] options = {R.id.containerOptionReadDriverCard, R.id.containerOptionViewArchive, R.id.containerOptionSettings};
        Class<?>[] screens = {ActivityReader.class, ActivityArchive.class, ActivitySettings.class};
        for (int i = 0; i < options.length; i++) {
            // performClick returns true only when a click listener is set, so an option left
            // unwired fails here rather than at the intent check.
            assertTrue(main.findViewById(options[i]).performClick());
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the start caused by its own click.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void broadcastsReachDatasets() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The three broadcasts are only delivered when the main looper is idled below, which is
        // why every assert comes after the idle call.
        main.sendBroadcast(new Intent("BROADCAST_BLACKLISTED").putExtra("EXTRA_BLACKLISTED", true));
        main.sendBroadcast(new Intent("BROADCAST_INSTALLTIME").putExtra("EXTRA_INSTALLTIME", 1000L));
        main.sendBroadcast(new Intent("BROADCAST_WHAT_TO_DO_READER").putExtra("EXTRA_ROWID", 7L));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Datasets.getBlacklisted());
        assertEquals(1000L, Datasets.getInstalltime());
        // The what-to-do broadcast must start the archive screen and pass the row id on unchanged,
        // 7 in and 7 out.
        Intent archive = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityArchive.class.getName(), archive.getComponent().getClassName());
        assertEquals(7L, archive.getLongExtra("EXTRA_ROWID", 0));
    }

    @Test
    public void publicXmlKeepsTheFirstCommitNumbers() {
        // R$id.java and R$string.java of the first commit
        assertEquals(2131230724, R.id.ContainerBaseCountryHeader);
        // These asserts pin raw numbers, so renaming, adding or reordering these resource entries
        // in a way that shifts their ids fails the test.
        assertEquals(2131230727, R.id.ContainerCompensation1);
        assertEquals(2131755009, R.string.COUNTRY_Albania);
        assertEquals(2131755010, R.string.COUNTRY_Andorra);
        // Resolving the raw number back to an entry name checks that number and name still belong
        // together, not only that the constant has this value.
        assertEquals("ContainerCompensation1", RuntimeEnvironment.getApplication().getResources().getResourceEntryName(2131230727));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.COUNTRY_Albania),
                RuntimeEnvironment.getApplication().getString(2131755009));
    }

    @Test
    public void anEarlierDatabaseGetsTheDefaultNoteGroupsUnderTheKeysTheAppUses() {
        // an archive of version 14 without note groups, opened while the add-default-groups flag is still set
        Database.sqlite = null;
        File file = RuntimeEnvironment.getApplication().getDatabasePath("data");
        file.getParentFile().mkdirs();
        // The file is opened, set to version 14 and closed without creating any table, so the app
        // finds an older, empty archive.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.setVersion(14);
        old.close();
        // Only the launcher setup runs between writing the old version and the query, so that
        // setup must open and upgrade the database.
        Robolectric.buildActivity(ActivityMain.class).setup();
        List<String> names = new ArrayList<>();
        for (Database.InfoNOTEGROUP group : Database.sqlite.getListInfoNOTEGROUP()) names.add(group.name);
        // The list must hold exactly these three keys, in this order, each with the system prefix.
        assertEquals(Arrays.asList("#SYS#NOTEGROUP_COMMENT", "#SYS#NOTEGROUP_ODOMETER", "#SYS#NOTEGROUP_REFUELLING"), names);
    }
}
