/*
 * Holds six float bounds for target glucose ranges: low and high values for fasting, before-meal
 * (Ac) and after-meal (Pc) readings. Nothing checks that a low bound is at most its high bound,
 * and a no-arg instance has all six at 0.
 */
package com.solvelia.tyjy.pubdoc.entity;

public class ControlBloodEntity {
	// 空腹血糖低
	private float lowFasting;
	// 空腹血糖高
	private float highFasting;
	// 餐前血糖低
	private float lowAc;
	// 餐前血糖高
	private float highAc;
	// 餐后血糖低
	private float lowPc;
	// 餐后血糖高
	private float highPc;

	public float getLowFasting() {
		return lowFasting;
	}

	public void setLowFasting(float lowFasting) {
		this.lowFasting = lowFasting;
	}

	public float getHighFasting() {
		return highFasting;
	}

	public void setHighFasting(float highFasting) {
		this.highFasting = highFasting;
	}

	public float getLowAc() {
		return lowAc;
	}

	public void setLowAc(float lowAc) {
		this.lowAc = lowAc;
	}

	public float getHighAc() {
		return highAc;
	}

	public void setHighAc(float highAc) {
		this.highAc = highAc;
	}

	public float getLowPc() {
		return lowPc;
	}

	public void setLowPc(float lowPc) {
		this.lowPc = lowPc;
	}

	public float getHighPc() {
		return highPc;
	}

	public void setHighPc(float highPc) {
		this.highPc = highPc;
	}

	public ControlBloodEntity() {
		super();
	}

	/**
	 * Arguments go in low-then-high pairs in the order fasting, Ac, Pc; since all six are floats,
	 * swapping two still compiles and mixes up the ranges.
	 */
	public ControlBloodEntity(float lowFasting, float highFasting,
			float lowAc, float highAc, float lowPc, float highPc) {
		this.lowFasting = lowFasting;
		this.highFasting = highFasting;
		this.lowAc = lowAc;
		this.highAc = highAc;
		this.lowPc = lowPc;
		this.highPc = highPc;
	}

	@Override
	public String toString() {
		return "MoreinfoEntity [lowFasting=" + lowFasting + ", highFasting="
				+ highFasting + ", lowAc=" + lowAc + ", highAc=" + highAc
				+ ", lowPc=" + lowPc + ", highPc=" + highPc + "]";
	}

}
