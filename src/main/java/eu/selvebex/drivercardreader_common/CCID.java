package eu.selvebex.drivercardreader_common;

import java.util.Arrays;

public class CCID {

	public static BYTEORDER ByteOrder = BYTEORDER.NON;
	
	public final byte slot_number;
	public static byte sequence_number = 0;
	
	public static enum BYTEORDER { NON, LSB, MSB };
	
	/**
	 * This enumeration contains information that is part of the CCID status.
	 */
	public static enum ICCSSTATUS {
		ICC_PRESENT_AND_ACTIVE,
		ICC_PRESENT_AND_INACTIVE,
		ICC_NOT_PRESENT,
		RFU
	}
		
	/**
	 * This enumeration contains information that is part of the CCID status.
	 */
	public static enum COMMANDSTATUS	{
		PROCESSED_WITHOUT_ERROR,
		FAILED,
		TIME_EXTENSION_REQUESTED,
		RFU
	}

	/**
	 * This enumeration contains information that is part of the CCID status.
	 */
	public static enum ERROR {
		CMD_ABORTED,
		ICC_MUTE,
		XFR_PARITY_ERROR,
		XFR_OVERRUN,
		HW_ERROR,
		BAD_ATR_TS,
		BAD_ATR_TCK,
		ICC_PROTOCOL_NOT_SUPPORTED,
		ICC_CLASS_NOT_SUPPORTED,
		PROCEDURE_BYTE_CONFLICT,
		DEACTIVATED_PROTOCOL,
		BUSY_WITH_AUTO_SEQUENCE,
		PIN_TIMEOUT,
		PIN_CANCELLED,
		CMD_SLOT_BUSY,
		USER_DEFINE,
		NOT_USED_FOR_USB_ICC,
		RFU
	}

	/**
	 * This enumeration contains information that is part of the CCID status.
	 */
	public static enum CLOCKSTATUS	{
		CLOCK_RUNNING,
		CLOCK_STOPPED_IN_STATE_L,
		CLOCK_STOPPED_IN_STATE_H,
		CLOCK_STOPPED_IN_UNKNOWN_STATE
	}
	
	/**
	 * Voltage that is applied to the ICC.
	 */
	public static enum VoltageSelection {
		AUTOMATIC,
		// 5.0 Volts
		V50,
		// 3.0 Volts
		V30,
		// 1.8 Volts
		V18
	}

	
	
	/**
	 * This class contains all code to send a message for the ICC Class "CCID".
	 */
	public CCID(byte slot_number) {
		this.slot_number = slot_number;
	}
	
