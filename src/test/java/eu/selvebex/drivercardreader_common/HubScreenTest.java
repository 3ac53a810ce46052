package eu.selvebex.drivercardreader_common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.util.TimeZone;
import java.util.function.Supplier;

/**
 * What the report screen tests share: the sample card in the archive, and the what-to-do hub that opens a report
 * screen for it.
 */
public abstract class HubScreenTest
{
	static final String NAME = "C_20210902_1015_D_SAMPLE_X000000000000000.DDD";

	long rowid;
	ActivityArchive archive;
	TimeZone timezone;

	@Before
	public void setUp() throws Exception
	{
		timezone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		Database.sqlite = null;
		Database.createStaticInstance(RuntimeEnvironment.getApplication());
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open("-ddd-file-/" + NAME);
		byte[] ddd = in.readAllBytes();
		in.close();
		rowid = Database.sqlite.addDDD(NAME, ddd, "X000000000000000", "DRIVER", "SAMPLE", "1980-01-01", "2024-01-14", 1, "", "2021-09-02 10:15:00");
		archive = Robolectric.buildActivity(ActivityArchive.class).setup().get();
	}

	@After
	public void tearDown()
	{
		TimeZone.setDefault(timezone);
	}

	/** Runs the main looper until get gives something (the screens work in threads that post back). */
	static <T> T waitFor(Supplier<T> get) throws InterruptedException
	{
		for (int i = 0; i < 1200; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			T t = get.get();
			if (t != null) return t;
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}

	/** Clicks the report of the hub and starts the screen it asks for. */
	<T extends Activity> ActivityController<T> open(int containerId, Class<T> screen) throws InterruptedException
	{
		SelvebexDialogToDo.Show(archive, null, rowid, true, true);
		SelvebexDialogToDo.dialog_todo.findViewById(containerId).performClick();
		Intent intent = waitFor(() -> shadowOf(archive).getNextStartedActivity());
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}
}
