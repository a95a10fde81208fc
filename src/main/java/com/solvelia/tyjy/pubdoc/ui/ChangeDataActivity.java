/*
 * Shows a doctor's profile edit screen whose fields are prefilled from the launching Intent's
 * extras (picture, name, hospital, title, introduction, speciality, sex, age), then posts the
 * edited values to the updateUser endpoint. The spinner listener keeps the `sex` field current,
 * and `changeData` reads it when building the request. Submission runs validation in the click
 * listener, then `changeData`, which shows the loading dialog before the request and dismisses it
 * at the end of the response callback. On a successful response the new name is written to the
 * "GetDoctInfo" preferences and the screen closes.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.ui.widget.MyDialog2;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.HttpClientUtil;
import com.solvelia.tyjy.pubdoc.util.NormalUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改资料界面
 *
 */
public class ChangeDataActivity extends BaseActivity {

	private ImageView img_backAdd;// 返回按钮
	private ImageView img_userpic;// 医生头像
	private RelativeLayout rl_setaccount;// 安全设置
	private RelativeLayout rl_setbasic;	// 基础资料设置

	private EditText doc_name;//姓名
	private EditText doc_hospital;//医院
	private EditText doc_job;//职称
	private Spinner doc_sex;//性别
	private EditText self_intro;//个人介绍
	private EditText self_goodat;//擅长
	
	private Button btn_usubmit;//提交
	private ImageView img_search_clear;//清空昵称输入框
	private ImageView img_search_clear2;//清空职称输入框
	private ImageView img_search_clear3;//清空医院输入框
	/**
	 * The spinner position doubles as the sex code that is sent: position 0 is "女" and position 1
	 * is "男".
	 */
	private String[] sexs = { "女", "男"};// 性别
	/**
	 * Starts from the "sex" extra, is replaced by the spinner listener on each selection, and is
	 * sent as a decimal string by changeData.
	 */
	private int sex;//性别
	private ArrayAdapter<String> sexAdapter = null;//性别下拉框adapter
	
