/*
 * Lets the logged-in user register a payout account, by bank card or by Alipay, and posts it to
 * the server. initViews wires the controls to one shared click listener; the bank picker sets
 * bankMark and the bank label, which the bank submit path then reads. A submit button is disabled
 * on tap. It is re-enabled two seconds after a failed check by enableSubmitLater, or when the
 * request callback returns.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.ui.widget.ActionSheetDialog;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.HttpClientUtil;
import com.solvelia.tyjy.pubdoc.util.NormalUtil;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class ScoreExchangeActivity extends BaseActivity {
	/**
	 * Passed to the analytics page start and end calls in onResume and onPause, so each visit
	 * counts as one page session.
	 */
	private final String mPageName = "ScoreExchangeActivity";
	private ImageView img_backAdd;
	private TextView doc_name;
	private TextView doc_bank;
	private EditText doc_bank_number;
	private EditText doc_bank_number_again;
	private EditText doc_alipay;
	private EditText doc_alipay_again;
	private LinearLayout ll_bank;
	private LinearLayout ll_alipay;
	private Button btn_bank;
	private Button btn_alipay;
	/**
	 * Labels shown in the bank picker; the picked position, not the label, is what gets sent as
	 * bankCode.
	 */
	private String strItems[] = { "中国银行", "工商银行", "建设银行", "农业银行", "交通银行",
			"招商银行", "中信银行", "浦发银行", "广发银行", "光大银行", "民生银行", "兴业银行",
			"华夏银行" };
	/**
	 * Stays 0 until a bank is picked; the bank submit path checks the bank label, not this field,
	 * before posting.
	 */
	private int bankMark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_exchange);
		initViews();
	}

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

	private void initViews() {
		img_backAdd = (ImageView) findViewById(R.id.img_backAdd);
		img_backAdd.setOnClickListener(listener);
		doc_name = (TextView) findViewById(R.id.doc_name);
		// Shows the logged-in user's nickname as the account holder, so a logged-in user with user
		// info must exist when the screen opens.
		doc_name.setText(getCurrentLoginReponseEntity().getUserinfo()
				.getNickname());
		doc_bank = (TextView) findViewById(R.id.doc_bank);
		doc_bank.setOnClickListener(listener);
		doc_bank_number = (EditText) findViewById(R.id.doc_bank_number);
		doc_bank_number_again = (EditText) findViewById(R.id.doc_bank_number_again);
		doc_alipay = (EditText) findViewById(R.id.doc_alipay);
		doc_alipay_again = (EditText) findViewById(R.id.doc_alipay_again);
		ll_bank = (LinearLayout) findViewById(R.id.ll_bank);
		ll_alipay = (LinearLayout) findViewById(R.id.ll_alipay);
		btn_bank = (Button) findViewById(R.id.btn_bank);
		btn_alipay = (Button) findViewById(R.id.btn_alipay);
		btn_bank.setOnClickListener(listener);
		btn_alipay.setOnClickListener(listener);
		// Only methodType "2" from the starting intent shows the Alipay section and hides the bank
		// section; any other value, or no extra, leaves both as the layout inflates them.
		String methodType = getIntent().getStringExtra("methodType");
		if ("2".equals(methodType)) {
			ll_alipay.setVisibility(View.VISIBLE);
			ll_bank.setVisibility(View.GONE);
		}

	}

	// 防止用户连续点击屏幕造成的重复
	private void enableSubmitLater() {
		// The Handler is created on the thread running the click handler, so the re-enable runs
		// there 2000 ms later. Both buttons are re-enabled, whichever one failed its check.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				btn_bank.setEnabled(true);
				btn_alipay.setEnabled(true);

			}
		}, 2000);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_backAdd:
				finish();
				break;
			case R.id.doc_bank:
				new ActionSheetDialog(ScoreExchangeActivity.this).builder()
						.setTitle("请选择银行").setCancelable(true)
						.setCanceledOnTouchOutside(true)
						.addSheetItem(strItems, ActionSheetDialog.SheetItemColor.Blue,
								new ActionSheetDialog.OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										// which is read as starting at 1: which 1 stores bankMark
										// 1 and shows strItems[0], 中国银行. The stored number, not
										// the label, is what doctorSubmitPayAccount sends.
										bankMark = which;
										doc_bank.setText(strItems[which - 1]);
									}

								}).show();
				break;
			case R.id.btn_bank:
				// Disabled before validation so repeated taps do nothing. A failed check
				// re-enables it through enableSubmitLater; a submit re-enables it in the request callback
				// instead.
				btn_bank.setEnabled(false);
				String bank_number = doc_bank_number.getText().toString()
						.trim();
				String bank_number_again = doc_bank_number_again.getText()
						.toString().trim();
				// Checks run in order and stop at the first failure: bank label, card number,
				// repeated number, then equality of the trimmed values. Only when all pass is the
				// request posted, which keeps the button disabled until its callback.
				if (doc_bank.getText().toString().equals("")) {
					Toast.makeText(ScoreExchangeActivity.this, "请选择银行",
							Toast.LENGTH_SHORT).show();
					enableSubmitLater();
				} else if (bank_number.equals("")) {
					Toast.makeText(ScoreExchangeActivity.this, "请输入银行卡号",
							Toast.LENGTH_SHORT).show();
					enableSubmitLater();
				} else if (bank_number_again.equals("")) {
					Toast.makeText(ScoreExchangeActivity.this, "请再次输入银行卡号",
							Toast.LENGTH_SHORT).show();
					enableSubmitLater();
				} else {
					if (!bank_number.equals(bank_number_again)) {
						Toast.makeText(ScoreExchangeActivity.this, "两次银行卡号不一致",
								Toast.LENGTH_SHORT).show();
						enableSubmitLater();
					} else {
						doctorSubmitPayAccount();
					}
				}
				break;
			case R.id.btn_alipay:
				// Here the fields are read before the button is disabled; the checks mirror the
				// bank path without the bank choice.
				String alipay = doc_alipay.getText().toString().trim();
				String alipay_again = doc_alipay_again.getText().toString()
						.trim();
				btn_alipay.setEnabled(false);
				if (alipay.equals("")) {
					Toast.makeText(ScoreExchangeActivity.this, "请输入支付宝账号",
							Toast.LENGTH_SHORT).show();
					enableSubmitLater();
				} else if (alipay_again.equals("")) {
					Toast.makeText(ScoreExchangeActivity.this, "请再次输入支付宝账号",
							Toast.LENGTH_SHORT).show();
					enableSubmitLater();
				} else {
					if (!alipay.equals(alipay_again)) {
						Toast.makeText(ScoreExchangeActivity.this,
								"两次支付宝账号不一致", Toast.LENGTH_SHORT).show();
						enableSubmitLater();
					} else {
						doctorSubmitPayAlipay();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 银行卡方式
	 */
	public void doctorSubmitPayAccount() {
		// Dismissed only in the callback, together with re-enabling btn_bank.
		showLoadingView(ScoreExchangeActivity.this);
		String url = "https://api.example/interfaces/service/doctorSubmitPayAccount";
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", Long.toString(getCurrentLoginReponseEntity()
				.getUserinfo().getUid()));
		// bankMark goes out as a decimal string, e.g. "3" for 建设银行.
		map.put("bankCode", bankMark + "");
		map.put("bankNo", doc_bank_number.getText().toString().trim());
		HttpClientUtil.doPost(ScoreExchangeActivity.this, url, map,
				new HttpClientUtil.HttpCallBack() {

					@Override
					public void callBack(String resultMsg) {
						// A null result shows no message but still re-enables the button and
						// closes the loading view. state true shows the server's own msg; state
						// false shows a fixed failure text.
						if (null != resultMsg) {
							JSONObject jsonObject = JSONObject
									.parseObject(resultMsg);
							if (jsonObject.getBooleanValue("state")) {
								NormalUtil.showToast(
										ScoreExchangeActivity.this,
										jsonObject.getString("msg"));
							} else {
								NormalUtil.showToast(
										ScoreExchangeActivity.this, "提交失败");
							}
						}
						btn_bank.setEnabled(true);
						dismissLoadingView();
					}

				});
	}

	/**
	 * 支付宝方式
	 */
	public void doctorSubmitPayAlipay() {
		showLoadingView(ScoreExchangeActivity.this);
		// Same endpoint as the bank path, with alipayNo sent in place of bankCode and bankNo.
		String url = "https://api.example/interfaces/service/doctorSubmitPayAccount";
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", Long.toString(getCurrentLoginReponseEntity()
				.getUserinfo().getUid()));
		map.put("alipayNo", doc_alipay.getText().toString().trim());
		HttpClientUtil.doPost(ScoreExchangeActivity.this, url, map,
				new HttpClientUtil.HttpCallBack() {

					@Override
					public void callBack(String resultMsg) {
						if (null != resultMsg) {
							JSONObject jsonObject = JSONObject
									.parseObject(resultMsg);
							if (jsonObject.getBooleanValue("state")) {
								NormalUtil.showToast(
										ScoreExchangeActivity.this,
										jsonObject.getString("msg"));
							} else {
								NormalUtil.showToast(
										ScoreExchangeActivity.this, "提交失败");
							}
						}
						// Handles the result as the bank path does, then re-enables btn_alipay so
						// another submit is possible.
						dismissLoadingView();
						btn_alipay.setEnabled(true);
					}

				});
	}

}
