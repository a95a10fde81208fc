package com.solvelia.tyjy.pubdoc.util;

import android.content.Context;

import com.solvelia.tyjy.pubdoc.entity.LoginReponseEntity;

public class RongYunUtil {

	/**
	 * The logged-in account as stored at login. Read through BaseActivity (from the current
	 * activity), so the context is not used.
	 */
	public static LoginReponseEntity getCurrentLoginReponseEntity(Context context) {
		return BaseActivity.getCurrentLoginReponseEntity();
	}
}
