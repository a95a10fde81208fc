/*
 * Base for parsed server responses. parseResult reads the top-level Code, C and Need numbers, then
 * the fields of the Header object, and finally passes the Data value as a string to parseEntity,
 * which subclasses override to fill their own fields. Keys that are missing or null leave the
 * fields unchanged, so the strings stay empty, the numbers stay 0 and ServerCurTicks keeps the
 * device time from construction.
 */
package com.solvelia.tyjy.pubdoc.util;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int mCode;
	//聊天消息未读数提示
	private int mMessageCount;
	//是否需要获取加载图片列表 1:需要 0:不需要
	private int mNeedGetLoadingImage;

	private String mAction = "";

	private String mErrReason = "";

	private String mRequestSeq = "";

	private int mPageIndex;

	private int mPageSize;

	private int mTotal;

	/**
	 * Defaults to the device clock when the object is created, and is replaced only if the Header
	 * carries ServerCurTicks.
	 */
	private long mServerCurTicks = System.currentTimeMillis();

	public int getCode() {
		return mCode;
	}

	public void setCode(int code) {
		this.mCode = code;
	}
	
	public int getMessageCount() {
		return mMessageCount;
	}

	public void setMessageCount(int mMessageCount) {
		this.mMessageCount = mMessageCount;
	}

	public int getNeedGetLoadingImage() {
		return mNeedGetLoadingImage;
	}

	public void setNeedGetLoadingImage(int mNeedGetLoadingImage) {
		this.mNeedGetLoadingImage = mNeedGetLoadingImage;
	}

	public String getAction() {
		return mAction;
	}

	public void setAction(String action) {
		this.mAction = action;
	}

	public String getErrReason() {
		return mErrReason;
	}

	public void setErrReason(String errReason) {
		this.mErrReason = errReason;
	}

	public String getRequestSeq() {
		return mRequestSeq;
	}

	public void setRequestSeq(String requestSeq) {
		this.mRequestSeq = requestSeq;
	}

	public int getPageIndex() {
		return mPageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.mPageIndex = pageIndex;
	}

	public int getPageSize() {
		return mPageSize;
	}

	public void setPageSize(int pageSize) {
		this.mPageSize = pageSize;
	}

	public int getTotal() {
		return mTotal;
	}

	public void setTotal(int total) {
		this.mTotal = total;
	}

	public long getServerCurTicks() {
		return mServerCurTicks;
	}

	public void setServerCurTicks(long serverCurTicks) {
		this.mServerCurTicks = serverCurTicks;
	}

	/**
	 * Does nothing here, so a plain BaseEntity keeps only the envelope fields and drops Data.
	 */
	public void parseEntity(String string) throws JSONException {
		// 由子类重写，解析Data字段内容
	}

	public void parseResult(String response) throws JSONException {
		// Input that is not a JSON object throws JSONException before any field changes.
		JSONObject jobject = new JSONObject(response);
		if (!jobject.isNull("Code")) {
			// getInt throws JSONException when the value is not numeric, and fields assigned
			// before that point keep their new values.
			mCode = jobject.getInt("Code");
		}
		
		if (!jobject.isNull("C")) {
			mMessageCount = jobject.getInt("C");
		}
		
		if (!jobject.isNull("Need")) {
			mNeedGetLoadingImage = jobject.getInt("Need");
		}

		// The Header must be a JSON object; for example, {"Code":0,"Header":{"Total":12}} sets
		// mCode to 0 and mTotal to 12 and leaves the rest unchanged.
		if (!jobject.isNull("Header")) {
			JSONObject jsonObject = jobject.getJSONObject("Header");
			if (!jsonObject.isNull("Action")) {
				mAction = jsonObject.getString("Action");
			}
			if (!jsonObject.isNull("ErrReason")) {
				mErrReason = jsonObject.getString("ErrReason");
			}
			if (!jsonObject.isNull("RequestSeq")) {
				mRequestSeq = jsonObject.getString("RequestSeq");
			}
			if (!jsonObject.isNull("PageIndex")) {
				mPageIndex = jsonObject.getInt("PageIndex");
			}
			if (!jsonObject.isNull("PageSize")) {
				mPageSize = jsonObject.getInt("PageSize");
			}
			if (!jsonObject.isNull("Total")) {
				mTotal = jsonObject.getInt("Total");
			}
			if (!jsonObject.isNull("ServerCurTicks")) {
				mServerCurTicks = jsonObject.getLong("ServerCurTicks");
			}
		}
		if (!jobject.isNull("Data")) {
			// getString turns a JSON object or array into its JSON text, so subclasses receive raw
			// JSON for Data whatever its shape.
			parseEntity(jobject.getString("Data"));
		}
	}
}
