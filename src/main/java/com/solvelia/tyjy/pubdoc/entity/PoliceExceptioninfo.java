/*
 * Bean whose accessors store and return values unchanged. done is a primitive boolean, so it reads
 * false until set. sex and age are Strings here, while Userinfo keeps sex as an int, so copying
 * between the two needs a conversion.
 */
package com.solvelia.tyjy.pubdoc.entity;

/**
 * A patient with abnormal readings; diabetes holds the readings as JSON text.
 */
public class PoliceExceptioninfo {

	private String nickname;
	private String picture;
	private boolean done;
	private String sex;
	private String age;
	private String mobile;
	/**
	 * Kept as raw text. Nothing here parses it, so each reader has to parse it itself, for example
	 * with JsonUtil.initJson.
	 */
	private String diabetes;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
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

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getDiabetes() {
		return diabetes;
	}

	public void setDiabetes(String diabetes) {
		this.diabetes = diabetes;
	}
}
