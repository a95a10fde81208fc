/*
 * Shows the logged-in user the people who applied to them, in three sections (waiting, agreed,
 * refused), and lets them answer the waiting ones. Startup shows a loading view and calls
 * searchApplicantByDr, which posts the current uid and gives each non-empty section's list view
 * its own ListMsgAdapter. The buttons in a row call doctorCheckUsers, which posts the decision,
 * broadcasts refresh intents and reloads all three sections through searchApplicantByDr. Tapping a
 * row opens the applicant's detail screen.
 */
package com.solvelia.tyjy.pubdoc.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.entity.AllDoctorOrUserInfo;
import com.solvelia.tyjy.pubdoc.ui.PatientDatactivity;
import com.solvelia.tyjy.pubdoc.ui.widget.CircleImageView;
import com.solvelia.tyjy.pubdoc.ui.widget.MyListView;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.HttpClientUtil;
import com.solvelia.tyjy.pubdoc.util.NormalUtil;
import com.solvelia.tyjy.pubdoc.util.RongYunUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageBox extends BaseActivity {
	/**
	 * Each of the first three containers is shown only when its list has entries; ll_null is the
	 * empty-state view shown when none are.
	 */
	private LinearLayout ll_waitUser,ll_agreeUser,ll_refuseUser,ll_null;
	private ScrollView sv;
	private MyListView lv_waitUser,lv_agreeUser,lv_refuseUser;
	/**
	 * Reassigned for each non-empty section during a load, so afterwards it points at the adapter
	 * of the last non-empty section; each list view keeps its own instance.
	 */
	private ListMsgAdapter adapter;
	/**
	 * Replaced on every load from the data object's waitUser, agreeUser and refuseUser arrays; a
	 * null list is treated like an empty one.
	 */
	private List<AllDoctorOrUserInfo> listWaitUser,listAgreeUser,listRefuseUser;
	private ImageView img_backAdd;
	String flag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_box);
		initView();
	}

	private void initView() {
		img_backAdd = (ImageView) findViewById(R.id.img_backAdd);
		img_backAdd.setOnClickListener(listener);
		lv_waitUser = (MyListView) findViewById(R.id.lv_waitUser);
		lv_agreeUser = (MyListView) findViewById(R.id.lv_agreeUser);
		lv_refuseUser = (MyListView) findViewById(R.id.lv_refuseUser);
		ll_waitUser = (LinearLayout) findViewById(R.id.ll_waitUser);
		ll_agreeUser = (LinearLayout) findViewById(R.id.ll_agreeUser);
		ll_refuseUser = (LinearLayout) findViewById(R.id.ll_refuseUser);
		ll_null = (LinearLayout) findViewById(R.id.ll_null);
		sv = (ScrollView) findViewById(R.id.sv);
		// The loading view stays up until the request callback calls dismissLoadingView.
		mBaseActivity.showLoadingView(MessageBox.this);
		searchApplicantByDr();
	}
	
