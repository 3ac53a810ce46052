package eu.selvebex.drivercardreader_common;

public abstract class GLOBALVALUES {

	public static Boolean ShowRate = false;
	public static boolean Processing;
	public static boolean timediff = false;
	
	public static int MAXDDDSIZE = 200000; // 200KB

	public enum nDays {
		nDay7, nDay28, nDay56, nYear
	}

	// kind of asset ActivityHtmlWithTranslate shows (EXTRA_ASSETTYPE); NONE shows nothing
	public enum AssetType {
		NONE, HTML
	}
}
