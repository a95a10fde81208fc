/*
 * Pairs the Userinfo and Accountinfo from a registration result in one object; the no-arg
 * constructor leaves both null until the setters run.
 */
package com.solvelia.tyjy.pubdoc.entity;

public class RegisterReponseEntity {
	private Userinfo userinfo;
	private Accountinfo accountinfo;
	
	
	
	public RegisterReponseEntity() {
		super();
	}
	public RegisterReponseEntity(Userinfo userinfo, Accountinfo accountinfo) {
		super();
		this.userinfo = userinfo;
		this.accountinfo = accountinfo;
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

	
	
	

	
}