	/**
	 * This function processes a Data Block ICC Response message.
	 * @param Buffer The reply of the device.
	 * @param Lenght Length of the buffer block.
	 * @param IccStatus Status of the ICC.
	 * @param CommandStatus Result of the command that was send.
	 * @param Error Errorcodes.
	 * @param Data Data that is contained in the reply.
	 * @return If a Data Block ICC reply message is found and correctly parsed.
	 */
	public static boolean DataBlockInfo(byte[] Buffer, int Lenght, Holder IccStatus, Holder CommandStatus, Holder Error, Holder Data) {
	    Holder MessageType = new Holder();
	    Holder bChainParameter = new Holder();
	    Holder DataLength = new Holder();

	    if ((Info(Buffer, Lenght, MessageType, IccStatus, CommandStatus, bChainParameter, DataLength) == true) && (MessageType.GetByte() == ((byte) 0x80))) {
		Data.Put(Arrays.copyOfRange(Buffer, 10, DataLength.GetInt() + 10));

		byte bError = bChainParameter.GetByte();
		if ((bError >= 0x01) && (bError <= 0x7F)) {
		    return true;
		}
		if (bError == 0x00) {// Everything is ok
		    return true;
		}
		Error.Put(ERROR.RFU);
		if (bError == ((byte) 0xFF)) {
		    Error.Put(ERROR.CMD_ABORTED);
		}
		if (bError == ((byte) 0xFE)) {
		    Error.Put(ERROR.ICC_MUTE);
		}
		if (bError == ((byte) 0xFD)) {
		    Error.Put(ERROR.XFR_PARITY_ERROR);
		}
		if (bError == ((byte) 0xFC)) {
		    Error.Put(ERROR.XFR_OVERRUN);
		}
		if (bError == ((byte) 0xFB)) {
		    Error.Put(ERROR.HW_ERROR);
		}
		if (bError == ((byte) 0xF8)) {
		    Error.Put(ERROR.BAD_ATR_TS);
		}
		if (bError == ((byte) 0xF7)) {
		    Error.Put(ERROR.BAD_ATR_TCK);
		}
		if (bError == ((byte) 0xF6)) {
		    Error.Put(ERROR.ICC_PROTOCOL_NOT_SUPPORTED);
		}
		if (bError == ((byte) 0xF5)) {
		    Error.Put(ERROR.ICC_CLASS_NOT_SUPPORTED);
		}
		if (bError == ((byte) 0xF4)) {
		    Error.Put(ERROR.PROCEDURE_BYTE_CONFLICT);
		}
		if (bError == ((byte) 0xF3)) {
		    Error.Put(ERROR.DEACTIVATED_PROTOCOL);
		}
		if (bError == ((byte) 0xF2)) {
		    Error.Put(ERROR.BUSY_WITH_AUTO_SEQUENCE);
		}
		if (bError == ((byte) 0xF0)) {
		    Error.Put(ERROR.PIN_TIMEOUT);
		}
		if (bError == ((byte) 0xEF)) {
		    Error.Put(ERROR.PIN_CANCELLED);
		}
		if (bError == ((byte) 0xE0)) {
		    Error.Put(ERROR.CMD_SLOT_BUSY);
		}
		if ((bError >= ((byte) 0x81)) && (bError <= ((byte) 0xC0))) {
		    Error.Put(ERROR.USER_DEFINE);
		}
		if (bError == ((byte) 0xFD)) {
		    Error.Put(ERROR.NOT_USED_FOR_USB_ICC);
		}

		if ((bError >= ((byte) 0xF2)) && (bError <= ((byte) 0xF8))) {
		    Error.Put(ERROR.NOT_USED_FOR_USB_ICC);
		}
		if (bError == ((byte) 0xF0)) {
		    Error.Put(ERROR.NOT_USED_FOR_USB_ICC); // reserved for the usage for PCSC Amend. 1
		}
		if ((bError >= ((byte) 0xE0)) && (bError <= ((byte) 0xEF))) {
		    Error.Put(ERROR.NOT_USED_FOR_USB_ICC);
		}

		return true;
	    }
	    Data.Put(new byte[0]);
	    return false;
	}

	/**
	 * Increase the squence number.
	 */
	public static void IncreaseSequenceNumber() {
		sequence_number = ++sequence_number;
	}
	
	/**
	 * This function processes the header of an ICC Response message. This is a generic function that can process all kind of responses.
	 * Because some of the reply messages have the same structure
	 * @param Buffer The reply of the device.
	 * @param Lenght Length of the buffer block.
	 * @param MessageType CCID status.
	 * @param IccStatus Status of the ICC.
	 * @param CommandStatus Result of the command that was send.
	 * @param chainParameter bm CCID status.
	 * @param DataLength Length of the data section in the reply.
	 * @return If an ICC reply message is found and correctly parsed.
	 */
	public static boolean Info(byte[] Buffer, int Lenght, Holder MessageType, Holder IccStatus, Holder CommandStatus, Holder chainParameter, Holder DataLength) {
		if (Lenght >= 10) {
			byte bMessageType = Buffer[0];
			MessageType.Put(bMessageType);
			if (bMessageType == ((byte) 0x81) || bMessageType == ((byte) 0x80) || bMessageType == ((byte) 0x82)) {
				// 04-00-00-00-00-00-01-01-00-00-01 , LSB MSB
	
				int LSBValue = Convert.ToIntLSB(Buffer, 1);
				int MSBValue = Convert.ToIntMSB(Buffer, 1);
				
				if (LSBValue < 0) {
					LSBValue = Integer.MAX_VALUE;
				}
				if (MSBValue < 0) {
					MSBValue = Integer.MAX_VALUE;
				}
				
				int FoundLength = Math.min(LSBValue, MSBValue);
				
				// Set the order of the bytes, only when order is not set.
				if (ByteOrder.equals(BYTEORDER.NON) && FoundLength > 0) {
					if (FoundLength == MSBValue) {
						ByteOrder = BYTEORDER.MSB;
					}
					if (FoundLength == LSBValue) {
						ByteOrder = BYTEORDER.LSB;
					}
				}
							
				DataLength.Put(FoundLength);
	
				// Status information
				byte bIccStatus = Buffer[7];
				byte status = (byte) (bIccStatus & ((byte) 0x03));
				if (status == 0) {
					IccStatus.Put(ICCSSTATUS.ICC_PRESENT_AND_ACTIVE);
				}
				if (status == 1) {
					IccStatus.Put(ICCSSTATUS.ICC_PRESENT_AND_INACTIVE);
				}
				if (status == 2) {
					IccStatus.Put(ICCSSTATUS.ICC_NOT_PRESENT);
				}
				if (status == 3) {
					IccStatus.Put(ICCSSTATUS.RFU);
				}
				status = (byte) ((bIccStatus >>> 6) & ((byte) 0x03));
	
				if (status == 0) {
					CommandStatus.Put(COMMANDSTATUS.PROCESSED_WITHOUT_ERROR);
				}
				if (status == 1) {
					CommandStatus.Put(COMMANDSTATUS.FAILED);
				}
				if (status == 2) {
					CommandStatus.Put(COMMANDSTATUS.TIME_EXTENSION_REQUESTED);
				}
				if (status == 3) {
					CommandStatus.Put(COMMANDSTATUS.RFU);
				}
	
				chainParameter.Put(Buffer[8]);
	
				return true;
			}
		}
		return false;
	}

