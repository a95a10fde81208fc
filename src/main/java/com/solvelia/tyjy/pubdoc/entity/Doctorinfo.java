/*
 * Holds a doctor's id, picture and nickname together with a select flag, as a plain bean with
 * getters and setters.
 */
package com.solvelia.tyjy.pubdoc.entity;

public class Doctorinfo {
	private long did ;
	
	private String picture;
	
	private String nickname ;
	
	/**
	 * Defaults to false; only setSelect or the four-argument constructor can make it true.
	 */
	private boolean select;

	public long getDid() {
		return did;
	}

	public void setDid(long did) {
		this.did = did;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
	
	

	
	public Doctorinfo() {
		super();
	}

	
	

	public Doctorinfo(long did, String picture, String nickname, boolean select) {
		super();
		this.did = did;
		this.picture = picture;
		this.nickname = nickname;
		this.select = select;
	}



	
	
	
}
