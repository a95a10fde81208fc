/*
 * Holds a user entry with uid, nickname, picture, the time of the last abnormal reading, diabetes
 * type text and a done flag.
 */
package com.solvelia.tyjy.pubdoc.entity;

public class PoliceUserinfo {
	/**用户UID	*/
	private Long uid;
	
	/**
	 * Primitive, so it starts false until setDone is called.
	 */
	private boolean done;

	private String nickname;//昵称                     
	private String picture;//真人照片   
	/**
	 * Boxed like uid, so it is null until set; unboxing a null into a long throws
	 * NullPointerException.
	 */
	private Long lastAbnormalTime;
	private String diabetes;//糖尿病类型(0)

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public Long getLastAbnormalTime() {
		return lastAbnormalTime;
	}

	public void setLastAbnormalTime(Long lastAbnormalTime) {
		this.lastAbnormalTime = lastAbnormalTime;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public boolean isDone() {
		return done;
	}

	public void setDone(boolean done) {
		this.done = done;
	}

	public String getDiabetes() {
		return diabetes;
	}

	public void setDiabetes(String diabetes) {
		this.diabetes = diabetes;
	}
	
	
	
	
}
