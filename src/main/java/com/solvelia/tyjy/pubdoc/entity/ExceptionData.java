/*
 * Bean whose accessors store and return each value unchanged. recorddate is a primitive long,
 * while mark, status, bgvalue and note are Strings, so any number inside bgvalue must be parsed by
 * whoever reads it.
 */
package com.solvelia.tyjy.pubdoc.entity;

/**
 * One abnormal blood-sugar reading.
 */
public class ExceptionData {

	/**
	 * An unset time reads 0, not null.
	 */
	private long recorddate;
	private String mark;
	private String status;
	private String bgvalue;
	private String note;

	public long getRecorddate() {
		return recorddate;
	}

	public void setRecorddate(long recorddate) {
		this.recorddate = recorddate;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getBgvalue() {
		return bgvalue;
	}

	public void setBgvalue(String bgvalue) {
		this.bgvalue = bgvalue;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
