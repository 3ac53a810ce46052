/*
 * Robolectric tests of reading a driver card through the reader screen. Shadows replace the USB
 * manager and the device connection, and a stub card holds the contents of a sample card file from
 * the assets. Each test attaches a card to a stub reader, starts ActivityReader and runs the main
 * looper until the read task has a result. It then checks the archive rows, the state text, the
 * Datasets values and, where automatic send is on, the mail or the refusal dialog. A receiver
 * registered in setUp records the intent broadcast to the launcher, which is how the test sees
 * that pulling the card hands the row on.
 */
package eu.selvebex.drivercardreader_common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import eu.selvebex.drivercardreader_common.stub.AppServerStandIn;
import eu.selvebex.drivercardreader_common.stub.ShadowStubUsbDeviceConnection;
import eu.selvebex.drivercardreader_common.stub.ShadowStubUsbManager;
import eu.selvebex.drivercardreader_common.stub.StubCardReader;
import eu.selvebex.drivercardreader_common.stub.StubDriverCard;
import eu.selvebex.drivercardreader_common.userreport.DddConverter;
import eu.selvebex.drivercardreader_common.userreport.InfoDriverActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * J1: the driver card in a USB card reader (the stand-ins of stubs/, the card holding the files of
 * the sample card file) is read from the reader screen into the archive.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowStubUsbManager.class, ShadowStubUsbDeviceConnection.class})
public class ActivityReaderTest {

    // Bytes of the sample card file, loaded again in setUp for every test; a test that alters them
    // works on a clone.
    private byte[] sample;
    // Kept so tearDown can end the activity's lifecycle; it stays null in a test that never starts
    // the screen.
    private ActivityController<ActivityReader> controller;
    // Set only by tests that need the mail server; tearDown stops it when present.
    private AppServerStandIn server;
    /** The hand-on to the launcher, as a receiver on the main thread gets it (card and server threads broadcast too). */
    private Intent whatToDo;

