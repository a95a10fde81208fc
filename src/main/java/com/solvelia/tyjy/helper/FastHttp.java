package com.solvelia.tyjy.helper;

import com.solvelia.tyjy.pubdoc.util.HttpClientUtil;

import java.util.Map;

/**
 * Request helper of the screens that read the answer through JsonUtil. The requests go through
 * HttpClientUtil (worker thread, the tyjy.server setting, answer on the main thread); a failed
 * request gives the callback a null status.
 */
public class FastHttp {

	/** Form POST of params. */
	public static void ajax(String url, Map<String, String> params, AjaxCallBack callBack) {
		HttpClientUtil.doPost(null, url, params, toHttpCallBack(callBack));
	}

	public static void ajaxGet(String url, AjaxCallBack callBack) {
		HttpClientUtil.doGet(null, url, null, toHttpCallBack(callBack));
	}

	private static HttpClientUtil.HttpCallBack toHttpCallBack(final AjaxCallBack callBack) {
		return new HttpClientUtil.HttpCallBack() {
			@Override
			public void callBack(String result) {
				callBack.callBack(result == null ? null : new AjaxStatus(result));
			}
		};
	}
}
