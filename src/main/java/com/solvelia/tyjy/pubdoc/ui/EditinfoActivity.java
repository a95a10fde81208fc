/*
 * Shows the text from the "words" extra in the same edit layout as the introduction editor, in a
 * mode chosen by the "type" extra. Type 1 (the default) is read-only, titled "其它疾病". Any other
 * type is editable, titled "备注". Back always finishes, but only type 2 returns the edited text as
 * "words" with RESULT_OK. Tapping empty space hides the keyboard.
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
import android.widget.TextView;

import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;

/**
 * 编辑我的信息
 * 
 */
public class EditinfoActivity extends BaseActivity {

	private EditText et_intro;
	private ImageView img_backAdd;
	private TextView textView1;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_doctor_edit);
		img_backAdd = (ImageView) findViewById(R.id.img_mback);
		textView1 = (TextView) findViewById(R.id.textView1);
		img_backAdd.setOnClickListener(fOnClickListener);

		et_intro = ((EditText) this.findViewById(R.id.et_intro));
        // A missing "type" extra falls back to 1, the read-only view.
        type =getIntent().getIntExtra("type",1);
		if(type==1){
			et_intro.setEnabled(false);
			textView1.setText("其它疾病");
		}else{
			et_intro.setHint("编辑备注");
			textView1.setText("备注");
		}
		et_intro.setText(getIntent().getStringExtra("words"));
	}

	/**
	 * Closes the soft keyboard of the focused view when a touch lands outside any consuming child.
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

	View.OnClickListener fOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_mback:// 返回
				// Only type 2 sets a result; other types finish with no result set.
				if (type == 2) {
					Intent intent = getIntent();
					intent.putExtra("words", et_intro.getText().toString());
					setResult(Activity.RESULT_OK, intent);
				}

				finish();
				break;

			default:
				break;
			}
		}

	};
}
