/*
 * Shows two contact lists, the current doctor's patients and doctors, behind two tab rows; each
 * list is fetched from the server by POST the first time its tab is picked. The patient list is
 * also mirrored into a local database table tagged "doc_patients". initData wires the views once,
 * registers a receiver that reloads patients on an "isflush" broadcast, and simulates a tap on the
 * patient tab so patients load first. Row clicks, long-press deletion and the fetch all share the
 * static allUserInfos, and list positions index into it directly.
 */
package com.solvelia.tyjy.pubdoc.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.database.DatabaseHelperDrugs;
import com.solvelia.tyjy.pubdoc.entity.AllDoctorOrUserInfo;
import com.solvelia.tyjy.pubdoc.entity.LoginReponseEntity;
import com.solvelia.tyjy.pubdoc.ui.DetailInfoActivity;
import com.solvelia.tyjy.pubdoc.ui.adapter.DocDrAdapter;
import com.solvelia.tyjy.pubdoc.ui.adapter.DocUserAdapter;
import com.solvelia.tyjy.pubdoc.ui.widget.MyDialog;
import com.solvelia.tyjy.pubdoc.util.HttpClientUtil;
import com.solvelia.tyjy.pubdoc.util.NormalUtil;
import com.solvelia.tyjy.pubdoc.util.manager.ShareManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentCommunicate extends Fragment {
	private ImageView tv_txl_search;
	private TextView tv_patients;
	private TextView tv_doctors;
	private TextView tv_mass;
	private TextView shop_tv1;
	private TextView shop_tv2;
	private List<List<AllDoctorOrUserInfo>> allDataInfos = new ArrayList<List<AllDoctorOrUserInfo>>();
	/**
	 * Holds the last patient list returned by searchUserByDr; the adapter is given this same list,
	 * so a ListView position is also an index here.
	 */
	public static List<AllDoctorOrUserInfo> allUserInfos;
	private List<AllDoctorOrUserInfo> allDoctorInfos;
	private RelativeLayout rl1;
	private RelativeLayout rl2;
	private View shop_tv1_line;
	private View shop_tv2_line;
	private ListView list_txl;
	private ListView list_txl2;
	private Activity activity;
	private DocUserAdapter userAdapter;
	private DocDrAdapter drAdapter;
	/**
	 * Set after the first initData so that later onActivityCreated calls do not register a second
	 * receiver or rebind the views.
	 */
	private boolean isUpdate;
	private View view;
	private MyBroadcastReciver broadcastReciver;
	/**
	 * isflush1 and isflush2 mark whether the patient or doctor tab has already loaded, so
	 * switching tabs does not query again; the broadcast receiver reloads patients without
	 * checking isflush1.
	 */
	private boolean isflush1;
	private boolean isflush2;
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl1:
				shop_tv1_line.setVisibility(View.VISIBLE);
				shop_tv2_line.setVisibility(View.INVISIBLE);
				shop_tv1.setTextColor(getResources().getColor(R.color.bg_title_bar));
				tv_patients.setTextColor(getResources().getColor(R.color.bg_title_bar));
				shop_tv2.setTextColor(getResources().getColor(R.color.black1));
				tv_doctors.setTextColor(getResources().getColor(R.color.black1));
				list_txl.setVisibility(View.VISIBLE);
				list_txl2.setVisibility(View.GONE);
				// Example: rl1 (the simulated click in initData), then rl2, then rl1 again runs
				// searchUserByDr once and searchAllDr once.
				if(!isflush1){
					searchUserByDr();
					isflush1=true;
				}
				break;
			case R.id.rl2:
				shop_tv2_line.setVisibility(View.VISIBLE);
				shop_tv1_line.setVisibility(View.INVISIBLE);
				shop_tv1.setTextColor(getResources().getColor(R.color.black1));
				tv_patients.setTextColor(getResources().getColor(R.color.black1));
				shop_tv2.setTextColor(getResources().getColor(R.color.bg_title_bar));
				tv_doctors.setTextColor(getResources().getColor(R.color.bg_title_bar));
				list_txl.setVisibility(View.GONE);
				list_txl2.setVisibility(View.VISIBLE);
				if(!isflush2){
					searchAllDr();
					isflush2=true;
				}
				break;
			case R.id.tv_txl_search:
				// 搜索按钮
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
				break;
			case R.id.tv_mass:
				// 群发按钮
				Intent intent2 = new Intent(getActivity(), MassActivity.class);
				startActivity(intent2);
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated tree is kept and reused when the view is recreated; onDestroyView detaches
		// it from its old parent so it can be attached again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_comm, container, false);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData needs getView(), which is set only after onCreateView has returned.
		if (!isUpdate) {
			initData();
			isUpdate = true;
		}
	}

	// 初始化界面数据
	private void initData() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("isflush");
		broadcastReciver = new MyBroadcastReciver();
		// Registered on the host activity, so it must be unregistered there; onDestroy does this.
		getActivity().registerReceiver(broadcastReciver, intentFilter);
		tv_txl_search = (ImageView) getView().findViewById(R.id.tv_txl_search);
		tv_txl_search.setOnClickListener(listener);
		tv_mass = (TextView) getView().findViewById(R.id.tv_mass);
		tv_mass.setOnClickListener(listener);
		tv_patients = (TextView) getView().findViewById(R.id.tv_patients);
		tv_doctors = (TextView) getView().findViewById(R.id.tv_doctors);
		shop_tv1 = (TextView) getView().findViewById(R.id.shop_tv1);
		shop_tv2 = (TextView) getView().findViewById(R.id.shop_tv2);
		shop_tv1_line = getView().findViewById(R.id.shop_tv1_line);
		shop_tv2_line = getView().findViewById(R.id.shop_tv2_line);
		list_txl = (ListView) getView().findViewById(R.id.list_txl);
		list_txl2 = (ListView) getView().findViewById(R.id.list_txl2);
		rl1 = (RelativeLayout) getView().findViewById(R.id.rl1);
		rl2 = (RelativeLayout) getView().findViewById(R.id.rl2);
		rl1.setOnClickListener(listener);
		rl2.setOnClickListener(listener);
		// Runs the rl1 branch of the listener: it highlights the patient tab and starts the first
		// patient fetch, so it has to come after the fields that branch uses are assigned.
		rl1.performClick();
		//初始化沉浸式状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getView().findViewById(R.id.support_state_bar).setVisibility(View.VISIBLE);
		}
		
		list_txl.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),DetailInfoActivity.class);
				// Opens the detail screen with "user_sign" set to "2" and passes the uid, record
				// id and isEffective of the row that was tapped.
				intent.putExtra("user_sign", "2");
				intent.putExtra("user_id", String.valueOf(allUserInfos.get(position).getUid()));
				intent.putExtra("id", String.valueOf(allUserInfos.get(position).getId()));
				intent.putExtra("isEffective", allUserInfos.get(position).getIsEffective());
				startActivity(intent);
			}
			
		});
		
		list_txl.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Only entries whose isEffective is not "1" offer deletion; true is returned
				// either way, so a long press never also fires the item click.
				if(!allUserInfos.get(position).getIsEffective().equals("1")){
				MyDialog.Builder dialog = new MyDialog.Builder(getActivity(), null, null, 4);
				dialog.setPositiveButton(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						//删除用户
						doctorDeleteUser(allUserInfos.get(position).getId()+"",position);
					}
				}).create().show();
				}
				return true;
			}
		});
	}

	/** 搜索所有的医生 */
	private void searchAllDr() {
		Map<String, String> map = new HashMap<String, String>();
		try {
			// The doctor id comes from the stored account JSON; any exception there, such as a
			// missing account or userinfo, falls back to "userId" in the "RCIM" preferences, or ""
			// if that key is absent.
			map.put("did", getCurrentLoginReponseEntity().getUserinfo().getUid()+"");
		} catch (Exception e1) {
			SharedPreferences sp=getActivity().getSharedPreferences("RCIM", getActivity().MODE_PRIVATE);
			String strdid=sp.getString("userId", "");
			map.put("did", strdid);
		}
		HttpClientUtil.doPost(getActivity(),
				"http://api.example/interfaces/doctor/doctorsDoctorList", map,
				new HttpClientUtil.HttpCallBack() {
					@Override
					public void callBack(String result) {
						// A null result does nothing, so the count label keeps whatever it showed
						// before.
						if (result != null) {
							try {
								JSONObject json = JSONObject.parseObject(result);
								// getBooleanValue yields false when "state" is missing, so such
								// replies show the server's "msg" as a toast.
								if (json.getBooleanValue("state")) {
									String strData = json.getString("data");
									JSONObject jsonData = JSONObject.parseObject(strData);
									allDoctorInfos = JSON.parseArray(jsonData.getString("doctorList"), 
											AllDoctorOrUserInfo.class);
									// Each successful fetch builds a new adapter; with 3 doctors
									// the label reads "(3人)", and an empty or missing list gives
									// "(0人)".
									if(allDoctorInfos != null && allDoctorInfos.size() > 0){
										drAdapter = new DocDrAdapter(getActivity());
										tv_doctors.setText("("+allDoctorInfos.size()+"人)");
										list_txl2.setAdapter(drAdapter);
										drAdapter.setData(allDoctorInfos);
										drAdapter.notifyDataSetChanged();
									}else{
										tv_doctors.setText("(0人)");
									}
								}else{
									NormalUtil.showToast(getActivity(), json.getString("msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/** 删除用户 */
	private void doctorDeleteUser(final String id,final int position) {
		Map<String, String> map = new HashMap<String, String>();
		// Sends the patient record id, not the uid.
		map.put("id", id);
		HttpClientUtil.doPost(getActivity(),
				"http://api.example/interfaces/service/doctorDeleteUser", map,
				new HttpClientUtil.HttpCallBack() {
					@Override
					public void callBack(String result) {
						if (result != null) {
							Log.i("info", result);
							try {
								JSONObject json = JSONObject.parseObject(result);
								if (json.getBooleanValue("state")) {
									//删除UI上的数据 重新刷新适配器
									allUserInfos.remove(position);
									userAdapter.refresh(allUserInfos);
									tv_patients.setText("("+allUserInfos.size()+"人)");
									//并且删除数据库中相对应的数据
									DatabaseHelperDrugs helperDrugs=new DatabaseHelperDrugs(getActivity());
									helperDrugs.deletePatientById(id);
								}else{
									NormalUtil.showToast(getActivity(), json.getString("msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}    
	/**获取医生信息  */
			public LoginReponseEntity getCurrentLoginReponseEntity(){
				// Parses the account string kept by ShareManager into a LoginReponseEntity;
				// callers wrap it in try/catch and fall back to the preferences id.
				String account=ShareManager.getAccount(getActivity());
				LoginReponseEntity mLoginReponseEntity =JSONObject.parseObject(account, LoginReponseEntity.class);
				return mLoginReponseEntity;
			}
	/** 查询当前医生下所有的用户 */
	private void searchUserByDr() {
		Map<String, String> map = new HashMap<String, String>();
		try {
			map.put("did", getCurrentLoginReponseEntity().getUserinfo().getUid()+"");
		} catch (Exception e1) {
			SharedPreferences sp=getActivity().getSharedPreferences("RCIM", getActivity().MODE_PRIVATE);
			String strdid=sp.getString("userId", "");
			map.put("did", strdid);
		}
		HttpClientUtil.doPost(getActivity(),
				"http://api.example/interfaces/service/doctorsUserList",
				map, new HttpClientUtil.HttpCallBack() {
					
					@Override
					public void callBack(String result) {
						if (result != null) {
							try {
								JSONObject json = JSONObject.parseObject(result);
								if (json.getBooleanValue("state")) {
									String strData = json.getString("data");
									// A null "data" field leaves the list, label and table
									// untouched.
									if(strData != null){
										JSONObject jsonData = JSONObject.parseObject(strData);
										allUserInfos = JSON.parseArray(jsonData.getString("userList"), 
												AllDoctorOrUserInfo.class);
										// 表中只留服务器当前的患者，再重新写入
										new DatabaseHelperDrugs(getActivity()).deletePatientsByDoc("doc_patients");
										if(allUserInfos != null && allUserInfos.size() > 0){
											DatabaseHelperDrugs helperDrugs=new DatabaseHelperDrugs(getActivity());
											//给用户信息添加接口的标识
											
											for(int i=0;i<allUserInfos.size();i++){
												// Each entry is tagged before insertion so that the
												// next refresh's delete by tag removes exactly these
												// rows.
												allUserInfos.get(i).setPatient_identifications("doc_patients");
											}
											tv_patients.setText("("+allUserInfos.size()+"人)");
											helperDrugs.insertPatients(allUserInfos);
											// Uses the activity stored in onAttach rather than
											// getActivity().
											userAdapter = new DocUserAdapter(activity);
											list_txl.setAdapter(userAdapter);
											userAdapter.setData(allUserInfos);
											userAdapter.notifyDataSetChanged();
										}else{
											tv_patients.setText("(0人)");
										}
									}
								}else{
									NormalUtil.showToast(getActivity(), json.getString("msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for building the patient adapter inside the network callback.
		this.activity = activity;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		//把fragment的view从viewgroup中移除
		if(view!=null){
		ViewGroup parent = (ViewGroup) view.getParent();
		parent.removeView(view);
        }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is null if initData never ran, and then there is nothing to unregister.
		if(broadcastReciver!=null){
			getActivity().unregisterReceiver(broadcastReciver);
		}
	}
	
	
	
	/**
	 * Reloads the patient list on each "isflush" broadcast, even while the doctor tab is showing.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("isflush")){
			searchUserByDr();
			}
		}
		
	}
	
	
}
