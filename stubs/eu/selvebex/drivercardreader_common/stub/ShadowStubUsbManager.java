/*
 * STAND-IN part (tests only): Robolectric's UsbManager shadow, plus what it lacks for
 * StubCardReader. requestPermission answers at once by sending the PendingIntent, as the system
 * does once the user has answered (the answer is the permission given with
 * addOrUpdateUsbDevice), and openDevice ties the new connection to the stand-in reader.
 */
package eu.selvebex.drivercardreader_common.stub;

import android.app.PendingIntent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

@Implements(UsbManager.class)
public class ShadowStubUsbManager extends ShadowUsbManager {

	@Implementation
	protected void requestPermission(UsbDevice device, PendingIntent pi) {
		try {
			pi.send();
		} catch (PendingIntent.CanceledException ignored) {
		}
	}

	@Implementation
	@Override
	protected UsbDeviceConnection openDevice(UsbDevice device) {
		final UsbDeviceConnection connection = super.openDevice(device);
		final StubCardReader reader = StubCardReader.find(device);
		if (reader != null) {
			((ShadowStubUsbDeviceConnection) org.robolectric.shadow.api.Shadow.extract(connection)).reader = reader;
			reader.opened(connection);
		}
		return connection;
	}
}
