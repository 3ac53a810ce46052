package eu.selvebex.drivercardreader_common;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.util.Log;

import java.util.Arrays;

/**
 * In this class should be all protocol methods to communicate with the card or driver card.
 *
 */
public class COMM {
	
	public static boolean DEBUGCOMM = false;
	public static Boolean IGNOREDEBUGCOMM = false;
	
	public final UsbDeviceConnection usbdeviceconnection;
	public final UsbEndpoint endpoint_out;
	public final UsbEndpoint endpoint_in;
	
	public final byte[] buffer;
	
	public COMM(UsbDeviceConnection usbdeviceconnection, UsbEndpoint endpoint_out, UsbEndpoint endpoint_in) {
		this.usbdeviceconnection = usbdeviceconnection;
		this.endpoint_out = endpoint_out;
		this.endpoint_in = endpoint_in;
		buffer = new byte[300];		
	}
	
	public static void DEBUGCOMM(boolean debug) {
		if(debug != COMM.DEBUGCOMM) 
		{
		    COMM.DEBUGCOMM = debug;
		    Log.w("CardReader", "DEBUG=" + COMM.DEBUGCOMM);
		    MyLog.Write("CardReader: DEBUG="+COMM.DEBUGCOMM);
		}
	}
	
	/**
	 * Methods to read and write from / to the device.
	 * @param input command that is sent to the device
	 * @param output receives the complete reply of the device
	 * @return true if the device processed the command without error
	 */
	public boolean IO(byte[] input, Holder output) {
		if (DEBUGCOMM || IGNOREDEBUGCOMM)
		{
		    Log.w("CardReader", ">>> " + Convert.ToHexString(input));
		}
		if (DEBUGCOMM || IGNOREDEBUGCOMM)
		{
		   MyLog.Write("CardReader: >>> " + Convert.ToHexString(input));
		}
		
		// Send the command to the device.		
		int bytessend = usbdeviceconnection.bulkTransfer(endpoint_out, input, input.length, 1000);
		if (bytessend != input.length)
		{
			return false;
		}

		int expectedsize = 0;
		int totalbytesread = 0;
		int bytesread = 0;
		
		byte[] result = new byte[1024];

		// Holders
		Holder MessageType = new Holder();
		Holder IccStatus = new Holder();
		Holder CommandStatus = new Holder();
		Holder DataLength = new Holder();
		Holder chainParameter = new Holder();
		
		// Now repeatly read until we know we have all data from the device.
		do {
			// Read the first part of the reply from the device.			
			bytesread = usbdeviceconnection.bulkTransfer(endpoint_in, buffer, buffer.length, 5000);
			if (bytesread < 0) {
				return false;		
			}
		
		    if (DEBUGCOMM || IGNOREDEBUGCOMM)
		    {
		        Log.w("CardReader", "<<< " + Convert.ToHexString(buffer, 0, bytesread));
		    }
		    if (DEBUGCOMM || IGNOREDEBUGCOMM)
		    {
		       MyLog.Write("CardReader: <<< " + Convert.ToHexString(buffer, 0, bytesread));
		    }

		    if (totalbytesread == 0) {
				if (CCID.Info(buffer, bytesread, MessageType, IccStatus, CommandStatus, chainParameter, DataLength) == false) {
					return false;
				}
				
				// Plus 10 for the Header
				expectedsize = DataLength.GetInt() + 10;
				
				// Check if we have to wait for the command to finish.
				if (CommandStatus.GetCommandStatus() == CCID.COMMANDSTATUS.TIME_EXTENSION_REQUESTED) {
					continue;
				}
				
				// Check if the command was succesfull executed by the device.
				if(CommandStatus.GetCommandStatus() == CCID.COMMANDSTATUS.FAILED) {
					break;
				}
			}
						
			// Copy the read result bytes to our expected data block byte array.
			if (bytesread > result.length - totalbytesread) {
				return false;
			}
			System.arraycopy(buffer, 0, result, totalbytesread, bytesread);
			totalbytesread += bytesread;
		} while(totalbytesread != expectedsize);
		
		// Check if the command was succesfull executed by the device.
		if(CommandStatus.GetCommandStatus() != CCID.COMMANDSTATUS.PROCESSED_WITHOUT_ERROR) {
			return false;
		}

		// Copy the total bytes that we excatly read.
		byte[] resultbytes = Arrays.copyOfRange(result, 0, totalbytesread);
		
		// Result in the holder.
		output.Put(resultbytes);
		return true;
	}


}
