/*
 * Shows two tabs of articles fetched by post type, "2" for the first tab and "3" for the second.
 * initView binds the views and clicks the first tab, so type "2" is requested at startup. One
 * shared click listener handles the back button and both tabs: it moves the indicator line, swaps
 * which list is visible and fetches a tab's articles only on its first selection. selectPostByType
 * sends the type and, on response, fills the given list with an adapter built from the
 * "recommendPosts" and "posts" arrays.
 */
package com.solvelia.tyjy.pubdoc.ui.baike;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.solvelia.tyjy.helper.AjaxCallBack;
import com.solvelia.tyjy.helper.AjaxStatus;
import com.solvelia.tyjy.helper.FastHttp;
import com.solvelia.tyjy.helper.JsonUtil;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.ui.adapter.ArticleAdapter;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SugarDietSecondActivity extends BaseActivity {
	private RelativeLayout rl_choose1; // 第一个选项RelativeLayout
	private RelativeLayout rl_choose2; // 第二个选项RelativeLayout
	private View shop_tv1_line; // 第一个选项标示View
	private View shop_tv2_line; // 第二个选项标示View
	private ListView lv_all1; // 第一个选项ListView
	private ListView lv_all2; // 第二个选项ListView
	private ImageView img_backAdd; // 返回上一页

	/**
	 * Set as soon as a request is sent, so each tab is fetched at most once per activity instance
	 * and later switches only toggle visibility.
	 */
	private boolean isFirstTabLoaded = false; // 标识第一个是否已选中
	private boolean isSecondTabLoaded = false; // 标识第二个是否已选中
	private final String mPageName = "SugarDietSecondActivity"; // umeng统计
	private ArticleAdapter articleAdapter; // 适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sugar_second_diet);
		initView();
	}

	/**
	 * 初始化控件
	 */
	@SuppressLint("NewApi")
	private void initView() {
		rl_choose1 = (RelativeLayout) findViewById(R.id.rl_choose1);
		rl_choose2 = (RelativeLayout) findViewById(R.id.rl_choose2);
		rl_choose1.setOnClickListener(fmOnClickListener);
		rl_choose2.setOnClickListener(fmOnClickListener);
		shop_tv1_line = findViewById(R.id.shop_tv1_line);
		shop_tv2_line = findViewById(R.id.shop_tv2_line);
		img_backAdd = (ImageView) findViewById(R.id.img_backAdd);
		img_backAdd.setOnClickListener(fmOnClickListener);
		lv_all1 = (ListView) findViewById(R.id.lv_all1);
		lv_all2 = (ListView) findViewById(R.id.lv_all2);
		// Simulates a tap on the first tab so its articles load at startup; it must come after the
		// lists and indicator lines are bound, because the listener uses them.
		rl_choose1.performClick();
	}

	// 按钮监听对象
	View.OnClickListener fmOnClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			// 返回
			case R.id.img_backAdd:
				SugarDietSecondActivity.this.finish();
				break;
			// 第一个按钮
			case R.id.rl_choose1:
				shop_tv1_line.setVisibility(View.VISIBLE);
				// INVISIBLE keeps the unselected indicator's space in the layout, while the hidden
				// list uses GONE and frees its space.
				shop_tv2_line.setVisibility(View.INVISIBLE);
				lv_all1.setVisibility(View.VISIBLE);
				lv_all2.setVisibility(View.GONE);
				if (!isFirstTabLoaded) {
					// The first tab requests post type "2" into lv_all1.
					selectPostByType("2", lv_all1);
					isFirstTabLoaded = true;
				}
				break;
			// 第二个按钮
			case R.id.rl_choose2:
				shop_tv2_line.setVisibility(View.VISIBLE);
				shop_tv1_line.setVisibility(View.INVISIBLE);
				lv_all1.setVisibility(View.GONE);
				lv_all2.setVisibility(View.VISIBLE);
				if (!isSecondTabLoaded) {
					// The second tab requests post type "3" into lv_all2.
					selectPostByType("3", lv_all2);
					isSecondTabLoaded = true;
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	/**
	 * 按分类查询文章
	 * 
	 * @param postType
	 *            分类(2和3)
	 * @param listView
	 *            被填充的listView
	 */
	public void selectPostByType(final String postType,
			final ListView listView) {
		// The listView argument lets one method serve both tabs: each response fills only the list
		// whose tab started the request.
		try {
			final AjaxCallBack callBack = new AjaxCallBack() {
				public void callBack(AjaxStatus sta) {
					if (sta != null) {
						JsonUtil jsonUtil = new JsonUtil();
						Object object = jsonUtil.initJson(sta
								.getContentAsString());
						if (object instanceof HashMap) {
							Map<String, Object> map = (HashMap) object;
							if (map.containsKey("data")) {
								if (map.get("data") instanceof HashMap) {
									HashMap<String, Object> hashMap = (HashMap<String, Object>) map
											.get("data");
									// Either array stays null when its key is missing or its value
									// is not a list, and it is handed to the adapter in that
									// state.
									ArrayList<HashMap<String, Object>> arrayListRecommendPosts = null;
									if (hashMap.containsKey("recommendPosts")) {
										if (hashMap.get("recommendPosts") instanceof ArrayList) {
											arrayListRecommendPosts = (ArrayList<HashMap<String, Object>>) hashMap
													.get("recommendPosts");
										}
									}
									ArrayList<HashMap<String, Object>> arrayListposts = null;
									if (hashMap.containsKey("posts")) {
										if (hashMap.get("posts") instanceof ArrayList) {
											arrayListposts = (ArrayList<HashMap<String, Object>>) hashMap
													.get("posts");
										}
									}
									// postType is also parsed for the adapter, so "2" becomes 2; a
									// non-numeric type would throw NumberFormatException here.
									articleAdapter = new ArticleAdapter(
											SugarDietSecondActivity.this,
											arrayListRecommendPosts,
											arrayListposts,
											Integer.parseInt(postType));
									// Each response replaces the list's adapter instead of merging
									// into the existing one.
									listView.setAdapter(articleAdapter);
									articleAdapter.notifyDataSetChanged();
								}
							}

						} else {
							Toast.makeText(SugarDietSecondActivity.this,
									"无数据", Toast.LENGTH_SHORT).show();
						}

					}
				}
			};
			Map<String, String> map = new HashMap<String, String>();
			// The post type is the only request parameter, so both tabs share the same endpoint
			// and differ only in this value.
			map.put("postType", postType);
			FastHttp.ajax("https://api.example/interfaces/post/selectPostByType",
					map, callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
