/*
 * Shows the logged-in user's own articles in a list, or an empty placeholder when there are none.
 * On creation it registers a receiver for the "is_flush" action, wires the back and editor
 * buttons, and makes the first fetch. Each fetch, made at startup or on an "is_flush" broadcast,
 * posts the user's id and rebuilds the list adapter from the "posts" array in the response. The
 * receiver registered in initView is unregistered in onDestroy, so the two calls form one pair
 * tied to the activity's lifetime.
 */
package com.solvelia.tyjy.pubdoc.ui.baike;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.solvelia.tyjy.helper.AjaxCallBack;
import com.solvelia.tyjy.helper.AjaxStatus;
import com.solvelia.tyjy.helper.FastHttp;
import com.solvelia.tyjy.helper.JsonUtil;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.ui.adapter.MyArticleAdapter;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的文章页面
 */
public class MyselfArticlesActivity extends BaseActivity {
	/**
	 * Kept as a field so onDestroy can unregister the same instance that initView registered.
	 */
	private MyBroadcastReciver broadcastReciver;
	private LinearLayout ll_null;
	private ImageView img_editor;
	private ListView lv_all;
	private MyArticleAdapter adapter;
	/**
	 * The same name is passed to onPageStart and onPageEnd so the analytics calls for this screen
	 * pair up.
	 */
	private final String mPageName = "MyselfArticlesActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myself_articles);
		initView();
		View v = findViewById(R.id.img_backAdd);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyselfArticlesActivity.this.finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the page started in onResume; the two must stay balanced across each pause and
		// resume.
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	private void initView() {
		// Registering before the first fetch means an "is_flush" broadcast sent while this screen
		// is open reloads the list.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("is_flush");
		broadcastReciver = new MyBroadcastReciver();
		registerReceiver(broadcastReciver, intentFilter);
		lv_all = (ListView) findViewById(R.id.lv_all);
		ll_null = (LinearLayout) findViewById(R.id.ll_null);
		img_editor = (ImageView) findViewById(R.id.img_editor);
		img_editor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyselfArticlesActivity.this,
						EditorArticleActivity.class));
			}
		});
		// Initial load; later reloads come only from the broadcast receiver.
		doctorPostList();
	}

	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter only admits "is_flush", so this check passes for every intent this
			// receiver gets.
			if (intent.getAction().equals("is_flush")) {
				doctorPostList();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReciver);
	}

	/**
	 * Public so other code holding this activity can force a reload; each call replaces the
	 * adapter rather than appending to it.
	 */
	public void doctorPostList() {
		showLoadingView(this);
		try {
			final AjaxCallBack callBack = new AjaxCallBack() {
				public void callBack(AjaxStatus sta) {
					if (sta != null) {
						JsonUtil jsonUtil = new JsonUtil();
						Object object = jsonUtil.initJson(sta
								.getContentAsString());
						// A response that does not parse to a map only shows a toast; the list and
						// placeholder keep their previous visibility.
						if (object instanceof HashMap) {
							Map<String, Object> map = (HashMap) object;
							if (map.containsKey("data")) {
								if (map.get("data") instanceof HashMap) {
									HashMap<String, Object> hashMap = (HashMap<String, Object>) map
											.get("data");
									// A "data" map without a "posts" list switches to the empty
									// placeholder, while a missing or non-map "data" changes
									// nothing.
									if (hashMap.containsKey("posts")
											&& hashMap.get("posts") instanceof ArrayList) {
										ArrayList<HashMap<String, Object>> arrayListposts = (ArrayList<HashMap<String, Object>>) hashMap
												.get("posts");
										adapter = new MyArticleAdapter(
												MyselfArticlesActivity.this,
												arrayListposts);
										lv_all.setAdapter(adapter);
										adapter.notifyDataSetChanged();
										ll_null.setVisibility(View.GONE);
										lv_all.setVisibility(View.VISIBLE);
									} else {
										ll_null.setVisibility(View.VISIBLE);
										lv_all.setVisibility(View.GONE);
									}
								}
							}

						} else {
							Toast.makeText(MyselfArticlesActivity.this, "无数据",
									Toast.LENGTH_SHORT).show();
						}

						// Runs after every non-null response, whichever branch above was taken.
						dismissLoadingView();
					}
				}
			};
			Map<String, String> map = new HashMap<String, String>();
			// The current user's uid is sent as "did"; any exception while building this request
			// is caught below and only logged.
			map.put("did", Long.toString(this.getCurrentLoginReponseEntity()
					.getUserinfo().getUid()));
			FastHttp.ajax("https://api.example/interfaces/post/doctorPostList",
					map, callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
