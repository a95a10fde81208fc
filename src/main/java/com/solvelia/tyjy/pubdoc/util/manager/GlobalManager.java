/*
 * Process-wide lazy singleton holding shared state: three slots of entity lists, the logged-in
 * account, a new-version flag and a person-info record. Every static accessor calls getInstance
 * first, so the instance is created on demand and comes back empty after destory. The account is
 * cached in memory and also stored as JSON through ShareManager. getAccount serves the cached copy
 * first and otherwise parses the stored string, caching the result.
 */
package com.solvelia.tyjy.pubdoc.util.manager;

import android.content.Context;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.solvelia.tyjy.pubdoc.entity.LoginReponseEntity;
import com.solvelia.tyjy.pubdoc.util.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局数据管理类
 * 
 */
public class GlobalManager {
	private static GlobalManager mInstance;
	/**
	 * The constructor fills exactly three slots, so getABEntity and setABEntity accept indexes 0
	 * to 2; any other index throws IndexOutOfBoundsException.
	 */
	private List<List<? extends BaseEntity>> mABEntitys = new ArrayList<List<? extends BaseEntity>>();
	private LoginReponseEntity mLoginReponseEntity;
	private boolean mNewVersion;// 是否有最新版本
	private LoginReponseEntity mPersonInfo;
	
	private GlobalManager() {
		List<? extends BaseEntity> list  = new ArrayList<>();
		this.mABEntitys.add(list);
		List<? extends BaseEntity> list1  = new ArrayList<>();
		this.mABEntitys.add(list1);
		List<? extends BaseEntity> list2  = new ArrayList<>();
		this.mABEntitys.add(list2);
	}

	public static List<? extends BaseEntity> getABEntity(int index) {
		// Called only to create mInstance if needed; the return value is ignored.
		getInstance();
		return mInstance.mABEntitys.get(index);
	}

	public static void setABEntity(int index, List<? extends BaseEntity> abEntity) {
		getInstance();
		mInstance.mABEntitys.set(index, abEntity);
	}

	public static synchronized GlobalManager getInstance() {
		if (mInstance == null) {
			mInstance = new GlobalManager();
		}
		return mInstance;
	}

	public static synchronized void destory() {
		mInstance = null;
	}

	public static void setAccount(Context context, LoginReponseEntity account) {
		// With a null context nothing changes: neither the cached account nor the stored JSON is
		// updated.
		if (null == context) {
			return;
		}
		getInstance();
		try {
			// The cache is set before serializing, so if toJSONString throws, the account is
			// cached but not stored.
			mInstance.mLoginReponseEntity = account;
			ShareManager
					.setAccount(context, JSONObject.toJSONString(account));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static LoginReponseEntity getAccount(Context context) {
		LoginReponseEntity accountEntity = null;
		if (null == context) {
			return null;
		} else {
			getInstance();
		}
		if (mInstance.mLoginReponseEntity != null) {
			accountEntity = mInstance.mLoginReponseEntity;
		} else {
			try {
				accountEntity = new LoginReponseEntity();
				String accountString = ShareManager.getAccount(context);
				// An empty stored string means no saved account: null is returned and the cache
				// stays empty, so the next call reads storage again.
				if (com.solvelia.tyjy.pubdoc.util.StringUtil.isEmpty(accountString)) {
					return null;
				}
				accountEntity = JSONObject.parseObject(accountString,
						LoginReponseEntity.class);
				mInstance.mLoginReponseEntity = accountEntity;
			} catch (JSONException e) {
				e.printStackTrace();
				// JSON that cannot be parsed yields null instead of an exception.
				accountEntity = null;
			}
		}
		return accountEntity;
	}
	
	
	public static boolean isNewVersion() {
		getInstance();
		return mInstance.mNewVersion;
	}

	public static void setNewVersion(boolean isNewVersion) {
		getInstance();
		mInstance.mNewVersion = isNewVersion;
	}

	/**
	 * Person info is held only in memory and is lost on destory.
	 */
	public static void setPersonInfo(LoginReponseEntity personInfo) {
		getInstance();
		mInstance.mPersonInfo = personInfo;
	}

	public static LoginReponseEntity getPersonInfo() {
		getInstance();
		return mInstance.mPersonInfo;
	}

}
