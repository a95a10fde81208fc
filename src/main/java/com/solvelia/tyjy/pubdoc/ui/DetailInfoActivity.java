/*
 * Loads a patient's profile for the logged-in doctor, fills the detail views and lets the doctor
 * edit the note and open related screens. initView binds the views to one shared click listener,
 * reads the intent extras, shows the loading view and calls searchUserDetails. When user_sign is
 * "1", searchUserDetails first asks the server whether the patient belongs to this doctor;
 * otherwise it assumes so. checkUserInfo then loads the details, fills the views and dismisses the
 * loading view, and the isUser flag set on the way decides whether medical details are shown. The
 * back button posts the note and finishes only after the server confirms.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.entity.MedicationEntity;
import com.solvelia.tyjy.pubdoc.entity.Userinfo;
import com.solvelia.tyjy.pubdoc.ui.fragment.TodayDataFragment;
import com.solvelia.tyjy.pubdoc.ui.widget.CircleImageView;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.HttpClientUtil;
import com.solvelia.tyjy.pubdoc.util.NormalUtil;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户详情页
 */
public class DetailInfoActivity extends BaseActivity {

	private CircleImageView img_detail;
	private ImageView btn_todaymsg,img_bar_more;
	private TextView tv_type,tv_medicine, tv_height, tv_bmi, tv_insulin, tv_complication;
	private TextView tv_otherdisease,tv_txl_name,tv_txl_age,tv_txl_gender,tv_txl_phone,et_beizhu;
	private RelativeLayout rl_txl_medicine,rl_txl_insulin,rl_txl_complication;
	private LinearLayout btn_chart,ll_send_service;
	private LinearLayout btn_infomsg;
	private String userId;
	/**
	 * gendleOld receives the fixed duration text chosen for the -3 and -6 duration codes in
	 * checkUserInfo, before it is appended to the type label.
	 */
	private String gendleOld,gendleNew;
	
	/**
	 * Parsed medication, insulin and complication lists, kept public static so they outlive this
	 * activity instance. Each details load clears and replaces them, and the row click handlers
	 * open a list screen only when its list is non-empty.
	 */
	public static List<MedicationEntity> listMed1 ;
	public static List<MedicationEntity> listMed2 ;
	public static List<MedicationEntity> listMed3 ;
	