	/**
	 * Initialize the byte order to no order.
	 */
	public static void InitByteOrder() {
		ByteOrder = BYTEORDER.NON;
	}
	
	/**
	 * This function processes a Parameters ICC Response message.
	 * @param Buffer The reply of the device.
	 * @param Lenght Length of the buffer block.
	 * @param IccStatus Status of the ICC.
	 * @param CommandStatus Result of the command that was send.
	 * @param Error Errorcodes.
	 * @param Protocol Protocol that should be used.
	 * @param Data Data that is contained in the reply.
	 * @return If a Parameters ICC reply message is found and correctly parsed.
	 */
	public static boolean ParametersInfo(byte[] Buffer, int Lenght, Holder IccStatus, Holder CommandStatus, Holder Error, Holder Protocol, Holder Data) {
	    Holder MessageType = new Holder();
	    Holder bChainParameter = new Holder();
	    Holder DataLength = new Holder();

	    if ((Info(Buffer, Lenght, MessageType, IccStatus, CommandStatus, bChainParameter, DataLength) == true) && (MessageType.GetByte() == ((byte) 0x82))) {

		Data.Put(Arrays.copyOfRange(Buffer, 10, DataLength.GetInt() + 10));

		byte bError = bChainParameter.GetByte();
		if (bError != 0) { // != No error

		    Error.Put(ERROR.RFU);
		    if (bError == ((byte) 0xFE)) {
			Error.Put(ERROR.ICC_MUTE);
		    }
		    if (bError == ((byte) 0xFB)) {
			Error.Put(ERROR.HW_ERROR);
		    }
		    if (bError == ((byte) 0xF2)) {
			Error.Put(ERROR.BUSY_WITH_AUTO_SEQUENCE); // BUSY due to the
			// reception of an
			// earlier CCID
			// command that has
			// started an
			// auto-sequence (asynchronous
			// protocol) or
			// sending of APDU
			// fragments at the same
			// time (T=1).
		    }
		    if (bError == ((byte) 0xE0)) {
			Error.Put(ERROR.CMD_SLOT_BUSY);
		    }
		}

		byte bProtocol = Buffer[9];
		Protocol.Put(PROTOCOL.RFU);
		if (bProtocol == 0) {
		    Protocol.Put(PROTOCOL.T0);
		}
		if (bProtocol == ((byte) 1)) {
		    Protocol.Put(PROTOCOL.T1);
		}
		if (bProtocol == ((byte) 0x80)) {
		    Protocol.Put(PROTOCOL.WIRE2);
		}
		if (bProtocol == ((byte) 0x81)) {
		    Protocol.Put(PROTOCOL.WIRE3);
		}
		if (bProtocol == ((byte) 0x82)) {
		    Protocol.Put(PROTOCOL.I2C);
		}

		return true;
	    }
	    Protocol.Put(PROTOCOL.RFU);
	    Data.Put(new byte[0]);
	    return false;
	}
	
