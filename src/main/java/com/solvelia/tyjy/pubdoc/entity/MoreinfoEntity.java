/*
 * Holds lab results as strings (HbA1c, total cholesterol, LDL, triglycerides and HDL) plus an int
 * count. Values are kept as text, so any numeric use needs parsing by the caller, and an unset
 * value is null rather than 0.
 */
package com.solvelia.tyjy.pubdoc.entity;

public class MoreinfoEntity {
	
	//糖化血红蛋白
	private String hba1c;
	//总胆固醇
	private String tc;
	//低密度脂蛋白
	private String ldlc;
	//甘油三酯
	private String tg;
	//高密度脂蛋白
	private String hdlc;
	private int count;
	
	


	public String getHba1c() {
		return hba1c;
	}




	public void setHba1c(String hba1c) {
		this.hba1c = hba1c;
	}




	public String getTc() {
		return tc;
	}




	public void setTc(String tc) {
		this.tc = tc;
	}




	public String getLdlc() {
		return ldlc;
	}




	public void setLdlc(String ldlc) {
		this.ldlc = ldlc;
	}




	public String getTg() {
		return tg;
	}




	public void setTg(String tg) {
		this.tg = tg;
	}




	public String getHdlc() {
		return hdlc;
	}




	public void setHdlc(String hdlc) {
		this.hdlc = hdlc;
	}




	public int getCount() {
		return count;
	}




	public void setCount(int count) {
		this.count = count;
	}




	public MoreinfoEntity() {
		super();
	}

	
	
	
	
	

}
