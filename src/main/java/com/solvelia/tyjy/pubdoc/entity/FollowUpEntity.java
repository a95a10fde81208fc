/*
 * Mutable bean whose getters return exactly what the matching setters stored, with no checks or
 * conversion. purposeTime is a long and aheadOfTime an int, so both read 0 until set.
 */
package com.solvelia.tyjy.pubdoc.entity;

public class FollowUpEntity {

	/**
	 * purpose, userNickname, note, warnDoctor and warnUser are plain Strings that stay null until
	 * set.
	 */
	private String purpose;
	private long purposeTime;
	private String userNickname;
	/**
	 * No unit is fixed here, so the code that writes this value and the code that reads it must
	 * agree on one.
	 */
	private int aheadOfTime;
	private String note;
	private String warnDoctor;
	private String warnUser;

	public String getPurpose() {
		return purpose;
	}

	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}

	public long getPurposeTime() {
		return purposeTime;
	}

	public void setPurposeTime(long purposeTime) {
		this.purposeTime = purposeTime;
	}

	public String getUserNickname() {
		return userNickname;
	}

	public void setUserNickname(String userNickname) {
		this.userNickname = userNickname;
	}

	public int getAheadOfTime() {
		return aheadOfTime;
	}

	public void setAheadOfTime(int aheadOfTime) {
		this.aheadOfTime = aheadOfTime;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getWarnDoctor() {
		return warnDoctor;
	}

	public void setWarnDoctor(String warnDoctor) {
		this.warnDoctor = warnDoctor;
	}

	public String getWarnUser() {
		return warnUser;
	}

	public void setWarnUser(String warnUser) {
		this.warnUser = warnUser;
	}
}
