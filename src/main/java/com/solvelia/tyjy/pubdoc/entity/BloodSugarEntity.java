/*
 * Holds one blood glucose reading: the record time text, the value as a float, mark, id, uid and
 * note.
 */
package com.solvelia.tyjy.pubdoc.entity;

public class BloodSugarEntity {
	// 记录时间 datetime
	private String recorddate;
	// 血糖
	private float bgvalue;
	// 记录
	private int mark;
	private long id;
	private long uid;
	private String note;

	public BloodSugarEntity() {
		super();
	}

	/**
	 * Sets only mark and value; id and uid stay 0, and recorddate and note stay null.
	 */
	public BloodSugarEntity(int mark, float bgvalue) {
		this.mark = mark;
		this.bgvalue = bgvalue;
	}

	/**
	 * Fills every field except note, which stays null.
	 */
	public BloodSugarEntity(long id, long uid, String recorddate, int mark,
			float bgvalue) {
		this.id = id;
		this.uid = uid;
		this.recorddate = recorddate;
		this.mark = mark;
		this.bgvalue = bgvalue;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getRecordDate() {
		return recorddate;
	}

	public void setRecordDate(String recorddate) {
		this.recorddate = recorddate;
	}

	public int getMark() {
		return mark;
	}

	public void setMark(int mark) {
		this.mark = mark;
	}

	public float getBgvalue() {
		return bgvalue;
	}

	public void setBgvalue(float bgvalue) {
		this.bgvalue = bgvalue;
	}

	/**
	 * Prints id, recordDate, mark and bgvalue only; uid and note are left out.
	 */
	@Override
	public String toString() {
		return "BloodSugarEntity [id=" + id + ",  recordDate=" + recorddate
				+ ", mark=" + mark + ", bgvalue=" + bgvalue + "]";
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

}
