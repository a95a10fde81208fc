/*
 * Offers two payment choices that both open ScoreExchangeActivity, told apart only by the
 * "methodType" extra: "1" from the pay_method_bank row and "2" from the pay_method_zhifubao row.
 * One listener, fmOnClickListener, serves the back icon and both rows by switching on view id.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;

/**
 * 支付方式界面
 */
public class PaymentMethodActivity extends BaseActivity {
	private ImageView img_backAdd;
	private LinearLayout pay_method_zhifubao,pay_method_bank;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_method);
		initView();
	}

	private void initView() {
		img_backAdd = (ImageView) findViewById(R.id.img_backAdd);
		img_backAdd.setOnClickListener(fmOnClickListener);
		pay_method_bank=(LinearLayout) findViewById(R.id.pay_method_bank);
		pay_method_bank.setOnClickListener(fmOnClickListener);
		pay_method_zhifubao=(LinearLayout) findViewById(R.id.pay_method_zhifubao);
		pay_method_zhifubao.setOnClickListener(fmOnClickListener);
	}

	/**
	 * Picking a method does not finish this activity, so going back from ScoreExchangeActivity
	 * returns here; only img_backAdd closes it.
	 */
	View.OnClickListener fmOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.img_backAdd:
				PaymentMethodActivity.this.finish();
				break;
			case R.id.pay_method_bank://银行卡支付
				Intent intentBank=new Intent(PaymentMethodActivity.this,ScoreExchangeActivity.class);
				// The method code is passed as a String, not an int, so it is read back as text.
				intentBank.putExtra("methodType", "1");
				startActivity(intentBank);
				break;
			case R.id.pay_method_zhifubao://支付宝
				Intent intentZhifubao=new Intent(PaymentMethodActivity.this,ScoreExchangeActivity.class);
				intentZhifubao.putExtra("methodType", "2");
				startActivity(intentZhifubao);
				break;
			default:
				break;
			}
		}
	};
}
