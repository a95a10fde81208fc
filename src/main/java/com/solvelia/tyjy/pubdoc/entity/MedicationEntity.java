package com.solvelia.tyjy.pubdoc.entity;

/**
 * One entry of a patient's medication, insulin or complication list.
 */
public class MedicationEntity {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
