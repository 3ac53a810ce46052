/*
 * Carries a single value out of a method as an out-parameter. Each Put overload stores its
 * argument, boxed if primitive, in the one value field and replaces any earlier value. Each typed
 * getter casts that field back.
 */
package eu.selvebex.drivercardreader_common;

import java.util.Calendar;

public class Holder<T> {

	public Object value = null;

	/**
	 * Reading a holder that was never filled, as in GetByte on null, throws NullPointerException
	 * on unboxing. A holder filled with another type, as in Put(int) then GetByte, throws
	 * ClassCastException, because an Integer is not a Byte.
	 */
	public byte GetByte() {
		return (Byte) this.value;
	}

	public byte[] GetByteArray() {
		return (byte[]) this.value;
	}

	public CCID.COMMANDSTATUS GetCommandStatus() {
		return (CCID.COMMANDSTATUS) this.value;
	}

	public CCID.ICCSSTATUS GetIccStatus() {
		return (CCID.ICCSSTATUS) this.value;
	}

	public int GetInt() {
		return (Integer) this.value;
	}

	public long GetLong() {
		return (Long) this.value;
	}

	public String GetString() {
		return (String) this.value;
	}

	public void Put(byte Value) {
		this.value = Value;
	}

	public void Put(int Value) {
		this.value = Value;
	}

	public void Put(long Value) {
		this.value = Value;
	}

	/**
	 * CLOCKSTATUS, ERROR and PROTOCOL values have no typed getter here, so callers read them
	 * through the public value field.
	 */
	public void Put(CCID.CLOCKSTATUS Value) {
		this.value = Value;
	}

	public void Put(CCID.COMMANDSTATUS Value) {
		this.value = Value;
	}

	public void Put(CCID.ERROR Value) {
		this.value = Value;
	}

	public void Put(CCID.ICCSSTATUS Value) {
		this.value = Value;
	}

	public void Put(CCID.PROTOCOL Value) {
		this.value = Value;
	}

	public void Put(String Value) {
		this.value = Value;
	}

	public void Put(Calendar Value) {
		this.value = Value;
	}

	public void Put(byte[] Value) {
		this.value = Value;
	}

	public Calendar getCalendar() {
		return (Calendar) this.value;
	}

}
