/*
 * Keeps shared state for the program in static fields and in one lazily created instance, VALUES.
 * Each static getter and setter first calls CreateInstance when VALUES is null, so callers need no
 * setup step, and then reads or writes the matching instance field. Those four fields start null,
 * so a getter returns null until its setter has run.
 */
package eu.selvebex.drivercardreader_common;

import eu.selvebex.drivercardreader_common.userreport.DddConverter;
import eu.selvebex.drivercardreader_common.userreport.DddReporter;
import eu.selvebex.drivercardreader_common.userreport.InfoDriverEvent;

public class GLOBALOBJECTS {

/**
 * VALUES is public, so other code can replace it or set it to null; the next getter or setter then
 * builds a fresh instance with all four fields null.
 */
public static GLOBALOBJECTS VALUES;
	
	public static String XML;
	public static int errorcode;
	public static String errormessage = "";
	
	public Database.InfoDDD infoddd = null;
	public DddConverter dddConverter = null;
	public DddReporter dddReporter = null;
	public InfoDriverEvent lastinfodriverevent = null;
	
	/**
	 * Assigns only when VALUES is null, so repeated calls keep the existing instance and its
	 * fields.
	 */
	public static void CreateInstance() {
		if(VALUES == null) {
			VALUES = new GLOBALOBJECTS();
		}
	}
	
	public static DddConverter get_dddConverter() {
		if(VALUES == null) {
			CreateInstance();
		}
		return VALUES.dddConverter;
	}
	public static DddReporter get_dddReporter() {
		if(VALUES == null) {
			CreateInstance();
		}
		return VALUES.dddReporter;
	}
	public static Database.InfoDDD get_infoddd() {
		if(VALUES == null) {
			CreateInstance();
		}
		return VALUES.infoddd;
	}
	
	public static InfoDriverEvent get_lastinfodriverevent() {
		if(VALUES == null) {
			CreateInstance();
		}
		return VALUES.lastinfodriverevent;
	}
	
	public static void set_dddConverter(DddConverter m) {
		if(VALUES == null) {
			CreateInstance();
		}
		VALUES.dddConverter = m;
	}
	
	public static void set_dddReporter(DddReporter m) {
		if(VALUES == null) {
			CreateInstance();
		}
		VALUES.dddReporter = m;
	}
	
	public static void set_infoddd(Database.InfoDDD m) {
		if(VALUES == null) {
			CreateInstance();
		}
		VALUES.infoddd = m;
	}
	
	public static void set_lastinfodriverevent(InfoDriverEvent m) {
		if(VALUES == null) {
			CreateInstance();
		}
		VALUES.lastinfodriverevent = m;
	}
}
