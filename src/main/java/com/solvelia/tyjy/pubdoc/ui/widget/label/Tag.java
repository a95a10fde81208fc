/*
 * Serializable data holder for one label: an int id, an optional Long sid, the tag text, three
 * drawable resource ids and three flags for checked, show-delete and change-color state. It has no
 * logic; every accessor reads or writes one field. Because it is Serializable it can be passed
 * whole in an Intent extra or a Bundle.
 */
package com.solvelia.tyjy.pubdoc.ui.widget.label;

import java.io.Serializable;

public class Tag implements Serializable {
	/**
	 * A fixed serialVersionUID keeps earlier serialized copies readable after fields are added.
	 */
	private static final long serialVersionUID = 2684657309332033242L;
	private int id;//标签ID
	private int backgroundResId;//边框颜色
	private int leftDrawableResId;//标签左边图片
	private int rightDrawableResId;//标签右边图片
	/**
	 * A Long rather than a long, so a tag can exist without this value and it stays null until
	 * setSid is called.
	 */
	private Long sid;
	// 标签行业 
	private String specialtyTag;
	private boolean isChecked;
	private boolean isShowDel;//标签是否显示删除键
	private boolean isChangeColor;
	
	public boolean isChangeColor() {
		return isChangeColor;
	}

	public void setChangeColor(boolean isChangeColor) {
		this.isChangeColor = isChangeColor;
	}

	/**
	 * Leaves the ids and resource ids at 0, the flags false, and sid and the text null.
	 */
	public Tag() {
	}
	
	public Tag(int id, String specialtyTag) {
		this.id = id;
		// Sets the text through its setter, so code added to setSpecialtyTag also runs here.
		this.setSpecialtyTag(specialtyTag);
	}


	public int getBackgroundResId() {
		return backgroundResId;
	}


	public int getId() {
		return id;
	}


	public int getLeftDrawableResId() {
		return leftDrawableResId;
	}


	public int getRightDrawableResId() {
		return rightDrawableResId;
	}


	public boolean isChecked() {
		return isChecked;
	}


	public void setBackgroundResId(int backgroundResId) {
		this.backgroundResId = backgroundResId;
	}


	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}


	public void setId(int id) {
		this.id = id;
	}


	public void setLeftDrawableResId(int leftDrawableResId) {
		this.leftDrawableResId = leftDrawableResId;
	}


	public void setRightDrawableResId(int rightDrawableResId) {
		this.rightDrawableResId = rightDrawableResId;
	}

	public boolean isShowDel() {
		return isShowDel;
	}

	public void setShowDel(boolean isShowDel) {
		this.isShowDel = isShowDel;
	}

	public Long getSid() {
		return sid;
	}

	public void setSid(Long sid) {
		this.sid = sid;
	}

	public String getSpecialtyTag() {
		return specialtyTag;
	}

	public void setSpecialtyTag(String specialtyTag) {
		this.specialtyTag = specialtyTag;
	}
	
}
