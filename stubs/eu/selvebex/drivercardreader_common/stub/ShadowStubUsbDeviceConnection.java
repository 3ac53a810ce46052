/*
 * STAND-IN part (tests only): Robolectric's UsbDeviceConnection shadow writes every bulk transfer
 * into one pipe, whatever its direction. Here a bulk out goes to StubCardReader and a bulk in
 * takes its reply. The interrupt endpoint stays with Robolectric's UsbRequest shadow
 * (writeIncomingData). After close, requestWait gives null, as the platform does, so the waiting
 * thread ends.
 */
package eu.selvebex.drivercardreader_common.stub;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

@Implements(UsbDeviceConnection.class)
public class ShadowStubUsbDeviceConnection extends ShadowUsbDeviceConnection {

	volatile StubCardReader reader;
	private volatile boolean closed = false;

	@Implementation
	@Override
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		return bulkTransfer(endpoint, buffer, 0, length, timeout);
	}

	@Implementation
	@Override
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
		if (closed || reader == null) {
			return -1;
		}
		if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
			return reader.fromHost(buffer, offset, length);
		}
		return reader.toHost(buffer, offset, length);
	}

	@Implementation
	@Override
	protected UsbRequest requestWait() {
		final UsbRequest request = super.requestWait();
		return closed ? null : request;
	}

	@Implementation
	protected void close() {
		if (!closed) {
			closed = true;
			// wakes a request that waits for interrupt data; requestWait then gives null
			try {
				writeIncomingData(new byte[] {0x00, 0x00});
			} catch (IllegalStateException norequest) {
			}
		}
	}
}
