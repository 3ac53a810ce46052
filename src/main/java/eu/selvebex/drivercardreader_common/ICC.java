package eu.selvebex.drivercardreader_common;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * In this class are the commands (ISO 7816-4 APDUs) for the tachograph driver card and the ids of
 * its files (EU tachograph regulation, Annex 1B for the first and Annex 1C for the second
 * generation). CARD sends each command inside a CCID Transfer Block and splits the reply with Info.
 */
public class ICC {

	/**
	 * Files of the MF that only second generation cards have.
	 */
	public static final int FILE_DIR = 0x2F00;
	public static final int FILE_ATR_INFO = 0x2F01;
	public static final int FILE_EXTENDED_LENGTH = 0x0006;

	/**
	 * Files of the second generation application (DF Tachograph_G2, "SMRDT") that the first
	 * generation application (DF Tachograph, "TACHO") does not have.
	 */
	public static final int FILE_TACHO_Card_Sign_Certificate = 0xC101;
	public static final int FILE_TACHO_Link_Certificate = 0xC109;
	public static final int FILE_TACHO_Vehicleunits_Used = 0x0523;
	public static final int FILE_TACHO_Gnss_Places = 0x0524;

	/**
	 * This function generates a PPS request (ISO 7816-3): PPSS, PPS0 announcing PPS1, PPS1 with the
	 * Fi/Di byte, and the check byte PCK.
	 * @param protocol Protocol that should be used (T=0 or T=1).
	 * @param fi_di Clock rate conversion and baud rate adjustment factor, as TA1 of the ATR.
	 * @return The PPS request.
	 */
	public static byte[] PPS(CCID.PROTOCOL protocol, byte fi_di) {
		byte pps0 = (byte) 0x10;
		if (protocol.equals(CCID.PROTOCOL.T1)) {
			pps0 = (byte) 0x11;
		}
		byte pck = (byte) (0xFF ^ pps0 ^ fi_di);
		return new byte[] {(byte) 0xFF, pps0, fi_di, pck};
	}

	/**
	 * This function generates a SELECT of a DF by its name: the application identifier is 'FF'
	 * followed by the name, e.g. FF 54 41 43 48 4F for "TACHO". An empty name selects the MF.
	 * @param cardpathname Name of the DF, as given by CARD.CardPathName.
	 * @return The SELECT command.
	 */
	public static byte[] ChangeDirectory(String cardpathname) {
		if (cardpathname.equals("")) {
			return new byte[] {0x00, (byte) 0xA4, 0x00, 0x0C, 0x02, 0x3F, 0x00};
		}
		byte[] name = cardpathname.getBytes(StandardCharsets.US_ASCII);
		byte[] b = new byte[6 + name.length];
		b[0] = (byte) 0x00;
		b[1] = (byte) 0xA4;
		b[2] = (byte) 0x04;
		b[3] = (byte) 0x0C;
		b[4] = (byte) (name.length + 1);
		b[5] = (byte) 0xFF;
		System.arraycopy(name, 0, b, 6, name.length);
		return b;
	}

	/**
	 * This function generates a SELECT of an EF of the current DF by its file id, without reply
	 * data.
	 * @param fileid File id, e.g. 0x0520.
	 * @return The SELECT command.
	 */
	public static byte[] SelectFile(int fileid) {
		return new byte[] {0x00, (byte) 0xA4, 0x02, 0x0C, 0x02, Convert.ToByte((fileid & 0xFF00) >>> 8), Convert.ToByte(fileid & 0x00FF)};
	}

	/**
	 * This function generates a READ BINARY of the selected EF.
	 * @param offset Offset in the file (at most 0x7FFF).
	 * @param length Number of bytes to read (Le), 0 to 254.
	 * @return The READ BINARY command.
	 */
	public static byte[] ReadFile(int offset, byte length) {
		return new byte[] {0x00, (byte) 0xB0, Convert.ToByte((offset & 0x7F00) >>> 8), Convert.ToByte(offset & 0x00FF), length};
	}

	/**
	 * This function generates a PERFORM HASH OF FILE: the card keeps the hash of the selected EF
	 * for the next COMPUTE DIGITAL SIGNATURE.
	 * @param control P2 of the command.
	 * @return The PERFORM HASH OF FILE command.
	 */
	public static byte[] PerformHashOfFile(byte control) {
		return new byte[] {(byte) 0x80, 0x2A, (byte) 0x90, control};
	}

	/**
	 * The same command in the interindustry class ('00') for cards that refuse the proprietary
	 * class '80'.
	 * @param control P2 of the command.
	 * @return The PERFORM HASH OF FILE command.
	 */
	public static byte[] PerformHashOfFileEEC(byte control) {
		return new byte[] {0x00, 0x2A, (byte) 0x90, control};
	}

	/**
	 * This function generates a PSO: COMPUTE DIGITAL SIGNATURE of the hash that the card keeps.
	 * @param control Expected length of the signature (Le): 0x80 for the 1024 bit RSA key of the
	 *                TACHO application, 0x40 for the 256 bit ECC key of the SMRDT application.
	 * @return The COMPUTE DIGITAL SIGNATURE command.
	 */
	public static byte[] ComputeDigitalSignature(byte control) {
		return new byte[] {0x00, 0x2A, (byte) 0x9E, (byte) 0x9A, control};
	}

	/**
	 * This function generates an UPDATE BINARY that writes a TimeReal (seconds since 1970-01-01
	 * 00:00 UTC, 4 bytes big endian) at the start of the selected EF, as EF Card_Download holds it.
	 * @param timestamp Seconds since 1970-01-01 00:00 UTC.
	 * @return The UPDATE BINARY command.
	 */
	public static byte[] UpdateBinary(long timestamp) {
		return new byte[] {0x00, (byte) 0xD6, 0x00, 0x00, 0x04,
				Convert.ToByte((int) ((timestamp >>> 24) & 0xFF)),
				Convert.ToByte((int) ((timestamp >>> 16) & 0xFF)),
				Convert.ToByte((int) ((timestamp >>> 8) & 0xFF)),
				Convert.ToByte((int) (timestamp & 0xFF))};
	}

	/**
	 * This function splits the reply of the card into its data and the status words.
	 * @param response Reply of the card (the data of a CCID Data Block).
	 * @param data Data of the reply, without the status words.
	 * @param sw1 First status word.
	 * @param sw2 Second status word.
	 * @return If the reply holds at least the two status words.
	 */
	public static boolean Info(byte[] response, Holder data, Holder sw1, Holder sw2) {
		if (response.length >= 2) {
			data.Put(Arrays.copyOfRange(response, 0, response.length - 2));
			sw1.Put(response[response.length - 2]);
			sw2.Put(response[response.length - 1]);
			return true;
		}
		data.Put(new byte[0]);
		return false;
	}
}
