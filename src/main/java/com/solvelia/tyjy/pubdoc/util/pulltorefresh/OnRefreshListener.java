/*
 * Declares one callback, onRefresh, taking no arguments and returning nothing.
 */
package com.solvelia.tyjy.pubdoc.util.pulltorefresh;

public interface OnRefreshListener 
{
	public void onRefresh();
}
