/*
 * STAND-IN for a USB smart-card reader of the CCID class with one slot (tests only, not part of
 * the app). Its USB device has one interface of class 0x0B with bulk out, bulk in and interrupt in.
 * It answers the PC_to_RDR messages that CCID builds (IccPowerOn, IccPowerOff, GetSlotStatus,
 * GetParameters, SetParameters, XferBlock) with the RDR_to_PC messages, passing the commands of
 * an XferBlock to its StubDriverCard. Putting a card in or pulling it out sends
 * RDR_to_PC_NotifySlotChange on the interrupt endpoint.
 * The transfers reach it through ShadowStubUsbDeviceConnection; ShadowStubUsbManager opens it and
 * answers the permission request.
 */
package eu.selvebex.drivercardreader_common.stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.IUsbSerialReader;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class StubCardReader {

	private static final Map<String, StubCardReader> ATTACHED = new HashMap<>();

	public final UsbDevice device;
	private volatile StubDriverCard card;
	private volatile boolean active = false;
	private volatile UsbDeviceConnection connection = null;
	private byte[] reply = null;
	private int replyPos = 0;
	private byte[] parameters = {0x11, 0x00, 0x00, 0x0A, 0x00};

	/** bmFindexDindex of the last SetParameters, null before one. */
	public volatile Byte readerFiDi = null;

	private StubCardReader(StubDriverCard card) {
		this.card = card;
		final UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
		final UsbEndpoint in = new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
		// RDR_to_PC_NotifySlotChange for one slot is 2 bytes
		final UsbEndpoint interrupt = new UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_INT, 2, 24);
		final UsbInterface usbinterface = new UsbInterface(0, 0, "CCID", UsbConstants.USB_CLASS_CSCID, 0, 0);
		usbinterface.setEndpoints(new Parcelable[] {out, in, interrupt});
		final UsbConfiguration configuration = new UsbConfiguration(1, "", 0x80, 50);
		configuration.setInterfaces(new Parcelable[] {usbinterface});
		device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1209, 0x0001, 0, 0, 0, "Stand-in", "CCID reader", "1.00",
				new UsbConfiguration[] {configuration}, "0001", false, false, false, false, false).build(new IUsbSerialReader.Default() {
					@Override
					public String getSerial(String packageName) {
						return "0001";
					}
				});
	}

	/**
	 * Plugs a reader (with the card in it, or none) into the phone, with the USB permission
	 * already given.
	 */
	public static StubCardReader attach(StubDriverCard card) {
		final StubCardReader reader = new StubCardReader(card);
		synchronized (ATTACHED) {
			ATTACHED.put(reader.device.getDeviceName(), reader);
		}
		final UsbManager usbmanager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
		shadowOf(usbmanager).addOrUpdateUsbDevice(reader.device, true);
		return reader;
	}

	static StubCardReader find(UsbDevice device) {
		synchronized (ATTACHED) {
			return ATTACHED.get(device.getDeviceName());
		}
	}

	public void insert(StubDriverCard card) {
		this.card = card;
		active = false;
		notifySlotChange(true);
	}

	public void pull() {
		card = null;
		active = false;
		notifySlotChange(false);
	}

	void opened(UsbDeviceConnection connection) {
		this.connection = connection;
	}

	/**
	 * Bit 0: card present, bit 1: slot changed.
	 */
	private void notifySlotChange(boolean present) {
		final UsbDeviceConnection c = connection;
		if (c != null) {
			try {
				shadowOf(c).writeIncomingData(new byte[] {0x50, (byte) (present ? 0x03 : 0x02)});
			} catch (IllegalStateException nobodylistens) {
			}
		}
	}

	/** Bulk out: one PC_to_RDR message. */
	synchronized int fromHost(byte[] buffer, int offset, int length) {
		reply = answer(Arrays.copyOfRange(buffer, offset, offset + length));
		replyPos = 0;
		return length;
	}

	/** Bulk in: the waiting reply, or a timeout (-1) when there is none. */
	synchronized int toHost(byte[] buffer, int offset, int length) {
		if (reply == null) {
			return -1;
		}
		final int n = Math.min(length, reply.length - replyPos);
		System.arraycopy(reply, replyPos, buffer, offset, n);
		replyPos += n;
		if (replyPos == reply.length) {
			reply = null;
		}
		return n;
	}

	private byte[] answer(byte[] m) {
		if (m.length < 10) {
			return message(0x81, m, status(1), 0x00, 0x00, new byte[0]);
		}
		final int length = (m[1] & 0xFF) | (m[2] & 0xFF) << 8 | (m[3] & 0xFF) << 16 | (m[4] & 0xFF) << 24;
		final byte[] data = Arrays.copyOfRange(m, 10, 10 + length);
		final StubDriverCard c = card;
		switch (m[0]) {
			case 0x62: // IccPowerOn
				if (c == null) return message(0x80, m, status(1), 0xFE, 0x00, new byte[0]);
				c.reset();
				active = true;
				return message(0x80, m, status(0), 0x00, 0x00, c.atr);
			case 0x63: // IccPowerOff
				active = false;
				return message(0x81, m, status(0), 0x00, 0x00, new byte[0]);
			case 0x65: // GetSlotStatus
				return message(0x81, m, status(0), 0x00, 0x00, new byte[0]);
			case 0x6C: // GetParameters
				return message(0x82, m, status(0), 0x00, 0x00, parameters);
			case 0x61: // SetParameters
				if (c == null) return message(0x82, m, status(1), 0xFE, 0x00, new byte[0]);
				parameters = data;
				readerFiDi = data[0];
				return message(0x82, m, status(0), 0x00, m[7], parameters);
			case 0x6F: // XferBlock
				if (c == null || !active) return message(0x80, m, status(1), 0xFE, 0x00, new byte[0]);
				return message(0x80, m, status(0), 0x00, 0x00, c.apdu(data));
			default: // command not supported
				return message(0x81, m, status(1), 0x00, 0x00, new byte[0]);
		}
	}

	/** bStatus: bmCommandStatus (0 processed, 1 failed) and bmICCStatus (0 active, 1 inactive, 2 absent). */
	private int status(int commandstatus) {
		final int icc = card == null ? 2 : (active ? 0 : 1);
		return commandstatus << 6 | icc;
	}

	/** RDR_to_PC header (type, dwLength little endian, slot, sequence, status, error, last byte) and data. */
	private static byte[] message(int type, byte[] request, int status, int error, int last, byte[] data) {
		final byte[] r = new byte[10 + data.length];
		r[0] = (byte) type;
		r[1] = (byte) data.length;
		r[2] = (byte) (data.length >> 8);
		r[3] = (byte) (data.length >> 16);
		r[4] = (byte) (data.length >> 24);
		r[5] = request.length > 5 ? request[5] : 0;
		r[6] = request.length > 6 ? request[6] : 0;
		r[7] = (byte) status;
		r[8] = (byte) error;
		r[9] = (byte) last;
		System.arraycopy(data, 0, r, 10, data.length);
		return r;
	}
}
