/*
 * Plain mutable holder of one reading with no logic. The ints sbp, dbp and pulse read 0 until
 * their setters run, recorddate and note read null, and nothing checks the range of any value.
 */
package com.solvelia.tyjy.pubdoc.entity;

import java.util.Date;

public class BloodPressureEntity {

	private int sbp;
	private int dbp;
	private int pulse;
	private Date recorddate;
	private String note;

	public int getSbp() {
		return sbp;
	}

	public void setSbp(int sbp) {
		this.sbp = sbp;
	}

	public int getDbp() {
		return dbp;
	}

	public void setDbp(int dbp) {
		this.dbp = dbp;
	}

	public int getPulse() {
		return pulse;
	}

	public void setPulse(int pulse) {
		this.pulse = pulse;
	}

	public Date getRecorddate() {
		return recorddate;
	}

	public void setRecorddate(Date recorddate) {
		this.recorddate = recorddate;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