	/**
	 * False only when the isEffective extra is exactly "0", so a missing extra counts as
	 * clickable; it gates the more-data and messaging buttons.
	 */
	private boolean isCanClick;
	/**
	 * Request code for the note editor, matched in onActivityResult.
	 */
	private final int TIP = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run after setContentView, because findViewById searches the layout
		// inflated here.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_info);
		initView();
	}

	private void initView() {
		 View view = findViewById(R.id.img_backAdd);
		 view.setOnClickListener(dOnClickListener);
		 btn_chart = (LinearLayout)findViewById(R.id.btn_chart);
		 btn_chart.setOnClickListener(dOnClickListener);
		 btn_infomsg = (LinearLayout)findViewById(R.id.btn_infomsg);
		 btn_infomsg.setOnClickListener(dOnClickListener);
		 btn_todaymsg = (ImageView)findViewById(R.id.btn_todaymsg);
		 btn_todaymsg.setOnClickListener(dOnClickListener);
		 img_detail = (CircleImageView)findViewById(R.id.img_detail);
		 img_bar_more = (ImageView)findViewById(R.id.img_bar_more);
		 img_bar_more.setOnClickListener(dOnClickListener);
		 tv_txl_name = (TextView)findViewById(R.id.tv_txl_name);
		 tv_txl_age = (TextView)findViewById(R.id.tv_txl_age);
		 tv_txl_gender = (TextView)findViewById(R.id.tv_txl_gender); 
		 tv_txl_phone = (TextView)findViewById(R.id.tv_txl_phone);
		 tv_type = (TextView)findViewById(R.id.tv_mtype); //糖尿病类型
		 tv_medicine = (TextView)findViewById(R.id.tv_medicine); // 药品
		 tv_height = (TextView)findViewById(R.id.tv_height); // 身高体重
		 tv_bmi = (TextView)findViewById(R.id.tv_bmi); // bmi
		 tv_insulin = (TextView)findViewById(R.id.tv_insulin); // 胰岛素
		 tv_complication = (TextView)findViewById(R.id.tv_complication); // 并发症
		 tv_otherdisease = (TextView)findViewById(R.id.tv_otherdisease); // 其他疾病
		 tv_otherdisease.setOnClickListener(dOnClickListener);
		 et_beizhu = (TextView)findViewById(R.id.et_beizhu); //备注
		 et_beizhu.setOnClickListener(dOnClickListener);
		 rl_txl_medicine = (RelativeLayout)findViewById(R.id.rl_txl_medicine); //药品列表
		 rl_txl_medicine.setOnClickListener(dOnClickListener);
		 rl_txl_insulin = (RelativeLayout)findViewById(R.id.rl_txl_insulin); // 胰岛素列表
		 rl_txl_insulin.setOnClickListener(dOnClickListener);
		 rl_txl_complication = (RelativeLayout)findViewById(R.id.rl_txl_complication); // 并发症列表
		 rl_txl_complication.setOnClickListener(dOnClickListener);
		 ll_send_service = (LinearLayout)findViewById(R.id.ll_send_service); // 发送服务
		 ll_send_service.setOnClickListener(dOnClickListener);
		 // Several click handlers read the "user_id" extra again directly instead of using this
		 // field; both give the same value.
		 userId = getIntent().getStringExtra("user_id");
		
		 String isEffective=getIntent().getStringExtra("isEffective");
		 // Writing the comparison as "0".equals(...) means a null extra falls to the else branch
		 // instead of throwing.
		 if ("0".equals(isEffective)) {
			isCanClick=false;
		}else {
			isCanClick=true;
		}
		 // Dismissed in checkUserInfo's callback, or on a null response to the ownership check.
		 BaseActivity.mBaseActivity.showLoadingView(this);
		 searchUserDetails();  
		
	}

	/**
	 * Set in searchUserDetails before checkUserInfo's request is sent, so the details callback
	 * reads the value for the current load.
	 */
	boolean isUser = false;
	/**
	 * One listener serves every clickable view and dispatches on the view id.
	 */
	View.OnClickListener dOnClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_backAdd:
				 // Back does not finish directly: updateBasUserDoctor finishes only when the
				 // server reports success, so a failed save keeps the screen open and shows the
				 // server's message.
				 updateBasUserDoctor();  //保存并且返回
				break;
			case R.id.img_bar_more: //更多
				if (!isCanClick) {
					NormalUtil.showToast(DetailInfoActivity.this,"\u8be5\u60a3\u8005\u76ee\u524d\u4e0d\u5728\u76d1\u7ba1\u4e2d\uff0c\u4e0d\u80fd\u67e5\u770b\u66f4\u591a\u6570\u636e");
				}else {
					Intent intent3 = new Intent(DetailInfoActivity.this, MoreInfoActivity.class); 
					String moreid = getIntent().getStringExtra("user_id");
					intent3.putExtra("moreid", moreid);
					startActivity(intent3);
				}
				
				break;
			case R.id.ll_send_service://发送服务
				Intent intent2 = new Intent(DetailInfoActivity.this, ServiceSendActivity.class);
				intent2.putExtra("userID", userId);
				startActivity(intent2);
				break;
			case R.id.btn_todaymsg: //今日状况
				// The patient id travels under the key "patientId", unlike the other screens,
				// which use their own keys for the same value.
				Intent intentTodayMsg = new Intent(mBaseActivity, TodayDataFragment.class);
				String patientId = getIntent().getStringExtra("user_id");
				intentTodayMsg.putExtra("patientId", patientId);
				startActivity(intentTodayMsg);
				break;
			case R.id.btn_infomsg: //消息
				if (!isCanClick) {
					NormalUtil.showToast(DetailInfoActivity.this,"\u8be5\u60a3\u8005\u76ee\u524d\u4e0d\u5728\u76d1\u7ba1\u4e2d\uff0c\u4e0d\u80fd\u53d1\u9001\u6d88\u606f");
				}else {
						// The chat target is the user_id extra and its title is the name currently
						// shown, so it reflects whatever checkUserInfo last wrote there.
						if (RongIM.getInstance()!=null) {
						RongIM.getInstance().startPrivateChat(mBaseActivity, getIntent().getStringExtra("user_id"), tv_txl_name.getText().toString());
					}
					else {
						throw new RuntimeException("\u521d\u59cb\u5316\u5f02\u5e38");
					}
				}
			 break;
			case R.id.btn_chart: //图表
				Intent intent = new Intent(mBaseActivity, ChartActivity.class); 
				String chartid = getIntent().getStringExtra("user_id"); //用来传参id
				intent.putExtra("chartid", chartid);
				startActivity(intent);
		     break;
			case R.id.rl_txl_medicine: //药品列表
				// No extras are passed to the list screens; the row does nothing while the
				// matching static list is null or empty, which is the case when no items were
				// parsed.
				if (listMed1 !=null&&listMed1.size() > 0) {
					Intent intent1 = new Intent(mBaseActivity, MedItemActivity.class);
					startActivity(intent1);
				}
				break;
			case R.id.rl_txl_insulin: //胰岛素列表
				if (listMed2 != null&&listMed2.size() > 0) {
					Intent intent1 = new Intent(mBaseActivity, InsulinItemActivity.class);
					startActivity(intent1);
				}
				break;
			case R.id.rl_txl_complication: //并发症列表
				if (listMed3 != null&&listMed3.size() > 0) {
					Intent intent1 = new Intent(mBaseActivity, ComplicationItemActivity.class);
					startActivity(intent1);
				}
				break;
			case R.id.tv_otherdisease: //其他疾病
				   // Type 1 marks the other-disease text; it is started without a result, so edits
				   // made there are not written back into this view.
				   Intent intent4 = new Intent(DetailInfoActivity.this, EditinfoActivity.class);
	            	intent4.putExtra("words", tv_otherdisease.getText().toString());
	            	intent4.putExtra("type", 1);
	            	startActivity(intent4);
				break;
			case R.id.et_beizhu: //编辑备注
				Intent intent6= new Intent(DetailInfoActivity.this, EditinfoActivity.class);
				intent6.putExtra("words", et_beizhu.getText().toString());
				intent6.putExtra("type", 2);
				// Type 2 marks the note and requests a result, so onActivityResult can put the
				// edited text into the note view.
				startActivityForResult(intent6, TIP);
			default:
				break;
			}
		}
	};
	
	/** 
	 * 保存备注
	 */
	private void updateBasUserDoctor() {
		// The record id comes from the "id" extra, which is separate from "user_id"; the note is
		// sent trimmed.
		Map<String, String> params = new HashMap<String, String>();
		String beizhu = et_beizhu.getText().toString().trim();
	    params.put("id", getIntent().getStringExtra("id"));
		params.put("note", beizhu);
		HttpClientUtil.doPost(this, "http://api.example/interfaces/service/doctorNoteUser", params, new HttpClientUtil.HttpCallBack() {
			@Override
			public void callBack(String result) {
				// A null response is ignored, so the activity stays open with no message.
				if (result != null) {
					JSONObject jsonObject = JSONObject.parseObject(result);
					if (jsonObject.getBooleanValue("state")) {
						String data = jsonObject.getString("data");
					  finish();
					} else {
						NormalUtil.showToast(DetailInfoActivity.this, jsonObject.getString("msg"));
					}
				}
			}
		});
	}
	 
	private void searchUserDetails() {
		Map<String, String> params = new HashMap<String, String>();
		// The same params map, holding the patient uid and the doctor did, is reused for the
		// details request in either branch.
		if (getIntent().getStringExtra("user_sign").equals("1")) { //先校验该用户是否属于当前医生
			params.put("uid", getIntent().getStringExtra("user_id"));
			// The doctor id is the current login's uid, sent as a decimal string.
			params.put("did",Long.toString(getCurrentLoginReponseEntity().getUserinfo().getUid()));  //获取当前登录用户id
			HttpClientUtil.doPost(this, "http://api.example/interfaces/user/ifTheUserBelongsToDoctor", params, new HttpClientUtil.HttpCallBack() {
				@Override
				public void callBack(String result) {
					if (result != null) {
						JSONObject jsonObject = JSONObject.parseObject(result);
						if (jsonObject.getBooleanValue("state")) {
							isUser = true;
						} else {
							isUser = false;
							// An unbound patient still gets the details request; only the note and
							// chart are hidden here, and checkUserInfo hides more once isUser is
							// false.
							et_beizhu.setVisibility(View.INVISIBLE);
							btn_chart.setVisibility(View.INVISIBLE);
						}
						checkUserInfo(params);
					}
					else mBaseActivity.dismissLoadingView();
				}
			});
		}else {
			isUser = true;
			params.put("uid", getIntent().getStringExtra("user_id"));
			params.put("did",Long.toString(getCurrentLoginReponseEntity().getUserinfo().getUid())); //当前登录用户id
			checkUserInfo(params);
			// Only this branch makes the message button visible.
			btn_infomsg.setVisibility(View.VISIBLE);				
		}

	}

	private void checkUserInfo(Map<String, String> params) {
		// The callback checks state, parses data and the nested userInfo, and always shows name
		// and picture. Only for a bound patient does it fill lists, age, disease, gender, phone,
		// type, height, BMI and note; otherwise it hides controls and toasts.
		HttpClientUtil.doPost(this, "http://api.example/interfaces/user/searchUserDetails/v1", params , new HttpClientUtil.HttpCallBack() {

			@Override
			public void callBack(String result) {
				if (result != null) {
					//校验基础的返回格式
					JSONObject jsonObject = JSONObject.parseObject(result);
					if (jsonObject.getBooleanValue("state")) {
						//动态解析data里面的数据 ，获取到用户信息 
						String strData=jsonObject.getString("data");
						JSONObject json=JSONObject.parseObject(strData);
						// userInfo arrives as a string inside data, so it is parsed a second time
						// into Userinfo.
						Userinfo userinfo = JSONObject.parseObject(json.getString("userInfo"), Userinfo.class);
					// Each field sits in its own try block so one failing getter blanks only its
					// view; a null nickname, for example, throws on toString and the catch sets an
					// empty name.
					try{
						if(userinfo.getNickname().toString() != null){
							tv_txl_name.setText(userinfo.getNickname().toString());
										}else{
											tv_txl_name.setText("");
										}
					}catch(Exception e){
						tv_txl_name.setText("");
										} 
                    try{	
                	// If the picture fails to load, header_null is shown; loaded images are cached
                	// on disk.
                	Glide.with(DetailInfoActivity.this).load(userinfo.getPicture())
                			.error(
									R.drawable.header_null)//异常/空图片展示
                			.diskCacheStrategy(DiskCacheStrategy.ALL)
                			.centerCrop()
                			.crossFade()
                			.into(img_detail);
                	}catch(Exception e){}
    				if (isUser) {	//绑定用户才显示详细信息
    					String medications=userinfo.getMedications(); //药品
    					if (medications!=null ) {
    						// clear() empties the old list object itself, so any other reference
    						// to it also sees it empty before the field is replaced.
    						if (listMed1 != null) { //先清空
    							listMed1.clear();
    							listMed1=null ;
							}
    						// A non-empty list shows its size followed by a unit suffix, so three
    						// entries give "3" plus the suffix; an empty array shows the none
    						// label.
    						listMed1 = JSONArray.parseArray(medications, MedicationEntity.class);
    						if (listMed1 != null && listMed1.size() > 0) {
        						tv_medicine.setText( listMed1.size() + "\u79cd");
    						}  else {
        						tv_medicine.setText("\u65e0");
    						}							
						} else {
							//显示无
							if (listMed1 != null) { //先清空
								listMed1.clear();
								listMed1 = null ;
							}
							tv_medicine.setText("\u65e0");
							}
    					
    				// Insulins follow the same clear, parse and count steps as medications,
    				// feeding listMed2.
    				String insulins=userinfo.getInsulins(); //胰岛素
    				if (insulins!=null ) {
    					if (listMed2 != null) { //先清空
    						listMed2.clear();
    						listMed2 = null ;
						}
    					listMed2 = JSONArray.parseArray(insulins, MedicationEntity.class);
    					if (listMed2 != null && listMed2.size() > 0) {
    						tv_insulin.setText( listMed2.size() + "\u79cd");
    					}  else {
    						tv_insulin.setText("\u65e0");
    					}   					

					} else {
						//显示无
						if (listMed2 != null) { //先清空
							listMed2.clear();
							listMed2 = null ;
						}
						tv_insulin.setText("\u65e0");
						}
 				
      				
				// Complications follow the same steps, feeding listMed3.
				String complications=userinfo.getComplications(); //并发症
				if (complications!=null ) {
					if (listMed3 != null) { //先清空
						listMed3.clear();
						listMed3 = null ;
					}
					listMed3 = JSONArray.parseArray(complications, MedicationEntity.class);
					if (listMed3 != null && listMed3.size() > 0) {
						tv_complication.setText( listMed3.size() + "\u79cd");
  					}  else {
  						tv_complication.setText("\u65e0");
					}
									
				} else {
					//显示无
					if (listMed3 !=null) { //先清空
						listMed3.clear();
						listMed3 = null ;
					}
					tv_complication.setText("\u65e0");
		   		 }
	
				  try{
						if(String.valueOf(userinfo.getAge()) != null){
									 // The age is shown followed by a suffix.
									 tv_txl_age.setText(userinfo.getAge()+"\u5c81");
										}else{
											tv_txl_age.setText("");
										}
				  }catch(Exception e){
						tv_txl_age.setText("");
										}

				 try{
					 // A null or empty value shows the placeholder and disables the view, so
					 // tapping it no longer opens the editor.
					 if(userinfo.getOtherdisease() != null&&!userinfo.getOtherdisease().equals("")){
					 tv_otherdisease .setText(userinfo.getOtherdisease());
					}else{
						tv_otherdisease .setText("\u65e0");
						tv_otherdisease .setEnabled(false);
					}
				 }catch(Exception e){
				        tv_otherdisease .setText("\u65e0");
				        tv_otherdisease .setEnabled(false);
				}

   		try{
        	// Sex code 1 selects one label and any other value selects the other.
        	if(userinfo.getSex()==1){
        		tv_txl_gender.setText("\u7537");
							}else{
								tv_txl_gender.setText("\u5973");
							}
		}catch(Exception e){
					tv_txl_gender .setText("");
					}
		try{
					if(userinfo.getMobile().toString() != null){
				   tv_txl_phone.setText(userinfo.getMobile().toString());
				        }else{
				      	tv_txl_phone.setText("");
				        }
					}catch(Exception e){
						tv_txl_phone.setText("");
					}
		
				try{
					// Diabetes type codes 1 to 4 each choose a prefix, and any other type leaves
					// the view empty. Duration codes -3 and -6 map to fixed texts; any other
					// duration is shown as the number plus a year suffix, so type 2 with duration
					// 5 gives the type-2 prefix, "/5" and the suffix.
					if(String.valueOf(userinfo.getDiabetestype()).equals("1")&&String.valueOf(userinfo.getDiabetesduration()) != null)
					{  
						if (String.valueOf(userinfo.getDiabetesduration()).equals("-3"))  {
										 gendleOld ="3\u4e2a\u6708";
										tv_type.setText("1\u578b/"+gendleOld);
								
						}else if (String.valueOf(userinfo.getDiabetesduration()).equals("-6"))  {
											 gendleOld ="\u534a\u5e74";
										 tv_type.setText("1\u578b/"+gendleOld);

						}else { tv_type.setText("1\u578b/"+userinfo.getDiabetesduration()+"\u5e74");
										}
					}else if(String.valueOf(userinfo.getDiabetestype()).equals("2")){
					 	if (String.valueOf(userinfo.getDiabetesduration()).equals("-3"))  {
							 		 gendleOld ="3\u4e2a\u6708";	
									 tv_type.setText("2\u578b/"+gendleOld);	
							}else if (String.valueOf(userinfo.getDiabetesduration()).equals("-6")) {
										 gendleOld ="\u534a\u5e74";
										 tv_type.setText("2\u578b/"+gendleOld);
							}else {
										tv_type.setText("2\u578b/"+userinfo.getDiabetesduration()+"\u5e74");
									}
					}else if(String.valueOf(userinfo.getDiabetestype()).equals("3")){
					 	if (String.valueOf(userinfo.getDiabetesduration()).equals("-3"))  {
							 		 gendleOld ="3\u4e2a\u6708";
									 tv_type.setText("\u598a\u5a20\u578b/"+gendleOld);					
							}else if (String.valueOf(userinfo.getDiabetesduration()).equals("-6")) {
										 gendleOld ="\u534a\u5e74";
										 tv_type.setText("\u598a\u5a20\u578b/"+gendleOld);
							}else {
										 tv_type.setText("\u598a\u5a20\u578b/"+userinfo.getDiabetesduration()+"\u5e74");
									}
			      }else if(String.valueOf(userinfo.getDiabetestype()).equals("4")){
						if (String.valueOf(userinfo.getDiabetesduration()).equals("-3"))  {
							 		 gendleOld ="3\u4e2a\u6708";
									 tv_type.setText("\u5176\u5b83\u7c7b\u578b"+"/"+gendleOld);					
							}else if (String.valueOf(userinfo.getDiabetesduration()).equals("-6")) {
										 gendleOld ="\u534a\u5e74";
										 tv_type.setText("\u5176\u5b83\u7c7b\u578b"+"/"+gendleOld);
							}else {
										 tv_type.setText("\u5176\u5b83\u7c7b\u578b"+"/"+userinfo.getDiabetesduration()+"\u5e74");
									}
			 		}else {
						tv_type.setText("");
					}
				}catch(Exception e){
					tv_type.setText("");
										}
						
     		 	
			try{	 	 		 
		    if(String.valueOf(userinfo.getHeight()) !=null &&String.valueOf(userinfo.getWeight()) != null ){
		 			      tv_height.setText(userinfo.getHeight()+"cm/"+userinfo.getWeight()+"kg");
		 			      // Height in centimetres is divided by 100 to get metres. For 170 cm and
		 			      // 65 kg, H = 1.7 and BMI = 65 / 2.89 ≈ 22.49, shown as "22.5". A
		 			      // non-integer height throws, and the catch blanks the height text.
		 			      double H = (double)Integer.parseInt(String.valueOf(userinfo.getHeight()))/100;
	    			      double W  = Integer.parseInt(String.valueOf(userinfo.getWeight()));
	    			      double BMI = W / (H * H);
	    			      tv_bmi.setText(String.format("%.1f",BMI));
	    			      // Values below 18.5 or from 24 up are shown in red; 80 kg at 170 cm
	    			      // gives 27.7, which is red. The colour is not set back elsewhere in this
	    			      // code.
	    			      if ((BMI<18.5||BMI>=24)){
	    			    	tv_bmi.setTextColor(Color.RED);
	    			    }
    		}else{
    			tv_height.setText("");
    		}
			}catch(Exception e){
				tv_height.setText("");
    		}
  
 			if(userinfo.getNote() ==null){
					et_beizhu.setText("");
			}else{
    			et_beizhu.setText(userinfo.getNote().toString()); //备注
			} 
  
  
		 }else{
			// For an unbound patient the note, chart and message controls are hidden and a toast
			// explains why.
			et_beizhu.setVisibility(View.INVISIBLE);
			btn_chart.setVisibility(View.INVISIBLE);
			btn_infomsg.setVisibility(View.INVISIBLE);
			NormalUtil.showToast(DetailInfoActivity.this, "\u60a8\u65e0\u6743\u67e5\u770b\u975e\u7ed1\u5b9a\u7528\u6237\u4fe1\u606f");
		}   
	  }else{
			// When state is false, the server's msg is shown.
			NormalUtil.showToast(DetailInfoActivity.this, jsonObject.getString("msg"));
		}
		// Reached after both the success and failure branches, so the loading view closes once a
		// response has been parsed.
		mBaseActivity.dismissLoadingView();
		}
		else mBaseActivity.dismissLoadingView();
	  }
   });
}
	
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to the TIP request updates the note view. The new text reaches
		// the server only when back is pressed and updateBasUserDoctor posts it.
		if(resultCode==RESULT_OK)
		{
		switch(requestCode)
		{
		case TIP:
			et_beizhu.setText(data.getStringExtra("words"));
		}
		}
	}
	
	
}
