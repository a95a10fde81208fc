/*
 * Edits the doctor's introduction text, prefilled from the "intro" extra. The back button saves
 * instead of simply leaving: it posts the text to updateUser and, only when the response state is
 * true, returns the text as "introSet" with RESULT_OK and finishes. On failure or no response it
 * shows a toast and stays open, so edits are not lost. A touch outside the input hides the soft
 * keyboard.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.HttpClientUtil;
import com.solvelia.tyjy.pubdoc.util.NormalUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 公共医生简介编辑页面
 * 
 */
public class EditActivity extends BaseActivity {

	private EditText et_intro;
	private ImageView img_backAdd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_doctor_edit);

		img_backAdd = (ImageView) findViewById(R.id.img_mback);
		img_backAdd.setOnClickListener(fOnClickListener);

		et_intro = ((EditText) this.findViewById(R.id.et_intro));
		et_intro.setText(getIntent().getStringExtra("intro"));
	}

	/**
	 * Only touches that no child view consumed reach here, so tapping empty space closes the
	 * keyboard of the focused field.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 修改个人简介
	 */
	private void changeData() {
		// Sends the logged-in uid as "id" together with the current text. The loading view is
		// dismissed on every response branch.
		showLoadingView(EditActivity.this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", Long.toString(getCurrentLoginReponseEntity()
				.getUserinfo().getUid()));
		map.put("introduction", et_intro.getText().toString());
		HttpClientUtil.doPost(mBaseActivity, "http://api.example/interfaces/user/updateUser", map,
				new HttpClientUtil.HttpCallBack() {

					@Override
					public void callBack(String result) {
						if (result != null) {
							JSONObject json = JSONObject.parseObject(result);
							if (json.getBooleanValue("state")) {
								// Reuses the launching intent as the result carrier, so its
								// original extras are returned along with "introSet".
								Intent intent = getIntent();
								intent.putExtra("introSet", et_intro.getText()
										.toString());
								setResult(Activity.RESULT_OK, intent);
								finish();
							} else {
								NormalUtil.showToast(mBaseActivity,
										json.getString("msg"));
							}
						} else {
							NormalUtil.showToast(mBaseActivity,
									R.string.doclist_error);
						}
						dismissLoadingView();

					}
				});
	}

	View.OnClickListener fOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_mback:// 返回

				// Back saves first; the screen closes only after a successful update.
				changeData();
				break;

			default:
				break;
			}
		}

	};
}