	/**
	 * This function processes a Slot Status ICC Response message.
	 * @param Buffer The reply of the device.
	 * @param Lenght Length of the buffer block.
	 * @param IccStatus Status of the ICC.
	 * @param CommandStatus Result of the command that was send.
	 * @param Error Errorcodes.
	 * @param ClockStatus ICC clock status.
	 * @return If a Slot Status ICC reply message is found and correctly parsed.
	 */
	public static boolean SlotStatusInfo(byte[] Buffer, int Lenght, Holder IccStatus, Holder CommandStatus, Holder Error, Holder ClockStatus) {
	    Holder MessageType = new Holder();
	    Holder bChainParameter = new Holder();

	    if ((Info(Buffer, Lenght, MessageType, IccStatus, CommandStatus, bChainParameter, new Holder()) == true) && (MessageType.GetByte() == ((byte) 0x81))) {

		byte bError = bChainParameter.GetByte();

		Error.Put(ERROR.RFU);
		if (bError == ((byte) 0xFE)) {
		    Error.Put(ERROR.ICC_MUTE);
		}
		if (bError == ((byte) 0xFC)) {
		    Error.Put(ERROR.XFR_OVERRUN);
		}
		if (bError == ((byte) 0xFB)) {
		    Error.Put(ERROR.HW_ERROR);
		}

		if ((bError >= ((byte) 0x81)) && (bError <= ((byte) 0xC0))) {
		    Error.Put(ERROR.USER_DEFINE);
		}
		if (bError == ((byte) 0xFD)) {
		    Error.Put(ERROR.NOT_USED_FOR_USB_ICC);
		}
		if ((bError >= ((byte) 0xF2)) && (bError <= ((byte) 0xF8))) {
		    Error.Put(ERROR.NOT_USED_FOR_USB_ICC);
		}
		if (bError == ((byte) 0xF0)) {
		    Error.Put(ERROR.NOT_USED_FOR_USB_ICC); // reserved for the
		                                           // usage for PCSC
		                                           // Amend. 1
		}
		if ((bError >= ((byte) 0xE0)) && (bError <= ((byte) 0xEF))) {
		    Error.Put(ERROR.NOT_USED_FOR_USB_ICC);
		}

		byte bClockStatus = Buffer[9];
		if (bClockStatus == 0) {// Everything is ok
		    ClockStatus.Put(CLOCKSTATUS.CLOCK_RUNNING);
		}
		if (bClockStatus == 1) {
		    ClockStatus.Put(CLOCKSTATUS.CLOCK_STOPPED_IN_STATE_L);
		}
		if (bClockStatus == 2) {
		    ClockStatus.Put(CLOCKSTATUS.CLOCK_STOPPED_IN_STATE_H);
		}
		if (bClockStatus == 3) {
		    ClockStatus.Put(CLOCKSTATUS.CLOCK_STOPPED_IN_UNKNOWN_STATE);
		}

		return true;
	    }

	    return false;
	}

	/**
	 * This function generates a Get Parameters message.
	 * @return The Get Parameters message.
	 */
	public byte[] GetParameters() {
		byte[] b = new byte[] {0x6C,0x00,0x00,0x00,0x00, slot_number, sequence_number, (byte)0x00,(byte)0x00,(byte)0x00};
		IncreaseSequenceNumber();
		return b;
	}

	/**
	 * This function generates a Get Slot Status message.
	 * @return The Slot Status message.
	 */
	public byte[] GetSlotStatus() {
		byte[] b = new byte[] {0x65,0x00,0x00,0x00,0x00, slot_number, sequence_number, (byte)0x00,(byte)0x00,(byte)0x00};
		IncreaseSequenceNumber();
		return b;
	}

	/**
	 * This function generates a ICC Power Off message.
	 * @return The ICC Power Off message.
	 */
	public byte[] IccPowerOff() {
		byte[] b = new byte[] {0x63,0x00,0x00,0x00,0x00, slot_number, sequence_number, (byte)0x00,(byte)0x00,(byte)0x00};
		IncreaseSequenceNumber();
		return b;
	}
	
