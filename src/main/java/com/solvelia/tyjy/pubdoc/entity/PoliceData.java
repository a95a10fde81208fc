package com.solvelia.tyjy.pubdoc.entity;

/**
 * The abnormal-reading summary of an alert row: the meal marks and the alert type.
 */
public class PoliceData {

	private String[] marks;
	private String type;

	public String[] getMarks() {
		return marks;
	}

	public void setMarks(String[] marks) {
		this.marks = marks;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
