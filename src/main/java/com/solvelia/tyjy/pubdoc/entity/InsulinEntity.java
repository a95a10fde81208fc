/*
 * Plain bean with no behaviour. name and note are Strings, dose is a float, and mark and hour are
 * ints; the numbers read 0 and the Strings null until their setters run, and no range of hour or
 * mark is checked.
 */
package com.solvelia.tyjy.pubdoc.entity;

public class InsulinEntity {

	private String name;
	private float dose;
	private int mark;
	private int hour;
	private String note;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getDose() {
		return dose;
	}

	public void setDose(float dose) {
		this.dose = dose;
	}

	public int getMark() {
		return mark;
	}

	public void setMark(int mark) {
		this.mark = mark;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
