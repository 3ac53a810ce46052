/*
 * Reads the bundled sample card file from the app assets and compares it byte for byte with
 * SampleDddWriter.build, so any change to the writer needs the asset written again through its
 * main.
 */
package eu.selvebex.drivercardreader_common.userreport;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;

import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SampleDddTest
{
	/**
	 * Path inside the assets; DddConverterTest opens the same file through this constant.
	 */
	static final String ASSET = "-ddd-file-/C_20210902_1015_D_SAMPLE_X000000000000000.DDD";

	/**
	 * The sample card file that ActivityArchive imports is what SampleDddWriter writes.
	 */
	@Test
	public void sampleAssetIsTheWrittenCardFile() throws IOException
	{
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open(ASSET);
		byte[] asset = in.readAllBytes();
		in.close();
		assertArrayEquals(SampleDddWriter.build(), asset);
	}
}
