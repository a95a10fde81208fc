package com.solvelia.tyjy.pubdoc.util.pulllistview;

/**
 * @Description 可下拉或者加载更多的view
 */
public interface Pullable {
	/**
	 * 判断是否可以下拉，如果不需要下拉功能可以直接return false
	 * 
	 * @return true如果可以下拉否则返回false
	 */
	boolean canPullDown();

	/**
	 * 判断是否可以加载更多，如果不需要加载更多可直接return false
	 * 
	 * @return true如果可以加载否则返回false
	 */
	boolean canPullUp();
}
