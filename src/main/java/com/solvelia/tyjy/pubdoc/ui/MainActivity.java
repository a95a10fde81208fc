package com.solvelia.tyjy.pubdoc.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.ui.fragment.FragmentCommunicate;
import com.solvelia.tyjy.pubdoc.ui.fragment.FragmentMessage;
import com.solvelia.tyjy.pubdoc.ui.fragment.FragmentPolice;
import com.solvelia.tyjy.pubdoc.ui.fragment.FragmentSetting;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;

/**
 * 主界面：消息、通讯录、预警、我的四个标签页。
 * All four tabs are added when the screen opens, so each loads its data at the start (other screens
 * read the contacts tab's patient list); switching only shows and hides them. The start tab is the
 * extra "tab_num", and the screen closes on the "action.finish" broadcast sent on logout.
 * Results of the fragments' startActivityForResult reach them through FragmentActivity.
 */
public class MainActivity extends BaseActivity {

	private static final String[] TAGS = { "message", "communicate", "police", "setting" };

	private Fragment[] fragments;
	private TextView[] tabs;
	private FinishReceiver finishReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 各标签页在 5.0 以上显示自己的状态栏占位
		SupportLollinpop();
		setContentView(R.layout.activity_main);

		FragmentManager fm = getSupportFragmentManager();
		fragments = new Fragment[] { new FragmentMessage(), new FragmentCommunicate(), new FragmentPolice(), new FragmentSetting() };
		for (int i = 0; i < TAGS.length; i++) {
			// After a restore the fragment manager already holds this tab
			if (fm.findFragmentByTag(TAGS[i]) != null) {
				fragments[i] = fm.findFragmentByTag(TAGS[i]);
			}
		}
		tabs = new TextView[] { (TextView) findViewById(R.id.tab_message), (TextView) findViewById(R.id.tab_communicate),
				(TextView) findViewById(R.id.tab_police), (TextView) findViewById(R.id.tab_setting) };
		for (int i = 0; i < tabs.length; i++) {
			final int index = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
		}
		showTab(getIntent().getIntExtra("tab_num", 0));

		finishReceiver = new FinishReceiver();
		registerReceiver(finishReceiver, new IntentFilter("action.finish"));
	}

	/**
	 * 切换标签页
	 */
	private void showTab(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			// 四个标签页在打开时都加入（各自加载数据），未选中的隐藏
			if (!fragments[i].isAdded()) {
				ft.add(R.id.main_content, fragments[i], TAGS[i]);
			}
			if (i == index) {
				ft.show(fragments[i]);
			} else {
				ft.hide(fragments[i]);
			}
		}
		ft.commitNow();
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(i == index ? getResources().getColor(R.color.bg_title_bar) : Color.GRAY);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(finishReceiver);
		super.onDestroy();
	}

	/**
	 * 退出登录时关闭主界面
	 */
	private class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}
}