// Listener	
 View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_backAdd:
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 查询申请列表
	 */
	public void searchApplicantByDr(){
		Map<String, String> map = new HashMap<String, String>();
		// The uid from the current login response is the only request parameter, sent as "did".
		map.put("did", String.valueOf(RongYunUtil.getCurrentLoginReponseEntity(this).getUserinfo().getUid()));
		HttpClientUtil.doPost(this, "http://api.example/interfaces/service/searchApplyService", map,new HttpClientUtil.HttpCallBack() {
			
			@Override
			public void callBack(String result) {
				// A null result is treated as a network failure and reported with the
				// doclist_error string.
				if(null != result ){	
					JSONObject json = JSONObject.parseObject(result);
					boolean state = json.getBooleanValue("state");
					//2、判断返回的状态
					if(state){
						//3、判断是否有数据
						String strData=json.getString("data");
						Log.i("info", String.valueOf(strData));
						// sv is made visible only once data is present; when data is missing the
						// empty-state view is shown instead.
						if( null != strData ) {
							sv.setVisibility(View.VISIBLE);
							JSONObject jsonData = JSONObject.parseObject(strData);
							listWaitUser = JSON.parseArray(jsonData.getString("waitUser"),AllDoctorOrUserInfo.class);
							listAgreeUser = JSON.parseArray(jsonData.getString("agreeUser"),AllDoctorOrUserInfo.class);
							listRefuseUser = JSON.parseArray(jsonData.getString("refuseUser"),AllDoctorOrUserInfo.class);
							// Each section gets a fresh adapter over its own list; a null or empty
							// list hides the whole section instead of showing an empty list.
							if(listWaitUser!=null&&listWaitUser.size()>0){
								ll_waitUser.setVisibility(View.VISIBLE);
								adapter = new ListMsgAdapter(MessageBox.this,listWaitUser);
								lv_waitUser.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}else{
								ll_waitUser.setVisibility(View.GONE);
							}
							if(listAgreeUser!=null&&listAgreeUser.size()>0){
								ll_agreeUser.setVisibility(View.VISIBLE);
								adapter = new ListMsgAdapter(MessageBox.this,listAgreeUser);
								lv_agreeUser.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}else{
								ll_agreeUser.setVisibility(View.GONE);
							}
							if(listRefuseUser!=null&&listRefuseUser.size()>0){
								ll_refuseUser.setVisibility(View.VISIBLE);
								adapter = new ListMsgAdapter(MessageBox.this,listRefuseUser);
								lv_refuseUser.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}else{
								ll_refuseUser.setVisibility(View.GONE);
							}
							// The empty-state view appears only when all three sections ended up
							// hidden, for example when a response's three arrays are all empty.
							if (ll_waitUser.getVisibility() == View.GONE && ll_agreeUser.getVisibility() == View.GONE && ll_refuseUser.getVisibility() == View.GONE) {
								ll_null.setVisibility(View.VISIBLE);
							}
						}else {
							ll_null.setVisibility(View.VISIBLE);
						}
					}else{
						//提示返回的错误信息
						NormalUtil.showToast(MessageBox.this, json.getString("msg"));
					}
				}else{
					//显示无网络的提示
					NormalUtil.showToast(MessageBox.this, R.string.doclist_error);
				}
				// Runs after every branch, so the loading view is dismissed whether the load
				// succeeded, was rejected or had no network.
				mBaseActivity.dismissLoadingView();
			}
		});
	}
	
	/**
	 * 同意拒绝处理
	 */
	public void doctorCheckUsers(Map<String, String> map){
		// map must already hold the applicant "id" and decision "type" that the row buttons in
		// ListMsgAdapter.getView put into it.
		mBaseActivity.showLoadingView(MessageBox.this);
		HttpClientUtil.doPost(this, "http://api.example/interfaces/service/doctorCheckUsers/v1", map,new HttpClientUtil.HttpCallBack() {
			
			@Override
			public void callBack(String result) {
				if(null != result ){	
					JSONObject json = JSONObject.parseObject(result);
					boolean state = json.getBooleanValue("state");
					//2、判断返回的状态
					if(state){
						//同意或拒绝后刷新数据
						Intent intent = new Intent("isflush");
						// On success two broadcasts ("isflush" and "flush_msgbox") tell other
						// receivers to refresh, and then this screen reloads its own sections from
						// the server.
						sendBroadcast(intent);
						sendBroadcast(new Intent("flush_msgbox"));
						searchApplicantByDr();
					}else{
						//提示返回的错误信息
						NormalUtil.showToast(MessageBox.this, json.getString("msg"));
					}
				}else{
					//显示无网络的提示
					NormalUtil.showToast(MessageBox.this, R.string.doclist_error);
				}
				// searchApplicantByDr has only been started above, so this dismisses the loading
				// view before the reload's response arrives; the reload's own callback dismisses
				// it again.
				mBaseActivity.dismissLoadingView();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity directly, and the event is then still passed to the superclass
		// handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
// Adapter
	class ListMsgAdapter extends BaseAdapter{
		private Context context;
		private List<AllDoctorOrUserInfo> list;
		private LayoutInflater layoutInflater;
		private SpannableStringBuilder builder;
	    /**
	     * Opaque red applied to the service-week characters of each row's date line.
	     */
	    private ForegroundColorSpan redSpan = new ForegroundColorSpan(0xffea3431);
		
		public ListMsgAdapter(Context context,List<AllDoctorOrUserInfo> list){
			this.context = context;
			this.list = list;
			layoutInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Caches a row's child views in the row's tag so that recycled rows skip the findViewById
		 * lookups.
		 */
		class Holder{
			RelativeLayout rl_attitude;
			CircleImageView patient_image;
			TextView patient_name,tv_usubmit,tv_refuse,tv_date;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// convertView is null only for a row that has not been inflated yet; otherwise the tag
			// set below already holds its Holder.
			if (convertView==null) {
				holder = new Holder();
				convertView = layoutInflater.inflate(R.layout.item_msg_box1, null);
				holder.rl_attitude = (RelativeLayout) convertView.findViewById(R.id.rl_attitude);
				holder.patient_image = (CircleImageView) convertView.findViewById(R.id.patient_image);
				holder.patient_name = (TextView) convertView.findViewById(R.id.patient_name);
				holder.tv_usubmit = (TextView) convertView.findViewById(R.id.tv_usubmit);
				holder.tv_refuse = (TextView) convertView.findViewById(R.id.tv_refuse);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				convertView.setTag(holder);
			}else {
				holder = (Holder) convertView.getTag();
			}
			final AllDoctorOrUserInfo applicant = list.get(position);
			// One map per bound row, shared by both buttons; each click overwrites "id" and "type"
			// before posting, so repeated clicks resend the same applicant.
			final Map<String, String> map = new HashMap<String, String>();
			int type = applicant.getType();
			// Type 1 shows both buttons with an active refuse button; type 4 hides tv_usubmit and
			// shows a disabled refuse view reading 已过期; any other type hides the whole button
			// area. Both branches reset the enabled state and the text because a recycled row
			// keeps the previous row's settings.
			if(1==type||4==type){
				holder.rl_attitude.setVisibility(View.VISIBLE);
				if(1==type){
					holder.tv_usubmit.setVisibility(View.VISIBLE);
					holder.tv_refuse.setEnabled(true);
					holder.tv_refuse.setText("拒绝");
				}else{
					holder.tv_usubmit.setVisibility(View.GONE);
					holder.tv_refuse.setText("已过期");
					holder.tv_refuse.setEnabled(false);
				}
			}else {
				holder.rl_attitude.setVisibility(View.GONE);
			}
			
			Glide.with(MessageBox.this).load(applicant.getPicture())
			.error(R.drawable.header_null).centerCrop().crossFade().into(holder.patient_image);
			holder.patient_name.setText(applicant.getNickname());
			holder.tv_date.setText("该患者申请您  "+applicant.getServiceWeek()+"周  "+"监管服务");
			builder = new SpannableStringBuilder(holder.tv_date.getText().toString());
			// The prefix 该患者申请您 plus two spaces is 8 characters, so the span from 8 to 10 colours
			// the two characters right after it. For 12 weeks that is "12"; for 4 weeks it is
			// "4周".
			builder.setSpan(redSpan, 8,   10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			holder.tv_date.setText(builder);
			// tv_usubmit posts the applicant id with type "2"; the refuse view below posts type
			// "3".
			holder.tv_usubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					map.put("id", applicant.getId()+"");
					map.put("type", "2");
					doctorCheckUsers(map);
				}
			});
			holder.tv_refuse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					map.put("id", applicant.getId()+"");
					map.put("type", "3");
					doctorCheckUsers(map);
				}
			});
			// Tapping elsewhere on the row opens PatientDatactivity with the applicant uid as a
			// string extra.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(MessageBox.this, PatientDatactivity.class);
					intent.putExtra("msgbox_uid", ""+applicant.getUid());
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
}
