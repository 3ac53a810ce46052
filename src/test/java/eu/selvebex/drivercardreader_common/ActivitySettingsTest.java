/*
 * Robolectric tests of the settings screen and of the help, info and support items reached from
 * the launcher, the archive and the reader. setUp clears the database handle and, by reflection,
 * the MyLog instance, then builds a launcher. open() clicks one of the launcher's options, takes
 * the intent that click started and builds that screen with it, so every screen here starts with
 * the launcher's intent. Lists and confirmations are driven through ShadowDialog's latest dialog,
 * and the main looper is idled after each pick so the stored setting and the status text are
 * updated before the asserts. Pages are checked by building the page activity a menu item started
 * and reading what its WebView loaded.
 */
package eu.selvebex.drivercardreader_common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import eu.selvebex.drivercardreader_common.stub.AppServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * J8, J10, J12: the settings screen opened from the launcher, its language, the help and info pages
 * and the support items of the reader's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitySettingsTest {

    /**
     * The launcher every test opens screens from; open() takes each intent it starts.
     */
    private ActivityController<ActivityMain> main;
    private AppServerStandIn server;

    @Before
    public void setUp() throws Exception {
        // static state of the app that outlives one test
        Database.sqlite = null;
        // MyLog keeps a static instance, and clearing it by reflection gives each test a new log.
        Field log = MyLog.class.getDeclaredField("instance");
        log.setAccessible(true);
        log.set(null, null);
        main = Robolectric.buildActivity(ActivityMain.class).setup();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    @Test
    public void aListRowAndASwitchStoreWhatIsPicked() {
        ActivitySettings settings = open(R.id.containerOptionSettings, ActivitySettings.class).get();

        // paid break: a choice out of the "short break" labels, the stored one checked
        settings.containerPayedBreak.performClick();
        // Before any pick, the stored choice is the one checked, at position 1.
        assertEquals(1, list().getCheckedItemPosition());   // NO, SHORT15*, SHORT30 ...
        // The label is the string with its placeholder filled with 30, as the list shows it, so
        // pick can find it by text.
        String label = SelvebexToolHtml.getText(settings, R.string.payedbreaklength_all_exceptfirst, "%1$d", "30").toString();
        pick(label);
        // The pick is stored under its key, not under the label's text.
        assertEquals("ALL_EXCEPTFIRST30", Datasets.getPayedBreakType());
        // The row's status line shows the label of the picked choice.
        assertEquals(label, settings.textViewPayedBreakStatus.getText().toString());
        settings.containerPayedBreak.performClick();
        // Reopening the list checks that the stored choice is the one marked as checked.
        assertEquals(label, list().getItemAtPosition(list().getCheckedItemPosition()).toString());
        // Closes the reopened list without a pick, so the stored choice stays as it is.
        ShadowDialog.getLatestDialog().dismiss();

        // automatic read: the launcher opens the reader at its next start
        settings.switchAutoRead.performClick();
        // One click on the switch stores the flag and changes the status text at once.
        assertTrue(Datasets.getAutomaticRead());
        assertEquals(settings.getString(R.string.autoread_on), settings.textViewAutoRead.getText().toString());
        // A second launcher built after the switch reads the stored flag and starts the reader on
        // its own.
        ActivityMain next = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertEquals(ActivityReader.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "de")
    public void theCsvSeparatorIsTheExportsUntilTheDefaultsAreBack() throws Exception {
        ActivityController<ActivitySettings> controller = open(R.id.containerOptionSettings, ActivitySettings.class);
        ActivitySettings settings = controller.get();
        // A language other than the device's is stored first, so the reset to defaults can be seen
        // to change it back.
        Datasets.setLanguage("fr");

        settings.containerCsvSeparator.performClick();
        pick(settings.getString(R.string.csvseparator_comma));
        assertEquals(settings.getString(R.string.csvseparator_comma), settings.textViewCsvSeparatorStatus.getText().toString());
        // The export header now separates its quoted fields with commas.
        assertTrue(csvHeader(settings).startsWith("\"BEGIN\",\"END\","));

        // The defaults item asks for confirmation, and the next line confirms it with the positive
        // button.
        shadowOf(settings).clickMenuItem(R.id.checked_action_menu_defaults);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the reset finish; the screen is fetched again below because the controller
        // may now hold a new instance.
        shadowOf(Looper.getMainLooper()).idle();
        // After the reset the stored separator is 0, and the status below shows the semicolon
        // label for it.
        assertEquals(0, Datasets.getCsvSeparator());
        // the device's language, which the app is translated into
        assertEquals("de", Datasets.getLanguage());
        settings = controller.get();
        assertEquals(settings.getString(R.string.csvseparator_semicolon), settings.textViewCsvSeparatorStatus.getText().toString());
        // The export header now separates its quoted fields with semicolons again.
        assertTrue(csvHeader(settings).startsWith("\"BEGIN\";\"END\";"));
    }

    @Test
    public void aBadAddressTurnsTheAutomaticSendOffAndTheServerCallsItBad() throws Exception {
        server = AppServerStandIn.start();
        ActivityController<ActivitySettings> controller = open(R.id.containerOptionSettings, ActivitySettings.class);
        ActivitySettings settings = controller.get();
        // as after a good address
        settings.switchAutomaticSend.setEnabled(true);
        settings.switchAutomaticSend.setChecked(true);
        // Checking the switch stores the flag straight away.
        assertTrue(Datasets.getAutomaticSend());

        // Setting this text alone disables the switch and clears the stored flag, before the
        // screen is left.
        settings.editTextEmailAddress.setText("driver@example");
        assertFalse(settings.switchAutomaticSend.isEnabled());
        assertFalse(Datasets.getAutomaticSend());
        assertEquals(settings.getString(R.string.automatic_send_state_off), settings.textViewAutomaticSendState.getText().toString());

        // The typed address is only stored when the screen pauses; the server's answer marking it
        // bad comes later, so the test waits for it.
        controller.pause();
        assertEquals("driver@example", Datasets.getEmailAddress());
        waitFor(() -> Datasets.getBadmail("driver@example"));
    }

    @Test
    public void theChosenLanguageRecreatesTheScreensInIt() {
        ActivityController<ActivitySettings> controller = open(R.id.containerOptionSettings, ActivitySettings.class);
        ActivitySettings settings = controller.get();
        // Kept to show below that the launcher is replaced by a new instance.
        ActivityMain before = main.get();

        settings.containerLanguage.performClick();
        // The list offers each language by its name with flag, so the label is built the same way.
        pick(LocaleManager.LanguageNameWithFlag(settings, "de"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("de", Datasets.getLanguage());
        // Both screens are recreated, and each new instance runs with the chosen locale.
        assertNotSame(before, main.get());
        assertNotSame(settings, controller.get());
        for (Activity screen : new Activity[]{main.get(), controller.get()})
            assertEquals("de", screen.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The recreated settings screen shows the chosen language's label as its status.
        assertEquals(LocaleManager.LanguageNameWithFlag(settings, "de"), controller.get().textViewLanguageStatus.getText().toString());
    }

    @Test
    public void theHelpAndInfoPagesOpenWithTheirAddressOrAsset() throws Exception {
        ActivitySettings settings = open(R.id.containerOptionSettings, ActivitySettings.class).get();
        shadowOf(settings).clickMenuItem(R.id.checked_action_menu_help);
        // loadedUrl builds the page the help item started and reads the address its WebView
        // loaded.
        assertEquals("https://settings-help.example/help/settings.html", loadedUrl(settings));
        settings.textViewWorkingTimeFrameHeaderHelp.performClick();
        // The info links load an asset's content as data, so the page's data is compared with the
        // asset file read as UTF-8.
        assertEquals(asset("-html-/info_weekworking.html"), loadedAsset(settings));
        settings.textViewNightPeriodHeaderHelp.performClick();
        assertEquals(asset("-html-/info_working_isnight.html"), loadedAsset(settings));

        // Each further screen is opened from the same launcher, so its intent is the one the app
        // would use.
        ActivityArchive archive = open(R.id.containerOptionViewArchive, ActivityArchive.class).get();
        shadowOf(archive).clickMenuItem(R.id.action_menu_help);
        assertEquals("https://help.example/help/archive.html", loadedUrl(archive));

        ActivityReader reader = open(R.id.containerOptionReadDriverCard, ActivityReader.class).get();
        shadowOf(reader).clickMenuItem(R.id.action_menu_faq);
        assertEquals("https://reader.example/faq.html", loadedUrl(reader));
        shadowOf(reader).clickMenuItem(R.id.action_menu_troubleshooting);
        assertEquals("https://reader.example/troubleshooting.html", loadedUrl(reader));
        shadowOf(reader).clickMenuItem(R.id.action_menu_webshop);
        assertEquals("https://reader.example/", loadedUrl(reader));
    }

    @Test
    public void feedbackAndLogFilesGoToTheMailClient() throws Exception {
        ActivityReader reader = open(R.id.containerOptionReadDriverCard, ActivityReader.class).get();

        shadowOf(reader).clickMenuItem(R.id.action_menu_feedback);
        Intent feedback = shadowOf(reader).getNextStartedActivity();
        // Feedback uses SENDTO with the support address as its only recipient.
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertArrayEquals(new String[]{"support@reader.example"}, feedback.getStringArrayExtra(Intent.EXTRA_EMAIL));

        shadowOf(reader).clickMenuItem(R.id.action_menu_logfiles);
        Intent logfiles = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, logfiles.getAction());
        // The log files use SEND with a mailto selector, which limits the choice to mail clients
        // while still letting an attachment go with it.
        assertEquals("mailto", logfiles.getSelector().getData().getScheme());
        assertArrayEquals(new String[]{"support@reader.example"}, logfiles.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // the zip of the log, shared from the cache folder by the FileProvider
        Uri zip = logfiles.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("content://" + reader.getPackageName() + ".fileprovider/cache/MyLog.zip", zip.toString());
        List<String> entries = new ArrayList<>();
        // The zip is read straight from the cache folder and must hold one entry, the log text.
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(new File(reader.getCacheDir(), "MyLog.zip")))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) entries.add(entry.getName());
        }
        assertEquals(List.of("MyLog.txt"), entries);
    }

    /** Clicks an option of the launcher and builds the screen it starts with the intent it starts it with. */
    private <T extends Activity> ActivityController<T> open(int option, Class<T> screen) {
        // The click only records the start, and getNextStartedActivity takes that intent so the
        // next call sees the next start.
        main.get().findViewById(option).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built with the launcher's intent, so any extras it carries reach onCreate.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static ListView list() {
        // Every list dialog here is an androidx AlertDialog; any other dialog type fails at this
        // cast.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private static void pick(String label) {
        ListView list = list();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals(label)) {
                // performItemClick needs a view for the row, so one is made from the adapter;
                // idling then lets the dialog's handler store the choice.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A label missing from the list fails the test instead of picking nothing.
        fail(label + " is not offered");
    }

    private static String csvHeader(ActivitySettings settings) {
        // An export of an empty list, whose output starts with the header line that shows the
        // separator.
        byte[] csv = new SelvebexXlsForCountry(settings, new ArrayList(), null, null).Do();
        // The first three bytes of the output are skipped before decoding, so the returned text
        // starts at the header.
        return new String(csv, 3, csv.length - 3, StandardCharsets.UTF_8);
    }

    /** The address the page started from this screen loads. */
    private static String loadedUrl(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // asSubclass fails if the started screen is not an ActivityHtmlByUrl.
        Class<? extends ActivityHtmlByUrl> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(ActivityHtmlByUrl.class);
        Activity page = Robolectric.buildActivity(screen, intent).setup().get();
        // The address is read from the WebView's shadow rather than from the intent, so it is the
        // one the page actually loaded.
        return shadowOf((WebView) page.findViewById(R.id.WebView)).getLastLoadedUrl();
    }

    /** The page the asset page started from this screen loads. */
    private static String loadedAsset(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ActivityHtmlWithTranslate.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(ActivityHtmlWithTranslate.class, intent).setup().get();
        // Asset pages pass their HTML to loadDataWithBaseURL, so the data given there is what gets
        // compared.
        return shadowOf((WebView) page.findViewById(R.id.WebView)).getLastLoadDataWithBaseURL().data;
    }

    private String asset(String name) throws Exception {
        // Read from the launcher's assets and decoded as UTF-8, the same way the page content is
        // compared.
        try (InputStream in = main.get().getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        // Uses the helper of ActivityArchiveTest with a limit of 10, shorter than the reader
        // tests' 60.
        ActivityArchiveTest.waitFor(condition, 10);
    }
}
