package eu.selvebex.drivercardreader_common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import eu.selvebex.drivercardreader_common.stub.ShadowStubUsbDeviceConnection;
import eu.selvebex.drivercardreader_common.stub.ShadowStubUsbManager;
import eu.selvebex.drivercardreader_common.stub.StubCardReader;
import eu.selvebex.drivercardreader_common.stub.StubDriverCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * J1: a driver card in a USB card reader (the stand-in of stubs/) is read from the reader screen
 * into the archive.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowStubUsbManager.class, ShadowStubUsbDeviceConnection.class})
public class ActivityReaderTest {

    private ActivityController<ActivityReader> controller;

    @Before
    public void setUp() {
        // static state of the app that outlives one test
        Database.sqlite = null;
        TaskReadCard.inProgress = TaskReadCard.inProgressType.NotRuning;
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void readsTheCardIntoTheArchiveAndHandsItOnWhenPulled() {
        final byte[] ddd = tinyG1Ddd("X123456789012300", "ANNA", "MUSTER");
        final StubDriverCard card = new StubDriverCard(ddd);
        final StubCardReader reader = StubCardReader.attach(card);
        final long before = System.currentTimeMillis() / 1000;

        final ActivityReader activity = start();
        waitFor(() -> activity.taskreadcard != null && activity.taskreadcard.taskresult != null);

        assertEquals(CARD.ResultReadCard.OK, activity.taskreadcard.taskresult.result);
        assertEquals(activity.getString(R.string.state_remove_driver_card), state(activity));
        final List<Database.InfoDDD> archive = Database.sqlite.getListInfoDDD(true);
        assertEquals(1, archive.size());
        final Database.InfoDDD row = archive.get(0);
        assertEquals(activity.taskreadcard.taskresult.rowid, row.rowid);
        assertEquals("X123456789012300", row.cardid);
        assertEquals("ANNA", row.firstname);
        assertEquals("MUSTER", row.surname);
        assertEquals("1985-06-15", row.birthdate);
        assertTrue(row.name.matches("C_\\d{8}_\\d{4}_A_MUSTER_X123456789012300\\.DDD"));
        // the image holds the card's files as they were, each signed by the card
        assertArrayEquals(dataRecords(ddd), dataRecords(row.ddd));
        assertEquals(12, records(row.ddd, 1).size());
        assertEquals(1, Datasets.getReadCounter());
        // FastCardReading: card and reader run at the Fi/Di of the ATR (TA1)
        assertEquals(Byte.valueOf((byte) 0x96), card.ppsFiDi);
        assertEquals(Byte.valueOf((byte) 0x96), reader.readerFiDi);
        // CardTimestamping: the download time is written to the card after the read
        final long written = Convert.ToUnix(card.file(StubDriverCard.TACHO, 0x050E), 0);
        assertTrue(written >= before && written <= System.currentTimeMillis() / 1000);

        reader.pull();
        waitFor(() -> whatToDo() != null);
        assertEquals(row.rowid, whatToDo().getLongExtra("EXTRA_ROWID", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCardThatAnswersAnErrorShowsTheCommunicationErrorAndStoresNothing() {
        final StubDriverCard card = new StubDriverCard(tinyG1Ddd("X123456789012300", "ANNA", "MUSTER"));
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
        waitFor(() -> activity.getString(R.string.state_insert_driver_card).equals(state(activity)));
        assertNull(whatToDo());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theFreeBuildStoresNoForbiddenCard() {
        StubCardReader.attach(new StubDriverCard(tinyG1Ddd("D162030614192001", "ANNA", "MUSTER")));

        final ActivityReader activity = start();
        waitFor(() -> activity.taskreadcard != null && activity.taskreadcard.taskresult != null);

        assertEquals(CARD.ResultReadCard.FORBIDDEN_CARD, activity.taskreadcard.taskresult.result);
        assertTrue(Database.sqlite.getListInfoDDD(false).isEmpty());
    }

    private ActivityReader start() {
        controller = Robolectric.buildActivity(ActivityReader.class).setup();
        return controller.get();
    }

    private static String state(ActivityReader activity) {
        return ((TextView) activity.findViewById(R.id.textViewState)).getText().toString();
    }

    private static Intent whatToDo() {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("BROADCAST_WHAT_TO_DO_READER".equals(intent.getAction())) return intent;
        }
        return null;
    }

    /** Runs the main looper until the condition holds; card and reader work on their own threads. */
    private static void waitFor(BooleanSupplier condition) {
        final long end = SystemClock.uptimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (SystemClock.uptimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The data records (type 0 and 2) of an image, one after the other. */
    private static byte[] dataRecords(byte[] ddd) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] record : records(ddd, 0)) out.write(record, 0, record.length);
        for (byte[] record : records(ddd, 2)) out.write(record, 0, record.length);
        return out.toByteArray();
    }

    private static List<byte[]> records(byte[] ddd, int type) {
        final List<byte[]> list = new ArrayList<>();
        int p = 0;
        while (p + 5 <= ddd.length) {
            final int len = (ddd[p + 3] & 0xFF) << 8 | (ddd[p + 4] & 0xFF);
            if (ddd[p + 2] == type) list.add(Arrays.copyOfRange(ddd, p, p + 5 + len));
            p += 5 + len;
        }
        return list;
    }

    /**
     * A small first generation card image: 1 event and 1 fault per type, 100 bytes of activity,
     * 1 vehicle and 1 place record. Only the identification is filled in.
     */
    static byte[] tinyG1Ddd(String cardnumber, String firstname, String surname) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        record(out, 0x0002, 0, new byte[25], false);
        record(out, 0x0005, 0, new byte[8], false);
        record(out, 0x0501, 0, new byte[] {1, 0, 0, 1, 1, 0, 100, 0, 1, 1}, true);
        record(out, 0xC100, 0, new byte[194], false);
        record(out, 0xC108, 0, new byte[194], false);
        final byte[] identification = new byte[143];
        identification[0] = 13;
        put(identification, 1, cardnumber);
        identification[61] = 0x70; // card expiry in 2029
        identification[65] = 1;
        put(identification, 66, String.format("%-35s", surname));
        identification[101] = 1;
        put(identification, 102, String.format("%-35s", firstname));
        identification[137] = 0x19;
        identification[138] = (byte) 0x85;
        identification[139] = 0x06;
        identification[140] = 0x15;
        record(out, 0x0520, 0, identification, true);
        record(out, 0x050E, 0, new byte[4], true);
        record(out, 0x0521, 0, new byte[53], true);
        record(out, 0x0502, 0, new byte[144], true);
        record(out, 0x0503, 0, new byte[48], true);
        record(out, 0x0504, 0, new byte[104], true);
        record(out, 0x0505, 0, new byte[33], true);
        record(out, 0x0506, 0, new byte[11], true);
        record(out, 0x0507, 0, new byte[19], true);
        record(out, 0x0508, 0, new byte[46], true);
        record(out, 0x0522, 0, new byte[280], true);
        return out.toByteArray();
    }

    private static void put(byte[] to, int at, String text) {
        final byte[] b = text.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(b, 0, to, at, b.length);
    }

    private static void record(ByteArrayOutputStream out, int ef, int type, byte[] data, boolean signed) {
        out.write(ef >> 8);
        out.write(ef);
        out.write(type);
        out.write(data.length >> 8);
        out.write(data.length);
        out.write(data, 0, data.length);
        if (signed) record(out, ef, type + 1, new byte[128], false);
    }
}