	/**
	 * Created lazily by showLoadingView and reset to null by dismissLoadingView, so the next
	 * request builds a fresh dialog.
	 */
	private MyDialog2 mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_data_change);
		initViews();
	}

	/**
	 * 点击隐藏软键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only receives touches that no view consumed, so tapping empty
		// space on ACTION_DOWN hides the keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// getCurrentFocus() is null when no view has focus, and the window token can be null
			// before attachment; either case skips hiding.
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * 初始化各个控件
	 */
	private void initViews() {
		rl_setaccount = (RelativeLayout) findViewById(R.id.rl_setaccount);
		rl_setbasic = (RelativeLayout) findViewById(R.id.rl_setbasic);
		img_backAdd = (ImageView) findViewById(R.id.img_mback);
		img_userpic = (ImageView) findViewById(R.id.img_userpic);
		img_search_clear = (ImageView) findViewById(R.id.img_search_clear);
		img_search_clear2 = (ImageView) findViewById(R.id.img_search_clear2);
		img_search_clear3 = (ImageView) findViewById(R.id.img_search_clear3);
		doc_name = (EditText) findViewById(R.id.doc_name);
		doc_hospital = (EditText) findViewById(R.id.doc_hospital);
		doc_job = (EditText) findViewById(R.id.doc_job);
		doc_sex = (Spinner) findViewById(R.id.doc_sex);
		self_intro = (EditText) findViewById(R.id.self_intro); 
		self_goodat = (EditText) findViewById(R.id.self_goodat); 
		btn_usubmit = (Button) findViewById(R.id.btn_usubmit);
		
		img_search_clear.setOnClickListener(fOnClickListener);// 清空昵称
		img_search_clear2.setOnClickListener(fOnClickListener);// 清空职称
		img_search_clear3.setOnClickListener(fOnClickListener);// 清空医院
		btn_usubmit.setOnClickListener(fOnClickListener);// 提交
		img_backAdd.setOnClickListener(fOnClickListener);// 返回
		rl_setaccount.setOnClickListener(fOnClickListener);// 安全设置
		rl_setbasic.setOnClickListener(fOnClickListener);// 基础资料设置
		doc_name.addTextChangedListener(mTextWatcher);// 昵称输入显示删除按钮
		// The watchers are paired by clear button, not by declaration order: clear2/mTextWatcher2
		// belong to the title field, and clear3/mTextWatcher3 belong to the hospital field.
		doc_hospital.addTextChangedListener(mTextWatcher3);// 医院输入显示删除按钮
		doc_job.addTextChangedListener(mTextWatcher2);// 职称输入显示删除按钮
		
		//绑定数据
		Glide.with(this).load(getIntent().getStringExtra("img_userpic")).error(R.drawable.header_null).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().into(img_userpic);
		// The watchers are attached before these setText calls, so a non-empty prefilled value
		// makes its clear button visible at once.
		doc_name.setText(getIntent().getStringExtra("name"));
		doc_hospital.setText(getIntent().getStringExtra("hospital"));
		doc_job.setText(getIntent().getStringExtra("title"));
		self_intro.setText(getIntent().getStringExtra("intro"));
		self_goodat.setText(getIntent().getStringExtra("speciality"));
		// The cursor is moved to the end only after setText, because setText places it at the
		// start.
		doc_name.setSelection(doc_name.getText().length());// 默认光标在最后一位
		
		sexAdapter = new ArrayAdapter<String>(this,R.layout.simple_spinner, sexs);
		doc_sex.setAdapter(sexAdapter);
		// The extra defaults to 0 when absent and is used directly as the index into sexs.
		sex = getIntent().getIntExtra("sex", 0);
		// Passing false selects without animation, and the listener is only registered after this
		// initial selection.
		doc_sex.setSelection(sex, false);//默认选中当前数据
		
		// 绑定监听
		doc_sex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// arg2 is the selected position, which becomes the submitted sex code.
				sex = arg2;
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * 当输入框内容有变化时 显示/隐藏 清空按钮
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			// Any edit shows the button, and afterTextChanged hides it again when the field ends
			// up empty, so the button is visible exactly while the field has text.
			img_search_clear.setVisibility(View.VISIBLE);
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.toString().equals("")) {
				img_search_clear.setVisibility(View.INVISIBLE);

			}
		}
	};

	/**
	 * 当输入框内容有变化时 显示/隐藏 清空按钮
	 */
	private TextWatcher mTextWatcher2 = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			img_search_clear2.setVisibility(View.VISIBLE);
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// 输入框为空 隐藏清空按钮
			if (s.toString().equals("")) {
				img_search_clear2.setVisibility(View.INVISIBLE);

			}
		}
	};
	/**
	 * 当输入框内容有变化时 显示/隐藏 清空按钮
	 */
	private TextWatcher mTextWatcher3 = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			img_search_clear3.setVisibility(View.VISIBLE);
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// 输入框为空 隐藏清空按钮
			if (s.toString().equals("")) {
				img_search_clear3.setVisibility(View.INVISIBLE);

			}
		}
	};
	
	// 按钮点击事件
	View.OnClickListener fOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// All seven clickable views from initViews share this listener and are dispatched by
			// view id.
			switch (v.getId()) {
			case R.id.img_mback:// 返回按钮
				finish();
				break;
			case R.id.rl_setaccount:// 安全设置
				startActivity(new Intent(ChangeDataActivity.this,DoctorIntroActivity.class));
				break;
			case R.id.rl_setbasic:// 基础资料设置
				startActivity(new Intent(ChangeDataActivity.this,DoctorWelActivity.class));
				break;
			case R.id.btn_usubmit:// 提交更改资料
				String docname = doc_name.getText().toString();
				String dochospital = doc_hospital.getText().toString();
				String docjob = doc_job.getText().toString();
				// The fields are checked in the order name, title, hospital, and only the first
				// empty one is reported. Whitespace-only text counts as filled because only "" is
				// rejected.
				if(docname.equals(""))
				{
					Toast.makeText(ChangeDataActivity.this, "请填写姓名", Toast.LENGTH_SHORT).show();
				}else if(docjob.equals(""))
				{
					Toast.makeText(ChangeDataActivity.this, "请填写职称", Toast.LENGTH_SHORT).show();
				}else if(dochospital.equals(""))
				{
					Toast.makeText(ChangeDataActivity.this, "请填写所在医院", Toast.LENGTH_SHORT).show();
				}else
				{
					changeData();
				}
				break;
			case R.id.img_search_clear:
				// 清空输入框并隐藏清空按钮
				doc_name.setText("");
				img_search_clear.setVisibility(View.INVISIBLE);
				break;
			case R.id.img_search_clear2:
				// 清空输入框并隐藏清空按钮
				doc_job.setText("");
				img_search_clear2.setVisibility(View.INVISIBLE);
				break;
			case R.id.img_search_clear3:
				// 清空输入框并隐藏清空按钮
				doc_hospital.setText("");
				img_search_clear3.setVisibility(View.INVISIBLE);
				break;
			}
		}
	};
	
	/**
	 * Sends every editable field plus the logged-in uid to the updateUser endpoint. The
	 * introduction and speciality are sent even when empty.
	 */
	private void changeData(){
		// The dialog is dismissed at the end of the callback on every branch.
		showLoadingView();
		Map<String,String> map=new HashMap<String, String>();
		map.put("id",Long.toString(getCurrentLoginReponseEntity().getUserinfo().getUid()));
		map.put("nickname",doc_name.getText().toString());
		map.put("hospital",doc_hospital.getText().toString());
		map.put("title",doc_job.getText().toString());
		// The spinner position is sent as text, for example position 1 becomes "1".
		map.put("sex",sex+"");
		// Age is not editable here; the Intent value is passed through unchanged, and the key is
		// left out of the form when the extra is absent.
		if (getIntent().getStringExtra("age") != null) {// 资料页未取到年龄时不改年龄
			map.put("age", getIntent().getStringExtra("age"));
		}
		map.put("introduction",self_intro.getText().toString());
		map.put("speciality",self_goodat.getText().toString());
		HttpClientUtil.doPost(mBaseActivity,"http://service.example/interfaces/user/updateUser", map,new HttpClientUtil.HttpCallBack() {
	        @Override
	        public void callBack(String result) {
	            // A null result is treated as a failed request and shows the generic error string.
	            if(result!=null){
	                JSONObject json=JSONObject.parseObject(result);
	                // fastjson's getBooleanValue yields false when "state" is missing, so a reply
	                // without it takes the failure branch and shows the server's "msg".
	                if(json.getBooleanValue("state")){
	                	NormalUtil.showToast(mBaseActivity, json.getString("msg"));
	                	
	                	// The submitted name is stored under "docName". commit() writes
	                	// synchronously before finish().
	                	SharedPreferences share = getSharedPreferences("GetDoctInfo", Context.MODE_PRIVATE);
	            		SharedPreferences.Editor editor = share.edit();
	            		editor.putString("docName",doc_name.getText().toString());
	            		editor.commit();
	                	finish();
	                }else{
	                	NormalUtil.showToast(mBaseActivity, json.getString("msg"));
	                }
	            }else{
	            	NormalUtil.showToast(mBaseActivity, R.string.doclist_error);
	            }
	            // Dismissal also runs after finish() on the success path.
	            dismissLoadingView();
	        }
	    });
	}
	
	
	public void showLoadingView() {
		// Posting to the main looper builds and shows the dialog on the UI thread whatever thread
		// calls this method. The null check inside the Runnable keeps repeated calls from stacking
		// dialogs.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog == null) {
					mProgressDialog = new MyDialog2(ChangeDataActivity.this,R.style.dialog2);
					mProgressDialog.setCanceledOnTouchOutside(false);
					mProgressDialog.show();
				}
			}
		});
	}
	@Override
	public void dismissLoadingView() {
		// The dialog is dismissed only while it is showing, but the reference is cleared in every
		// case so the next showLoadingView creates a new one.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}
}
