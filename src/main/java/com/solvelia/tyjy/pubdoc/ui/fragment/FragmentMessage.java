/*
 * Builds the messaging tab. It shows a row of shortcut entries, an embedded chat conversation
 * list, and a trumpet icon that keeps flashing while the server reports pending follow-up
 * applications. onCreateView inflates the layout once and caches it. onActivityCreated runs
 * initView only once per fragment instance; initView wires the clicks, embeds the conversation
 * list, and fetches the user directory that feeds the chat library's user-info and click
 * callbacks. searchApplicantByDr refreshes the trumpet state on first setup, on every resume, on a
 * "flush_msgbox" broadcast and after the message box returns. A receiver for that broadcast is
 * registered while the view exists and unregistered in onDestroyView.
 */
package com.solvelia.tyjy.pubdoc.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.entity.AllDoctorOrUserInfo;
import com.solvelia.tyjy.pubdoc.entity.LoginReponseEntity;
import com.solvelia.tyjy.pubdoc.ui.DetailInfoActivity;
import com.solvelia.tyjy.pubdoc.ui.ExcelActivity;
import com.solvelia.tyjy.pubdoc.ui.FollowUpActivity;
import com.solvelia.tyjy.pubdoc.ui.LocationActivity;
import com.solvelia.tyjy.pubdoc.ui.SetDataActivity;
import com.solvelia.tyjy.pubdoc.ui.StatisticalActivity;
import com.solvelia.tyjy.pubdoc.ui.baike.KnowledgeActivity;
import com.solvelia.tyjy.pubdoc.ui.baike.MyselfArticlesActivity;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.HttpClientUtil;
import com.solvelia.tyjy.pubdoc.util.NormalUtil;
import com.solvelia.tyjy.pubdoc.util.RongYunUtil;
import com.solvelia.tyjy.pubdoc.util.manager.ShareManager;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentMessage extends Fragment {
	/**
	 * Directory from the last successful getAllUserAndDoctor response; allDataInfo receives it
	 * only when the list is non-empty.
	 */
	private List<AllDoctorOrUserInfo> allDoctorOrUserInfos;
	private RelativeLayout rl_msg_suifang;
	private RelativeLayout rl_msg_police;
	private RelativeLayout rl_msg_service;
	private RelativeLayout rl_msg_statistical;
	private ImageView img_msg_trumpet;

	/**
	 * These four fields are written as a side effect of each user-info lookup, so they hold the
	 * most recent doctor or user the chat library asked about.
	 */
	public String privateDocId;// 医生私聊的Id
	public String privateUserId;// 用户私聊的Id
	public String privateDocName;// 医生私聊的名称
	public String privateUserName;// 用户私聊的名称

	private ScrollView sv_message;
	private LayoutInflater inflater;

	/**
	 * The four indicator lines, in the order line1 to line4, so that changeLine indexes 0 to 3 map
	 * to them.
	 */
	private List<View> views;
	private View line1;
	private View line2;
	private View line3;
	private View line4;

	/**
	 * Set to 1 when the server reports at least one pending application and to 0 when it reports
	 * none.
	 */
	private int loadCount;
	/**
	 * Guards initView so it runs once per fragment instance, even when the view is torn down and
	 * rebuilt.
	 */
	private boolean isUpdate;
	private LinearLayout msgGroup;
	private boolean isLook;
	private View view;
	private  MyBroadcastReciver broadcastReciver;

	/**
	 * Length in milliseconds of each fade step, so one full fade-out and fade-in cycle of the
	 * trumpet lasts 1000 ms.
	 */
	private final int timeInterval = 500;//消息动画时长

	// onCreateView()方法中加载Layout
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view teardowns; onDestroyView detaches it from its old
		// parent so it can be returned here again.
		if (view==null) {
			view = inflater.inflate(R.layout.fragment_message, container, false);
		} 
		return view;
	}

	// onActivityCreated()方法中完成其他控件的加载

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!isUpdate) {
		initView();
		isUpdate=true;
		searchApplicantByDr();
		}
		// onDestroyView unregisters the receiver, so a view made again registers it again
		if (broadcastReciver == null) {
			broadcastReciver = new MyBroadcastReciver();
			getActivity().registerReceiver(broadcastReciver, new IntentFilter("flush_msgbox"));
		}
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// Registers the broadcast receiver before any views are looked up, which is why the null
		// check in onActivityCreated finds it already set.
		IntentFilter filter = new IntentFilter();
		filter.addAction("flush_msgbox");
		broadcastReciver = new MyBroadcastReciver();
		getActivity().registerReceiver(broadcastReciver, filter);
		views = new ArrayList<View>();
		line1 = view.findViewById(R.id.line1);
		line2 = view.findViewById(R.id.line2);
		line3 = view.findViewById(R.id.line3);
		line4 = view.findViewById(R.id.line4);

		views.add(line1);
		views.add(line2);
		views.add(line3);
		views.add(line4);

		img_msg_trumpet = (ImageView) view.findViewById(R.id.img_msg_trumpet);
		img_msg_trumpet.setOnClickListener(msgOnClickListener);
		rl_msg_suifang = (RelativeLayout) view.findViewById(R.id.rl_msg_suifang);
		rl_msg_suifang.setOnClickListener(msgOnClickListener);
		rl_msg_police = (RelativeLayout) view.findViewById(R.id.rl_msg_police);
		rl_msg_police.setOnClickListener(msgOnClickListener);
		rl_msg_service = (RelativeLayout) view.findViewById(R.id.rl_msg_service);
		rl_msg_service.setOnClickListener(msgOnClickListener);
		rl_msg_statistical = (RelativeLayout) view.findViewById(R.id.rl_msg_statistical);
		rl_msg_statistical.setOnClickListener(msgOnClickListener);
		view.findViewById(R.id.rl_msg_group).setOnClickListener(msgOnClickListener);
		view.findViewById(R.id.rl_msg_baike).setOnClickListener(msgOnClickListener);


		// Starts the directory request; the chat callbacks are installed only when it succeeds.
		getAllUserAndDoctor();


		
		// The status-bar spacer is shown only on Lollipop and later; on older versions it keeps
		// its layout-defined visibility.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
			getView().findViewById(R.id.support_state_bar).setVisibility(View.VISIBLE);
		}
		
		ConversationListFragment fragment = new ConversationListFragment();
		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();

		transaction.add(R.id.fragmentLayout, 
				fragment);
		// commitAllowingStateLoss lets the child transaction proceed even if the host's state has
		// already been saved.
		transaction.commitAllowingStateLoss();


		sv_message = (ScrollView) view.findViewById(R.id.sv_message);
		View v = view.findViewById(R.id.topLayout);
		try {
			// Asks the scroll view to bring topLayout into view, so the screen opens at its top;
			// any exception is printed and setup continues.
			sv_message.requestChildFocus(v, v);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * A single listener serves every clickable row and dispatches on the view id. The four tab
	 * rows first move the indicator line, while the group and encyclopedia rows leave it
	 * unchanged.
	 */
	View.OnClickListener msgOnClickListener = new View.OnClickListener() {
		Intent intent;
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_msg_trumpet:// 公用消息框
				intent = new Intent(getActivity(), MessageBox.class);
				// Request code 10 is matched in onActivityResult to refresh the trumpet state when
				// the message box closes.
				startActivityForResult(intent, 10);
				break;
			case R.id.rl_msg_suifang:// 居民随访
				changeLine(0);
				//设置跳转界面 
				startActivity(new Intent(getActivity(),FollowUpActivity.class));
				break;
			case R.id.rl_msg_police:
				changeLine(1);
				//设置跳转界面 
				startActivity(new Intent(getActivity(),MyselfArticlesActivity.class));
				break;
			case R.id.rl_msg_service:// 在线客服
				changeLine(2);
				serviceMsg();
				break;
			case R.id.rl_msg_statistical:
				changeLine(3);
				//设置跳转界面 
				startActivity(new Intent(getActivity(),StatisticalActivity.class));
				break;
			case R.id.rl_msg_group:// 血糖经验交流群
				getGroupMsg();
				break;
			case R.id.rl_msg_baike:// 健康百科
				startActivity(new Intent(getActivity(), KnowledgeActivity.class));
				break;
			}
		}
	};

	/**
	 *打开在线客服
	 */
		private void serviceMsg(){
			String kfTargetId = "YOUR_KEFU_ID";
		// Fails fast with a runtime exception if the chat library has no instance.
		if(RongIM.getInstance() == null ) {
			throw new RuntimeException("初始化异常");
		}
		RongIM.getInstance().startCustomerServiceChat(getActivity(), kfTargetId, "在线客服");

	}

	/**
	 *打开群
	 */
	private void getGroupMsg(){
		// Builds a one-item group list so that syncGroup registers that group before joinGroup and
		// the conversation link use its id.
		ArrayList<RongIMClient.Group> groupList = new ArrayList<RongIMClient.Group>();
		RongIMClient.Group group1 = new RongIMClient.Group("group001","血糖经验交流群","http://server.example/static/logo/qunliao.png");
		groupList.add(group1);
		if ( RongIM.getInstance() == null ) {
			throw new RuntimeException("初始化异常");
		}
		// syncGroup and joinGroup report back only through log lines. The conversation is opened
		// right after both calls without waiting for either result.
		RongIM.getInstance().syncGroup(groupList, new RongIM.OperationCallback(){
			@Override
			public void onSuccess() {
				BaseActivity.log.d("------syncGroup--onSuccess-执行成功------");
			}
			@Override
			public void onError(RongIM.OperationCallback.ErrorCode errorCode) {
				BaseActivity.log.d("------syncGroup--onError-执行出错------");
			}
		});

		RongIM.getInstance().joinGroup("group001", "血糖经验交流群", new RongIM.OperationCallback(){

			@Override
			public void onSuccess() {
				BaseActivity.log.d("------syncGroup--onSuccess-执行成功------");
			}
			@Override
			public void onError(RongIM.OperationCallback.ErrorCode errorCode) {
				BaseActivity.log.d("------syncGroup--onError-执行出错------");
			}
		});
		RongIMClient.Group group = groupList.get(0);
		Uri uri = Uri.parse("rong://" + getActivity().getPackageName()).buildUpon()
				.appendPath("conversation").appendPath(RongIMClient.ConversationType.GROUP.getName().toLowerCase())
				.appendQueryParameter("targetId", group.getId()).appendQueryParameter("title", group.getName())
				.build();

		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * 获取所有用户的聊天列表和用户信息
	 */
	private void getAllUserAndDoctor(){
		try {
			HttpClientUtil.doGet(getActivity(),"http://server.example/interfaces/user/getAllUserAndDoctor",null,new HttpClientUtil.HttpCallBack() {
				@Override
				public void callBack(String result) {
					if (result!=null) {
						// Expects a response of the form {state, msg, data}, where data is itself
						// a JSON string whose "users" field holds the array of directory entries.
						JSONObject json = JSONObject.parseObject(result);
						if (json.getBooleanValue("state")) {
							String strData=json.getString("data");
							JSONObject jsonData=JSONObject.parseObject(strData);
							allDoctorOrUserInfos = JSON.parseArray(jsonData.getString("users"),AllDoctorOrUserInfo.class);	
							if (allDoctorOrUserInfos!=null&&allDoctorOrUserInfos.size()>0) {
								allDataInfo(allDoctorOrUserInfos);
							}
						}else{
							NormalUtil.showToast(getActivity(), json.getString("msg"));
						}
					}
				}
			});
		} catch (Exception e) {

		}
	}
	/**
	 * 设置聊天用户信息
	 */
	private void allDataInfo(final List<AllDoctorOrUserInfo> doctorlists){
		//根据聊天用户数据设置UserInfoProvider，接着设置ConversationBehaviorListener
		RongIM.setGetUserInfoProvider(new RongIM.GetUserInfoProvider() {
			@Override
			public RongIMClient.UserInfo getUserInfo(String userId) {
				// Linear scan that compares userId with each entry's id as a string. An entry with
				// type 1 is shown by plain nickname; any other type gets the doctor suffix. For
				// example, id 42 with type 2 and nickname "Li" returns the name "Li 『医生』" and sets
				// privateDocId to "42". An id with no match returns null.
				for (int i = 0; i < doctorlists.size(); i++) {
					if (doctorlists.get(i).getType()!=1) {
						if (userId.equals(doctorlists.get(i).getId()+"")) {
							// The portrait address gets "?=" plus the current time in
							// milliseconds, so every lookup yields a different address string.
							RongIMClient.UserInfo userInfo = new RongIMClient.UserInfo(doctorlists.get(i).getId()+"", doctorlists.get(i).getNickname()+" 『医生』", doctorlists.get(i).getPicture()+"?="+Calendar.getInstance().getTimeInMillis());
							privateDocId=doctorlists.get(i).getId()+"";
							privateDocName=doctorlists.get(i).getNickname()+" 『医生』";
							return userInfo;
						}
					}else{
						if (userId.equals(doctorlists.get(i).getId()+"")) {
							System.out.println("Hit"+doctorlists.get(i).toString());
							RongIMClient.UserInfo userInfo = new RongIMClient.UserInfo(doctorlists.get(i).getId()+"", doctorlists.get(i).getNickname(), doctorlists.get(i).getPicture()+"?="+Calendar.getInstance().getTimeInMillis());
							privateUserId=doctorlists.get(i).getId()+"";
							privateUserName=doctorlists.get(i).getNickname();
							return userInfo;
						}
					}
				}
				return null;
			}
		},false);
		//打开聊天界面点击对方头像查询用户信息
		RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
			@Override
			public boolean onClickUserPortrait(Context context, RongIMClient.ConversationType conversationType, final RongIMClient.UserInfo user) {
				// Looks up the clicked user's type on the server and opens the user detail screen
				// for type "1" and the doctor screen otherwise. The intent extras carry the name
				// and id taken from the clicked user.
				Map<String, String> map=new HashMap<String,String>();
				map.put("uid",user.getUserId());
				HttpClientUtil.doPost(getActivity(),"http://server.example/interfaces/user/checkType", map, new HttpClientUtil.HttpCallBack() {
					@Override
					public void callBack(String result) {
						if (result!=null) {
							JSONObject json = JSONObject.parseObject(result);
							if (json.getBooleanValue("state")) {
								String regData=json.getString("data");
								JSONObject jsonReg=JSONObject.parseObject(regData);
								if (jsonReg.getString("type").equals("1")){//普通用户详情界面
									Intent in = new Intent(getActivity(),DetailInfoActivity.class);
									in.putExtra("user_sign", "1");
									in.putExtra("user_name", user.getName());
									in.putExtra("user_id", user.getUserId());
									startActivity(in);
								}else{//医生详情界面
									Intent in = new Intent(getActivity(),SetDataActivity.class);
									in.putExtra("doc_sign", "1");
									in.putExtra("user_name", user.getName());
									in.putExtra("user_id", user.getUserId());
									startActivity(in);
								}
							}else{
								NormalUtil.showToast(getActivity(), json.getString("msg"));
							}
						}else{
							NormalUtil.showToast(getActivity(), R.string.doclist_error);
						}
					}
				});

				// Returns false without waiting for the type lookup, which completes
				// asynchronously in the callback above.
				return false;
			}
			@Override
			public boolean onClickMessage(Context arg0, RongIMClient.Message message) {
				// Location messages open the map screen with the message content as the extra.
				// Rich-content messages open ExcelActivity with the message's extra string as
				// "excellink". Other message types get no handling here.
				if (message.getContent() instanceof LocationMessage) {
					Intent intent = new Intent(arg0, LocationActivity.class);
					intent.putExtra("location", message.getContent());
					arg0.startActivity(intent);

				} else if (message.getContent() instanceof RichContentMessage) {
					RichContentMessage mRichContentMessage = (RichContentMessage) message.getContent();
					Log.d("Begavior", "extra:" + mRichContentMessage.getExtra());
					Intent it = new Intent(arg0, ExcelActivity.class);
					it.putExtra("excellink", mRichContentMessage.getExtra());
					arg0.startActivity(it);
				}

				return false;
			}
		});
	}

	/**
	 * 查询用户是否有随访申请
	 */

	public void searchApplicantByDr() {
		try {
		Map<String, String> map=new HashMap<String,String>();
		// Sends the logged-in doctor's uid as "did". Anything thrown while building or issuing the
		// request is caught and printed below.
		map.put("did",RongYunUtil.getCurrentLoginReponseEntity(getActivity()).getUserinfo().getUid()+"");
		HttpClientUtil.doPost(getActivity(),"http://server.example/interfaces/service/searchApplicantCount", map, new HttpClientUtil.HttpCallBack() {
			@Override
			public void callBack(String result) {
				if (result != null) {
					JSONObject json = JSONObject.parseObject(result);
					if (json.getBooleanValue("state")) {
						String strData = json.getString("data");
						if (strData!=null) {
							JSONObject jsonData = JSONObject.parseObject(strData);
							String count = jsonData.getString("count");
							if (count!=null){
							// Example: count "3" sets loadCount to 1 and starts the flashing;
							// count "0" stops any running animation and sets loadCount to 0. A
							// missing count or data field leaves the state unchanged.
							if (Integer.parseInt(count)>0) {
								loadCount=1;
								startMessageAnim();
							}else{
								img_msg_trumpet.clearAnimation();
								loadCount=0;
								}
							}
						}
					} else {
						NormalUtil.showToast(getActivity(), json.getString("msg"));
					}
				} else {
					NormalUtil.showToast(getActivity(), R.string.doclist_error);
				}
			}
		});

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the trumpet reflects the latest pending count whenever the tab
		// comes back into view.
		searchApplicantByDr();
	}
	
	/**
	 *消息动画
	 */
	private void startMessageAnim() {
		// Starts the loop only when no animation is attached, so repeated positive counts don't
		// stack a second loop on the icon.
		if (img_msg_trumpet.getAnimation() == null) {
			final AlphaAnimation showAnim = new AlphaAnimation(
					1.0f, 0.0f);
			showAnim.setDuration(timeInterval);
			final AlphaAnimation hideAnim = new AlphaAnimation(
					0.0f, 1.0f);
			hideAnim.setDuration(timeInterval);

			// Each animation starts the other when it ends, giving an endless fade-out and fade-in
			// cycle that stops only when clearAnimation is called.
			showAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					img_msg_trumpet.startAnimation(hideAnim);
				}
			});
			hideAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					img_msg_trumpet.startAnimation(showAnim);
				}
			});

			img_msg_trumpet.startAnimation(showAnim);
		}
	}




	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the flashing loop before the view is detached.
		img_msg_trumpet.clearAnimation();
		if (broadcastReciver != null) {
			getActivity().unregisterReceiver(broadcastReciver);
			broadcastReciver = null;
		}
		// Detaching the cached view from its parent lets onCreateView return the same instance
		// when the fragment's view is created again.
		if (view != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}

	}
	/**
	 * 获取当前登录实体
	 * @return
	 */
	private LoginReponseEntity  getCurrentLoginReponseEntity(){
		String account = ShareManager.getAccount(getActivity());
		LoginReponseEntity entity = JSONObject.parseObject(account, LoginReponseEntity.class);
		return entity;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
					case 10:// 公用消息框页面返回
						String str = data.getStringExtra("strResult");
						// Refreshes the pending count unless the message box returned "0" in its
						// "strResult" extra.
						if (!str.equals("0")) {
							searchApplicantByDr();
						}
						break;
					default:
						break;
				}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 只显示选中项下方的指示线
	 */
	private void changeLine(int index) {
		// Hides all four indicator lines and then shows the one at index, which must be between 0
		// and 3. It relies on views having been filled by initView.
		for (int i = 0; i < views.size(); i++) {
			views.get(i).setVisibility(View.GONE);
		}
		views.get(index).setVisibility(View.VISIBLE);
	}

	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-queries the pending application count whenever a "flush_msgbox" broadcast arrives
			// while this receiver is registered.
			if (intent.getAction().equals("flush_msgbox")) {
				searchApplicantByDr();
			}
		}
	}

}
