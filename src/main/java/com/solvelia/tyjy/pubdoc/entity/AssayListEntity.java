/*
 * Holds one test report image entry: photo id, the record id shared by all pages of the same
 * report, date, image count, image paths, image id array, uid, note and doctor's remark. Plain
 * getters and setters with no checks; numeric fields default to 0 and the rest to null.
 */
package com.solvelia.tyjy.pubdoc.entity;

/**
 * 检测报告实体类
 * 
 */
public class AssayListEntity {
	/** 照片ID */
	private long id;
	/** 记录ID，同一个报告的多页图片lid相同*/
	private long lid;
	/**检测日期*/
	private String addDate;
	/**图片数量*/
	private int imageCount;
	private String type;
	/** 用户uid */
	private long uid;
	/**报告说明*/
	private String note;
	/**图片路径*/
	private String images;
	/**图片ID数组 **/
	private long[] iids;
	/**医生评语*/
	private String drNote;
	

	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public long[] getIids() {
		return iids;
	}

	/**
	 * Stores the caller's array itself, and getIids hands back that same array, so edits made
	 * through either side show in the entity.
	 */
	public void setIids(long[] iids) {
		this.iids = iids;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getLid() {
		return lid;
	}

	public void setLid(long lid) {
		this.lid = lid;
	}

	public int getImageCount() {
		return imageCount;
	}

	public void setImageCount(int imageCount) {
		this.imageCount = imageCount;
	}

	public String getDrNote() {
		return drNote;
	}

	public void setDrNote(String drNote) {
		this.drNote = drNote;
	}

	

}
