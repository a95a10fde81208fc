/*
 * Full-screen four-page introduction. initData marks the app as already started and reads whether
 * a valid token was passed in. The page listener moves the highlighted dot and shows the start
 * button only on the last page, and the button routes on to the next screen.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.ui.adapter.BootPagerAdapter;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.manager.ShareManager;

/*
* 引导页
* */
public class BootPagerActivity extends BaseActivity {

	private ImageView iv_index1;
	private ImageView iv_index2;
	private ImageView iv_index3;
	private ImageView iv_index4;
	private TextView tv_start;
	/**
	 * The launching screen sets this extra to true when its token check passed, and skip() routes
	 * on it.
	 */
	public static final String EXTRA_TOKEN_OK = "extra_token_ok";
	private boolean mTokenOk;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setContentView so the guide opens without a status bar.
		getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_bootpager);
		initData();
		initViews();
	}

	private void initData(){
		// Cleared as soon as the guide opens, so the guide is marked as seen even if the user
		// leaves before tapping start.
		ShareManager.setFirstStart(mBaseActivity, false);//设置用户不是第一次启动
		// Defaults to false when the extra is absent, which sends the user to
		// ChoosePositionActivity.
		mTokenOk = getIntent().getBooleanExtra(EXTRA_TOKEN_OK, false);
	}

	private void initViews() {
		iv_index1 = (ImageView) findViewById(R.id.iv_index1);
		iv_index2 = (ImageView) findViewById(R.id.iv_index2);
		iv_index3 = (ImageView) findViewById(R.id.iv_index3);
		iv_index4 = (ImageView) findViewById(R.id.iv_index4);
		tv_start = (TextView) findViewById(R.id.tv_start);

		ViewPager vp = (ViewPager) findViewById(R.id.vp);
		BootPagerAdapter adapter = new BootPagerAdapter(mBaseActivity);
		tv_start.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				skip();
			}
		});

		vp.setAdapter(adapter);
		vp.setCurrentItem(0);
		// The listener is attached after setCurrentItem(0), so the first page's dots and hidden
		// button come from the layout, not from this callback.
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				// The selected page's dot gets page_circle2 and the other three get page_circle1.
				// Page 3 is the only one that shows the start button.
				if (pos == 0) {
					tv_start.setVisibility(View.INVISIBLE);
					iv_index1.setBackgroundResource(R.drawable.page_circle2);
					iv_index2.setBackgroundResource(R.drawable.page_circle1);
					iv_index3.setBackgroundResource(R.drawable.page_circle1);
					iv_index4.setBackgroundResource(R.drawable.page_circle1);
				} else if (pos == 1) {
					tv_start.setVisibility(View.INVISIBLE);
					iv_index1.setBackgroundResource(R.drawable.page_circle1);
					iv_index2.setBackgroundResource(R.drawable.page_circle2);
					iv_index3.setBackgroundResource(R.drawable.page_circle1);
					iv_index4.setBackgroundResource(R.drawable.page_circle1);
				} else if (pos == 2) {
					tv_start.setVisibility(View.INVISIBLE);
					iv_index1.setBackgroundResource(R.drawable.page_circle1);
					iv_index2.setBackgroundResource(R.drawable.page_circle1);
					iv_index3.setBackgroundResource(R.drawable.page_circle2);
					iv_index4.setBackgroundResource(R.drawable.page_circle1);
				} else if (pos == 3) {
					tv_start.setVisibility(View.VISIBLE);
					iv_index1.setBackgroundResource(R.drawable.page_circle1);
					iv_index2.setBackgroundResource(R.drawable.page_circle1);
					iv_index3.setBackgroundResource(R.drawable.page_circle1);
					iv_index4.setBackgroundResource(R.drawable.page_circle2);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}
	private void skip(){
		// With a valid token, MainActivity opens with "first" set to true. Otherwise
		// ChoosePositionActivity opens.
		if (mTokenOk){
			// 跳转
			Intent intent = new Intent(mBaseActivity, MainActivity.class);
			intent.putExtra("first", true);
			startActivity(intent);
		}else{
			Intent intent=new Intent(mBaseActivity, ChoosePositionActivity.class);
			startActivity(intent);
		}
		// Finishing in both branches removes the guide from the back stack, so Back does not
		// return to it.
		finish();
	}
}
