/*
 * Groups the parts of a login result: a Userinfo, an Accountinfo, a Doctorinfo and an
 * AllDoctorOrUserInfo, each exposed through a getter and setter. Any part not passed in stays
 * null, so callers should check before use.
 */
package com.solvelia.tyjy.pubdoc.entity;

public class LoginReponseEntity {
	private Userinfo userinfo;
	private Accountinfo accountinfo;
	private Doctorinfo doctorinfo;
	
	
	private AllDoctorOrUserInfo allDoctorOrUserInfo;
	
	
	
	
	
	/**
	 * Every part starts null until its setter runs.
	 */
	public LoginReponseEntity() {
		super();
	}


	/**
	 * Leaves allDoctorOrUserInfo null; use the four-argument constructor or setAllDoctorOrUserInfo
	 * to fill it.
	 */
	public LoginReponseEntity(Userinfo userinfo, Accountinfo accountinfo, Doctorinfo doctorinfo) {
		this.userinfo = userinfo;
		this.accountinfo = accountinfo;
		this.doctorinfo = doctorinfo;
	}
	
	

	public LoginReponseEntity(Userinfo userinfo, Accountinfo accountinfo, Doctorinfo doctorinfo,
			AllDoctorOrUserInfo allDoctorOrUserInfo) {
		this.userinfo = userinfo;
		this.accountinfo = accountinfo;
		this.doctorinfo = doctorinfo;
		this.allDoctorOrUserInfo = allDoctorOrUserInfo;
	}


	public Doctorinfo getDoctorinfo() {
		return doctorinfo;
	}

	public void setDoctorinfo(Doctorinfo doctorinfo) {
		this.doctorinfo = doctorinfo;
	}

	public Userinfo getUserinfo() {
		return userinfo;
	}
	public void setUserinfo(Userinfo userinfo) {
		this.userinfo = userinfo;
	}
	public Accountinfo getAccountinfo() {
		return accountinfo;
	}
	public void setAccountinfo(Accountinfo accountinfo) {
		this.accountinfo = accountinfo;
	}


	public AllDoctorOrUserInfo getAllDoctorOrUserInfo() {
		return allDoctorOrUserInfo;
	}


	public void setAllDoctorOrUserInfo(AllDoctorOrUserInfo allDoctorOrUserInfo) {
		this.allDoctorOrUserInfo = allDoctorOrUserInfo;
	}
	
	
}
