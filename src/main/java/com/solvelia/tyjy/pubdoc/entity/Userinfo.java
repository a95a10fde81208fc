/*
 * Carries every profile field in one mutable type, whichever kind of user it describes. Each
 * accessor stores and returns its value unchanged, with no checks. Primitive fields read 0 until
 * set and String fields read null, so a partly filled profile cannot be told apart from one with
 * real zero values.
 */
package com.solvelia.tyjy.pubdoc.entity;

/**
 * A doctor or patient profile, also the login user.
 */
public class Userinfo {

	/**
	 * A primitive long, so a profile whose uid was never set reads 0 rather than null.
	 */
	private long uid;
	/**
	 * Held as a plain int. This class gives its values no meaning, so the code that compares them
	 * has to know the numbers.
	 */
	private int type;
	private String nickname;
	private String picture;
	/**
	 * An int here, while PoliceExceptioninfo keeps sex as a String, so a value moved between the
	 * two must be converted.
	 */
	private int sex;
	/**
	 * Text, not a number, so nothing here can compare or count with it without parsing it first.
	 */
	private String age;
	private String mobile;
	private String hospital;
	private String title;
	private String speciality;
	private String introduction;
	private String audio;
	private String selectedaudio;
	private String token;
	/**
	 * autoupdate and push are settings kept as Strings, so their on or off meaning is decided by
	 * the code that writes and checks them.
	 */
	private String autoupdate;
	private String push;
	/**
	 * height and weight are Strings, so each has to be parsed before any calculation, and text
	 * that is not a number only fails at that point.
	 */
	private String height;
	private String weight;
	private String diabetestype;
	/**
	 * The only int among the disease fields, so it reads 0 until set.
	 */
	private int diabetesduration;
	private String otherdisease;
	/**
	 * medications, insulins and complications are each a single String. The list screens show
	 * MedicationEntity rows instead, and nothing in this class splits this text into entries.
	 */
	private String medications;
	private String insulins;
	private String complications;
	/**
	 * Free text with no length limit.
	 */
	private String note;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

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

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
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

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSpeciality() {
		return speciality;
	}

	public void setSpeciality(String speciality) {
		this.speciality = speciality;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getSelectedaudio() {
		return selectedaudio;
	}

	public void setSelectedaudio(String selectedaudio) {
		this.selectedaudio = selectedaudio;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getAutoupdate() {
		return autoupdate;
	}

	public void setAutoupdate(String autoupdate) {
		this.autoupdate = autoupdate;
	}

	public String getPush() {
		return push;
	}

	public void setPush(String push) {
		this.push = push;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getDiabetestype() {
		return diabetestype;
	}

	public void setDiabetestype(String diabetestype) {
		this.diabetestype = diabetestype;
	}

	public int getDiabetesduration() {
		return diabetesduration;
	}

	public void setDiabetesduration(int diabetesduration) {
		this.diabetesduration = diabetesduration;
	}

	public String getOtherdisease() {
		return otherdisease;
	}

	public void setOtherdisease(String otherdisease) {
		this.otherdisease = otherdisease;
	}

	public String getMedications() {
		return medications;
	}

	public void setMedications(String medications) {
		this.medications = medications;
	}

	public String getInsulins() {
		return insulins;
	}

	public void setInsulins(String insulins) {
		this.insulins = insulins;
	}

	public String getComplications() {
		return complications;
	}

	public void setComplications(String complications) {
		this.complications = complications;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