	/**
	 * This function generates a ICC Power On message.
	 * @return The ICC Power On message.
	 */
	public byte[] IccPowerOn(VoltageSelection voltage) {
		byte[] b = new byte[10];
		b[0] = (byte)0x62;
		b[1] = (byte)0x00;
		b[2] = (byte)0x00;
		b[3] = (byte)0x00;
		b[4] = (byte)0x00;
		b[5] = (byte) slot_number;
		b[6] = (byte) sequence_number;
		
		// Fixed order
		// 0x00 = automatic voltage selection
		// 0x01 = 5.0 Volts;
		// 0x02 = 3.0 Volts;
		// 0x03 = 1.8 Volts.
		
		if (voltage == VoltageSelection.AUTOMATIC) {
			b[7] = (byte)0x00;
		}
		if (voltage == VoltageSelection.V50) {
			b[7] = (byte)0x01;
		}
		if (voltage == VoltageSelection.V18) {
			b[7] = (byte)0x03;
		}
		if (voltage == VoltageSelection.V30) {
			b[7] = (byte)0x02;
		}
		b[8] = (byte)0x00;
		b[9] = (byte)0x00;		
		IncreaseSequenceNumber();
		return b;
	}
	
	/**
	 * This function generates a Set Parameters message.
	 * @param protocol Protocol setting in the message.
	 * @param Data Data section of the message.
	 * @return The Set Parameters message.
	 */
	public byte[] SetParameters(PROTOCOL protocol, byte[] Data) {
		byte[] b = new byte[10 + Data.length];
		b[0] = (byte)0x61;

		if (ByteOrder.equals(BYTEORDER.MSB)) {
			b[1] = Convert.ToByte((Data.length & 0xFF000000) >>> 24);
			b[2] = Convert.ToByte((Data.length & 0x00FF0000) >>> 16);
			b[3] = Convert.ToByte((Data.length & 0x0000FF00) >>> 8);
			b[4] = Convert.ToByte(Data.length & 0x000000FF);
		} else {
			b[1] = Convert.ToByte(Data.length & 0x000000FF);
			b[2] = Convert.ToByte((Data.length & 0x0000FF00) >>> 8);
			b[3] = Convert.ToByte((Data.length & 0x00FF0000) >>> 16);
			b[4] = Convert.ToByte((Data.length & 0xFF000000) >>> 24);
		}
		
		b[5] = (byte)slot_number;
		b[6] = (byte)sequence_number;		
		if (protocol.equals(PROTOCOL.T0)) {
			b[7] = (byte)0x00;
		}
		if (protocol.equals(PROTOCOL.T1)) {
			b[7] = (byte)0x01;
		}
		b[8] = (byte)0x00;
		b[9] = (byte)0x00;
		System.arraycopy(Data, 0, b, 10, Data.length);
		IncreaseSequenceNumber();
		return b;
	}

	/**
	 * This function generates a Transfer Block message.
	 * @param Data Data section of the message.
	 * @return The Transfer Block message.
	 */	
	public byte[] XferBlock(byte[] Data) {

		byte[] b = new byte[10 + Data.length];
		b[0] = (byte)0x6F;

		if (ByteOrder.equals(BYTEORDER.MSB)) {
			b[1] = Convert.ToByte((Data.length & 0xFF000000) >>> 24);
			b[2] = Convert.ToByte((Data.length & 0x00FF0000) >>> 16);
			b[3] = Convert.ToByte((Data.length & 0x0000FF00) >>> 8);
			b[4] = Convert.ToByte(Data.length & 0x000000FF);
		} else {
			b[1] = Convert.ToByte(Data.length & 0x000000FF);
			b[2] = Convert.ToByte((Data.length & 0x0000FF00) >>> 8);
			b[3] = Convert.ToByte((Data.length & 0x00FF0000) >>> 16);
			b[4] = Convert.ToByte((Data.length & 0xFF000000) >>> 24);
		}

		b[5] = (byte)slot_number;
		b[6] = (byte)sequence_number;		
		b[7] = (byte)0x00;
		b[8] = (byte)0x00;
		b[9] = (byte)0x00;
		System.arraycopy(Data, 0, b, 10, Data.length);
		IncreaseSequenceNumber();
		return b;
	}
	
	/**
	 * Supported protocols.
	 */
	public static enum PROTOCOL {
		T0,
		T1,
		WIRE2,
		WIRE3,
		I2C,
		RFU
	}

}
