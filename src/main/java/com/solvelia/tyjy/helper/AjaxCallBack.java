package com.solvelia.tyjy.helper;

/**
 * Answer of FastHttp.ajax/ajaxGet, called on the main thread. sta is null when the request failed.
 */
public interface AjaxCallBack {

	void callBack(AjaxStatus sta);
}
