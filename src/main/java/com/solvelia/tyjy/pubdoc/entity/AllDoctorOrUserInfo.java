/*
 * Carries one doctor or patient entry: identity, profile fields, glucose summary and service
 * status, plus a SlideView reference for its row. DatabaseHelperDrugs writes id, nickname,
 * picture, sex, diabetesduration, bgvalue, dayCount, patient_identifications, isEffective and uid
 * to its patient table, and reads all of these back except patient_identifications. type, age,
 * hospital, title, serviceIsEffective, serviceWeek and slideView live only in memory. Each
 * constructor sets a few fields and leaves the rest at 0 or null.
 */
package com.solvelia.tyjy.pubdoc.entity;

import com.solvelia.tyjy.pubdoc.ui.widget.SlideView;

public class AllDoctorOrUserInfo {
	/**
	 * Maps to the _id primary key column of the patient table, so two entries with the same id
	 * cannot both be stored.
	 */
	private int id;
	private int type;
	private String nickname;// 姓名
	private String picture;// 头像
	private String sex;// 性别
	// 专属服务时间有效期
	private String serviceIsEffective;
	private int serviceWeek; // 已服务多少周
	
	/**
	 * Written to the doc_patient column by DatabaseHelperDrugs.insertPatients, where it marks which
	 * doctor a stored patient belongs to.
	 */
	private String patient_identifications;//扩展字段

	// /输出：达标天数 string
	private String dayCount;
	/* 基础数据 */
	// 血糖 bgvalue varchar(50) 血糖数值
	private String bgvalue;
	// 糖尿病时长 Diabetesduration int 糖尿病时长
	private int diabetesduration;
	private String age;//年龄
	private String hospital;//医院
	private String title;//职称
	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	/**
	 * Boxed, so it may be null; insertPatients stores it through String.valueOf and selectAllData
	 * parses it back with Long.parseLong.
	 */
	private  Long uid;

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	/**
	 * 是否在专属服务期内
	 */
	private String isEffective;
	
	public String getIsEffective() {
		return isEffective;
	}

	public void setIsEffective(String isEffective) {
		this.isEffective = isEffective;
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

	public String getServiceIsEffective() {
		return serviceIsEffective;
	}

	public void setServiceIsEffective(String serviceIsEffective) {
		this.serviceIsEffective = serviceIsEffective;
	}

	public String getDayCount() {
		return dayCount;
	}

	public void setDayCount(String dayCount) {
		this.dayCount = dayCount;
	}

	public String getBgvalue() {
		return bgvalue;
	}

	public void setBgvalue(String bgvalue) {
		this.bgvalue = bgvalue;
	}

	/**
	 * 滑动布局
	 */
	public SlideView slideView;

	public AllDoctorOrUserInfo() {

	}

	/**
	 * Leaves sex, the glucose fields, the service fields and uid at their defaults.
	 */
	public AllDoctorOrUserInfo(int id, int type, String nickname,
			String picture) {
		this.id = id;
		this.type = type;
		this.nickname = nickname;
		this.picture = picture;
	}

	public AllDoctorOrUserInfo(int id, String nickname) {
		this.id = id;
		this.nickname = nickname;
	}

	public AllDoctorOrUserInfo(String nickname, String picture) {
		this.nickname = nickname;
		this.picture = picture;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getDiabetesduration() {
		return diabetesduration;
	}

	public void setDiabetesduration(int diabetesduration) {
		this.diabetesduration = diabetesduration;
	}

	/**
	 * Leaves out uid, isEffective, serviceWeek, patient_identifications and slideView, so those do
	 * not show in log output.
	 */
	@Override
	public String toString() {
		return "AllDoctorOrUserInfo [id=" + id + ", type=" + type
				+ ", nickname=" + nickname + ", picture=" + picture + ", sex="
				+ sex + ", serviceIsEffective=" + serviceIsEffective
				+ ", dayCount=" + dayCount + ", bgvalue=" + bgvalue
				+ ", diabetesduration=" + diabetesduration + ", age=" + age
				+ ", hospital=" + hospital + ", title=" + title + "]";
	}

	public String getPatient_identifications() {
		return patient_identifications;
	}

	public void setPatient_identifications(String patient_identifications) {
		this.patient_identifications = patient_identifications;
	}

	public int getServiceWeek() {
		return serviceWeek;
	}

	public void setServiceWeek(int serviceWeek) {
		this.serviceWeek = serviceWeek;
	}
	

}