    @Before
    public void setUp() throws IOException {
        // static state of the app that outlives one test
        Database.sqlite = null;
        // Reset to NotRuning so a read state left by an earlier test does not carry into this one.
        TaskReadCard.inProgress = TaskReadCard.inProgressType.NotRuning;
        // The expected card id, holder name and file name pattern in the tests below all come from
        // this asset.
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open("-ddd-file-/C_20210902_1015_D_SAMPLE_X000000000000000.DDD");
        sample = in.readAllBytes();
        in.close();
        // Registered on the application rather than the activity, so it is not tied to the reader
        // screen's lifetime.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the latest intent is kept, and a test that expects no hand-on asserts that
                // it stayed null.
                whatToDo = intent;
            }
        }, new IntentFilter("BROADCAST_WHAT_TO_DO_READER"), Context.RECEIVER_EXPORTED);
    }

    @After
    public void tearDown() {
        // Ending the lifecycle down to destroy gives the next test a fresh screen.
        if (controller != null) controller.pause().stop().destroy();
        if (server != null) server.stop();
    }

    @Test
    public void readsTheCardIntoTheArchiveAndHandsItOnWhenPulled() {
        final StubDriverCard card = new StubDriverCard(sample);
        final StubCardReader reader = StubCardReader.attach(card);
        // In seconds since the epoch, the unit of the time read back from the card; it is taken
        // before the start, so the written time must fall between it and the later check.
        final long before = System.currentTimeMillis() / 1000;

        final ActivityReader activity = start();
        // taskresult is only set when the read finishes, so both the task and its result must be
        // non-null before anything is asserted.
        waitFor(() -> activity.taskreadcard != null && activity.taskreadcard.taskresult != null);

        assertEquals(CARD.ResultReadCard.OK, activity.taskreadcard.taskresult.result);
        assertEquals(activity.getString(R.string.state_remove_driver_card), state(activity));
        final List<Database.InfoDDD> archive = Database.sqlite.getListInfoDDD(true);
        assertEquals(1, archive.size());
        final Database.InfoDDD row = archive.get(0);
        // The row id the task reports must be the id of the single stored row, which ties the
        // later hand-on to it.
        assertEquals(activity.taskreadcard.taskresult.rowid, row.rowid);
        assertEquals("X000000000000000", row.cardid);
        assertEquals("DRIVER SAMPLE", row.getFullName());
        // The name holds the date and time of the read, so only its shape is checked: eight
        // digits, four digits, then the surname and card id from the sample.
        assertTrue(row.name, row.name.matches("C_\\d{8}_\\d{4}_D_SAMPLE_X000000000000000\\.DDD"));
        // the file read from the card decodes as the card's source file does, and the card signed each signed file
        assertEquals(decoded(sample), decoded(row.ddd));
        // records() walks the record headers and counts those of type 1; the read file must hold
        // twelve of them.
        assertEquals(12, records(row.ddd, 1));
        // A successful read raises the counter from zero to one.
        assertEquals(1, Datasets.getReadCounter());
        // FastCardReading: card and reader run at the Fi/Di of the ATR (TA1)
        assertEquals(Byte.valueOf((byte) 0x96), card.ppsFiDi);
        assertEquals(Byte.valueOf((byte) 0x96), reader.readerFiDi);
        // CardTimestamping: the time of the download is written to the card after the read
        final long written = Convert.ToUnix(card.file(StubDriverCard.TACHO, 0x050E), 0);
        // The time written to the card must lie between the start of the test and now, both in
        // whole seconds.
        assertTrue(written >= before && written <= System.currentTimeMillis() / 1000);

        // Pulling the card is what starts the hand-on broadcast and makes the screen finish.
        reader.pull();
        waitFor(() -> whatToDo != null);
        assertEquals(row.rowid, whatToDo.getLongExtra("EXTRA_ROWID", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCardThatAnswersAnErrorShowsTheCommunicationErrorAndStoresNothing() {
        final StubDriverCard card = new StubDriverCard(sample);
        // The card answers an error for this file, so the read stops partway and none of it may be
        // stored.
        card.failingFile = 0x0504;
        final StubCardReader reader = StubCardReader.attach(card);

        final ActivityReader activity = start();
        waitFor(() -> activity.taskreadcard != null && activity.taskreadcard.taskresult != null);

        assertEquals(CARD.ResultReadCard.ERROR_IO, activity.taskreadcard.taskresult.result);
        assertEquals(activity.getString(R.string.state_comm_error), state(activity));
        assertTrue(Database.sqlite.getListInfoDDD(false).isEmpty());
        assertEquals(0, Datasets.getReadCounter());
        // no card read yet: the next read is done at the basic speed
        assertFalse(Datasets.getFastCardReading());

        reader.pull();
        // After the pull the screen goes back to waiting for a card instead of handing on or
        // finishing.
        waitFor(() -> activity.getString(R.string.state_insert_driver_card).equals(state(activity)));
        assertNull(whatToDo);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theFreeBuildStoresNoForbiddenCard() {
        // The clone leaves sample itself unchanged.
        final byte[] forbidden = sample.clone();
        final int identification = find(forbidden, 0x0520, 0);
        final byte[] number = "X162030614192000".getBytes(StandardCharsets.ISO_8859_1);
        // Record data starts five bytes after the header, and the number is written from the
        // second byte of that data; it is as long as the sample's number, so no other byte moves.
        System.arraycopy(number, 0, forbidden, identification + 5 + 1, number.length);
        StubCardReader.attach(new StubDriverCard(forbidden));

        final ActivityReader activity = start();
        waitFor(() -> activity.taskreadcard != null && activity.taskreadcard.taskresult != null);

        // Only the card number differs from the successful read, yet the result is FORBIDDEN_CARD
        // and the archive stays empty.
        assertEquals(CARD.ResultReadCard.FORBIDDEN_CARD, activity.taskreadcard.taskresult.result);
        assertTrue(Database.sqlite.getListInfoDDD(false).isEmpty());
    }

    @Test
    public void automaticSendMailsTheCardFileToTheSetAddress() throws Exception {
        // The server collects each mail it receives in outbox(), which the asserts below read.
        server = AppServerStandIn.start();
        Datasets.setEmailAddress("office@example.com");
        Datasets.setAutomaticSend(true);
        StubCardReader.attach(new StubDriverCard(sample));

        final ActivityReader activity = start();
        // SelvebexDialogSendEmail tells of the sent mail
        waitFor(() -> dialogText(activity).equals(activity.getString(R.string.sendmail_successful) + "\noffice@example.com"));

        final Database.InfoDDD row = Database.sqlite.getListInfoDDD(true).get(0);
        final AppServerStandIn.Mail mail = server.outbox().get(0);
        // One read with automatic send on must send exactly one mail.
        assertEquals(1, server.outbox().size());
        assertEquals("office@example.com", mail.address);
        assertEquals(row.name, mail.dddname);
        // The mail carries the stored file name and exactly the bytes of the archive row.
        assertArrayEquals(row.ddd, mail.ddd);
    }

    @Test
    public void automaticSendRefusesAnAddressTheServerFoundBadWithItsMessage() {
        Datasets.setEmailAddress("office@gmial.com");
        // The address is marked bad beforehand together with the server's text, so the refusal
        // happens without any server running in this test.
        Datasets.setBadmail("office@gmial.com", true, "office@gmail.com");
        Datasets.setAutomaticSend(true);
        StubCardReader.attach(new StubDriverCard(sample));

        final ActivityReader activity = start();
        // The refusal is shown in a dialog whose message is the bad-mail string, the address and
        // the server's text, one per line.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        final TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.sendmail_badmail) + "\noffice@gmial.com\noffice@gmail.com", message.getText().toString());
        // A refused send does not keep the read from storing the card.
        assertEquals(1, Database.sqlite.getListInfoDDD(false).size());
    }

    private ActivityReader start() {
        // The controller is kept so tearDown can end this activity.
        controller = Robolectric.buildActivity(ActivityReader.class).setup();
        return controller.get();
    }

    private static String state(ActivityReader activity) {
        return ((TextView) activity.findViewById(R.id.textViewState)).getText().toString();
    }

    private static String dialogText(ActivityReader activity) {
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns an empty string until a dialog with a message view exists, so it can be polled
        // safely from waitFor.
        final TextView message = (dialog == null) ? null : dialog.findViewById(android.R.id.message);
        return (message == null) ? "" : message.getText().toString();
    }

    /** Runs the main looper until the condition holds; card, reader and server work on their own threads. */
    private static void waitFor(BooleanSupplier condition) {
        // Passes a limit of 60 to the shared helper of ActivityArchiveTest; the settings tests use
        // 10.
        ActivityArchiveTest.waitFor(condition, 60);
    }

    /** Holder, card, expiry and every activity change that DddConverter reads from a card file. */
    private static List<String> decoded(byte[] ddd) {
        final DddConverter dddConverter = new DddConverter(ddd);
        // The fields read below are only filled by Process, so it must run before them.
        dddConverter.Process(null, null, false);
        final List<String> list = new ArrayList<>(Arrays.asList(dddConverter.holderFirstNames, dddConverter.holderSurename,
                dddConverter.cardNumber, String.valueOf(dddConverter.cardExpiryDate.getTimeInMillis())));
        for (InfoDriverActivity ida : dddConverter.DriverEventList) {
            // Each activity change adds one line of time, type and statement, so a change in any
            // of them makes the two lists differ.
            list.add(ida.time.getTimeInMillis() + " " + ida.activity_type + " " + ida.activity_statement);
        }
        return list;
    }

    /** Number of records of this type (1: signature of the TACHO application) in a card file. */
    private static int records(byte[] ddd, int type) {
        int count = 0;
        // Each record is a five-byte header (two bytes of file id, one of type, two of big-endian
        // data length) followed by its data. For example, length bytes 0x01 0x02 give 258, so the
        // next header starts 263 bytes on. The loop stops once fewer than five bytes remain.
        for (int p = 0; p + 5 <= ddd.length; p += 5 + ((ddd[p + 3] & 0xFF) << 8 | (ddd[p + 4] & 0xFF))) {
            // The third header byte holds the type.
            if (ddd[p + 2] == type) count++;
        }
        return count;
    }

    /** Start of the record of this file and type in a card file. */
    private static int find(byte[] ddd, int ef, int type) {
        for (int p = 0; p + 5 <= ddd.length; p += 5 + ((ddd[p + 3] & 0xFF) << 8 | (ddd[p + 4] & 0xFF))) {
            // Matches the big-endian file id in the first two header bytes and the type in the
            // third.
            if (((ddd[p] & 0xFF) << 8 | (ddd[p + 1] & 0xFF)) == ef && ddd[p + 2] == type) return p;
        }
        // A missing record fails the test instead of returning a position.
        throw new AssertionError("no record " + Integer.toHexString(ef));
    }
}
