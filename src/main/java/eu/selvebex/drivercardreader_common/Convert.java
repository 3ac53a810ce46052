package eu.selvebex.drivercardreader_common;

public abstract class Convert	{
	
	public static byte ToByte(int i)	{
		return (byte)i;
	}
	
	/**
	 * Converts an byte to a Hex string.
	 * @param i byte value
	 * @return Hex string
	 */
	public static String ToHexString(byte i) {
		String x = String.format("%02X", i);
		return x;
	}
	
	/**
	* Converts an integer to a Hex string.
	* @param i integer value
	* @return Hex string
	*/
	public static String ToHexString(int i) {
		String x = String.format("%08X", i);
		return x;
	}
	
	public static String ToHexString(byte[] b)	{
		return ToHexString(b, 0, b.length);
	}
	
	/**
	* Converts an byte array to a Hex string.
	* @param b byte array
	* @param startIndex start index of the byte array
	* @param lenght number of bytes that should be converted to a string
	* @return Hex string representation of the byte array
	*/
	public static String ToHexString(byte[] b, int startIndex, int lenght)	{
		StringBuilder strbld = new StringBuilder();
		for(int i = 0; i < lenght; i++) {			
			strbld.append(ToHexString(b[startIndex+i])).append(" ");
		}
		String strbldfinal = strbld.toString().trim();
		return strbldfinal;
	}
	
	/**
	 * Convert a byte to an int, the integer is an unsigned byte.
	 * @param i value that should be converted to an int
	 * @return converted int value
	 */
	public static int ToInt(byte i)	{
		return i & 0xFF;
	}

	/**
	 * Convert a byte array to an integer value, with the Little Endian order method.
	 * @param b byte array
	 * @param startIndex start index
	 * @return converted int value
	 */
	public static int ToIntLSB(byte[] b, int startIndex) {
		return ToInt(b[startIndex]) | (ToInt(b[startIndex+1]) << 8) | (ToInt(b[startIndex+2]) << 16) | (ToInt(b[startIndex+3]) << 24);

	}
	
	/**
	 * Convert a byte array to an integer value, with the Big Endian order method.
	 * @param b byte array
	 * @param startIndex start index
	 * @return converted int value
	 */
	public static int ToIntMSB(byte[] b, int startIndex) {
		return ToInt(b[startIndex+3]) | (ToInt(b[startIndex+2]) << 8) | (ToInt(b[startIndex+1]) << 16) | (ToInt(b[startIndex]) << 24);
	}
	
	/**
	 * Convert a byte to an long value, the long is an unsigned byte as long.
	 * @param i value that should be converted to a long
	 * @return converted long value
	 */
	public static long ToLong(byte i)	{
		long l = i & 0xFFL;
		return l;
	}
	
	/**
	 * Convert an byte array to a String.
	 * @param b : chars
	 * @param charset : charset name
	 * @return Java String, empty if the conversion fails
	 */
	public static String ToString(byte[] b, int offset, int length, String charset)	{
		String strbldfinal = "";		
		try {
			strbldfinal = new String(b,offset,length,charset);
		} catch (Exception e) {
			
		}
		return strbldfinal;
	}
	
	/**
	 * Convert four bytes in Big Endian order to a long value.
	 * @param b byte array
	 * @param startIndex start index
	 * @return converted long value
	 */
	public static long ToUnix(byte[] b, int startIndex)	{
		long x = ToLong(b[startIndex+3]) | (ToInt(b[startIndex+2]) << 8) | (ToInt(b[startIndex+1]) << 16) | (ToLong(b[startIndex]) << 24);
		return x;
	}

}
