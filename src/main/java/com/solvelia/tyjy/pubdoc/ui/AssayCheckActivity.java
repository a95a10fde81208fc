/*
 * Shows one lab sheet chosen by the "lid" intent extra: its images in a swipeable pager with a
 * page counter, its type, its note and a comment list. It also lets the user add comments.
 * initViews binds the views and calls queryAssay, whose callback rebuilds viewList and pathList,
 * attaches the pager adapter and hands the comment list to CommentsAdapter. Sending a comment
 * appends it to the shared arrayList at once and then posts it to the server, so the list updates
 * without a reload.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solvelia.tyjy.helper.AjaxCallBack;
import com.solvelia.tyjy.helper.AjaxStatus;
import com.solvelia.tyjy.helper.FastHttp;
import com.solvelia.tyjy.helper.JsonUtil;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.ui.widget.MyDialog2;
import com.solvelia.tyjy.pubdoc.ui.widget.MyListView;
import com.solvelia.tyjy.pubdoc.ui.widget.MyScrollView;
import com.solvelia.tyjy.pubdoc.ui.widget.ZoomableImageView;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.HttpClientUtil;
import com.solvelia.tyjy.pubdoc.util.NormalUtil;
import com.solvelia.tyjy.pubdoc.util.RongYunUtil;
import com.solvelia.tyjy.pubdoc.util.manager.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssayCheckActivity extends BaseActivity{
	/**顶部图片*/
	private ViewPager goods_pager;
	/**返回上一页*/
	private ImageView img_back;
	private TextView tv_page;
	private TextView tv_assay_type;
	private TextView tv_date;
	/**评论信息集合*/
	private ArrayList<HashMap<String, String>> arrayList;
	/**备注*/
	private TextView tv_remarks;
	/**记录化验评论*/
	private TextView tv_record_assay;
	protected static List<View> viewListPics;
	protected static List<ZoomableImageView> goods_pager_images;
	/**
	 * viewList and pathList hold one ImageView and one image URL for each entry of the server's
	 * "urls" list, kept at matching indexes so a tapped page can open the full list at its own
	 * position.
	 */
	private List<View> viewList;
	private ArrayList<String> pathList;
	/**评论集合*/
	private MyListView lv_comments;
	/**评论列表适配器*/
	private CommentsAdapter commentsAdapter;
	private RelativeLayout rl_viewpager;
	private MyScrollView myScrollView;
	/**
	 * One-based type code from the server, used as assayTypeNames[type - 1].
	 */
	private int type;
	private String[] assayTypeNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assay_check);
		initViews();
	}
	private void initViews() {
		// The position in this array is the server type code minus one, so type 1 picks the first
		// name and type 11 the last.
		assayTypeNames = new String[]{"颈动脉B超","验血化验单","头颅CT","心超","心电图","冠脉CT","肌电图","24小时尿微量白蛋白","尿肌酐/尿蛋白比值","尿常规","眼科检查"};
		goods_pager = (ViewPager) findViewById(R.id.goods_pager);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(fmOnClickListener);
		tv_page = (TextView) findViewById(R.id.tv_page);
		tv_record_assay = (TextView) findViewById(R.id.tv_record_assay);
		tv_record_assay.setOnClickListener(fmOnClickListener);
		tv_assay_type = (TextView) findViewById(R.id.tv_assay_type);
		tv_date = (TextView) findViewById(R.id.tv_date);
		lv_comments = (MyListView) findViewById(R.id.lv_comments);
		rl_viewpager = (RelativeLayout) findViewById(R.id.rl_viewpager);
		LinearLayout.LayoutParams pagerParams = (LinearLayout.LayoutParams) rl_viewpager.getLayoutParams();
		// The image area takes a third of the screen height; for example, a 1920 px screen gives a
		// 640 px pager.
		int screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		pagerParams.height = screenHeight/3;
		rl_viewpager.setLayoutParams(pagerParams);
		sendLayout = (RelativeLayout)findViewById(R.id.sendLayout);
		et_msg = (EditText) findViewById(R.id.et_msg);
		tv_send_msg = (TextView)findViewById(R.id.tv_send_msg);
		tv_send_msg.setOnClickListener(fmOnClickListener);
		myScrollView = (MyScrollView) findViewById(R.id.myScrollView);
		tv_date.setText(getIntent().getStringExtra("date"));
		commentsAdapter = new CommentsAdapter(mBaseActivity);
		lv_comments.setAdapter(commentsAdapter);
		tv_remarks = (TextView) findViewById(R.id.tv_remarks);
		goods_pager.setOnPageChangeListener(new MyOnPageChangeListener());
		queryAssay();

		// A touch on the scroll view while some view holds focus hides both the keyboard and the
		// comment box.
		myScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					/**隐藏软键盘*/
					if (AssayCheckActivity.this.getCurrentFocus() != null) {
						if (AssayCheckActivity.this.getCurrentFocus().getWindowToken() != null) {
							hiddenKeybord();
							sendLayout.setVisibility(View.GONE);  // 隐藏layout
						}
					}
				}
				// Returning false leaves the touch unconsumed, so the scroll view still scrolls.
				return false;
			}
		});
		myScrollView.scrollTo(0, 0);
	}

	View.OnClickListener fmOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.img_back:
					AssayCheckActivity.this.finish();
					break;
				case R.id.tv_record_assay:
					// 弹出输入框
					popupInputMethodWindow();
					// The comment box appears empty and focused above the keyboard.
					sendLayout.setVisibility(View.VISIBLE);
					et_msg.setText("");
					et_msg.requestFocus();
					break;
				case R.id.tv_send_msg:
					String note = et_msg.getText().toString();
					// An empty note only shows a toast; nothing is added or sent.
					if(!StringUtil.isNotNull(note)){
						NormalUtil.showToast(mBaseActivity, "请输入评论");
					}else{
						hiddenKeybord();
						sendLayout.setVisibility(View.GONE);
						HashMap<String, String> hashMap = new HashMap<String, String>();
						// The new entry uses the same keys as the server's comment entries,
						// "uidRealname" and "comment", so CommentsAdapter renders it like the
						// loaded ones.
						hashMap.put("uidRealname", RongYunUtil.getCurrentLoginReponseEntity(mBaseActivity).getUserinfo().getNickname());
						hashMap.put("comment", note);
						// arrayList stays null when the server returned no "commentViews", so it
						// is created here before the first local comment.
						if(arrayList == null){
							arrayList = new ArrayList<HashMap<String, String>>();
						}
						arrayList.add(hashMap);
						commentsAdapter.setData(arrayList);
						commentsAdapter.notifyDataSetChanged();

						Map<String,String> map = new HashMap<String,String>();
						map.put("lid", getIntent().getStringExtra("lid"));
						map.put("comment", note);
						map.put("uid", Long.toString(RongYunUtil.getCurrentLoginReponseEntity(mBaseActivity).getUserinfo().getUid()));
						// The post carries the sheet's lid, the text and the user id. The comment
						// is already on screen before the reply arrives, and a null reply shows no
						// message.
						HttpClientUtil.doPost(
								AssayCheckActivity.this,
								"http://tyjy.example/interfaces/record/commentLaboratorySheet", map,
								new HttpClientUtil.HttpCallBack() {

									@Override
									public void callBack(String str) {
										if (str != null) {
											JSONObject json = JSONObject.parseObject(str);
											if (json.getBooleanValue("state")) {
												NormalUtil.showToast(mBaseActivity, "评论成功");
											} else {
												NormalUtil.showToast(AssayCheckActivity.this, "评论出现异常");
											}
										}
									}

								});
					}

					break;
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private MyDialog2 mProgressDialog;
	/**查询化验单信息*/
	public void queryAssay() {
		try{
			showLoadingView();			
			AjaxCallBack cb = new AjaxCallBack() {
				@Override
				public void callBack(AjaxStatus sta) {
					// The dialog is dismissed before any parsing, so it closes whether or not the
					// reply has usable data.
					dismissLoadingView();
					if(sta!=null){
						JsonUtil json = new JsonUtil();
						Object object = json.initJson(sta.getContentAsString());
						// Each level is type-checked before it is cast; a reply without a "data"
						// map leaves every field unchanged.
						if (object instanceof HashMap) {
							Map<String, Object> map = (HashMap<String, Object>) object;
							if(map.containsKey("data")&&map.get("data") instanceof HashMap){
								HashMap<String, Object> data = (HashMap<String, Object>) map.get("data");
								if(data.containsKey("urls")&&data.get("urls") instanceof ArrayList){
									ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) data.get("urls");
									// Both lists are replaced on each query, so a reload after
									// onActivityResult shows only the new images.
									viewList = new ArrayList<View>();
									pathList = new ArrayList<String>();
									for(int i = 0; i < list.size(); i++){
										ImageView imageView = new ImageView(AssayCheckActivity.this);
										ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
										imageView.setLayoutParams(layoutParams);
										viewList.add(imageView);
										String path = list.get(i).get("url").toString();
										pathList.add(path);
										// Glide first shows a thumbnail at a tenth of full size,
										// caches both the source and the result on disk, and falls
										// back to bg_default_img if the load fails. Any exception
										// thrown while building the request is only printed.
										try {
											((DrawableTypeRequest) Glide.with(AssayCheckActivity.this)
													.load(path)
													.thumbnail(0.1f))//缩略图
													.asBitmap()
													.error(R.drawable.bg_default_img)// 请求失败时显示的图片
													.diskCacheStrategy(DiskCacheStrategy.ALL)
													.centerCrop()
													.into(imageView);
										}catch (Exception e){
											e.printStackTrace();
										}
									}
									goods_pager.setAdapter(new MyPagerAdapter(AssayCheckActivity.this));
									goods_pager.setCurrentItem(0);
									// The counter starts on the first page; for example, three
									// images show "1/3".
									tv_page.setText("1/" + viewList.size());
								}
								if(data.containsKey("type")){
									// The value's string form is parsed as an int; for example,
									// "3" picks the third name.
									type = Integer.valueOf(data.get("type").toString());
									tv_assay_type.setText("类型："+assayTypeNames[type-1]);
								}
								if(data.containsKey("note")){
									// An empty note arrives as the text "null", which is swapped
									// for a placeholder.
									if(!data.get("note").toString().equals("null")){
										tv_remarks.setText("备注：" + data.get("note").toString());
									}else{
										tv_remarks.setText("备注：暂无备注");
									}
								}
								// 评论
								if(data.containsKey("commentViews")&&data.get("commentViews") instanceof ArrayList){
									// arrayList is replaced by the server list, so later local
									// comments are appended to it.
									arrayList = (ArrayList<HashMap<String, String>>) data.get("commentViews");
									commentsAdapter.setData(arrayList);
									commentsAdapter.notifyDataSetChanged();
								}								
							}
						}
					}
				}
			};
			Map<String,String> map = new HashMap<String,String>();
			map.put("lid", getIntent().getStringExtra("lid"));
			FastHttp.ajax("http://tyjy.example/interfaces/record/searchLaboratorySheetByLidWithComment",map,cb);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
		@Override public void onPageScrollStateChanged(int arg0) { }
		@Override public void onPageScrolled(int arg0, float arg1, int arg2) {}
		@Override public void onPageSelected(int page) {
			// page is zero-based, and page + 1 is added as ints before the string join, so the
			// second of three pages reads "2/3".
			tv_page.setText(page+1 + "/" + viewList.size());
		}
	}
	
	class MyPagerAdapter extends PagerAdapter{
		Context context;
		public MyPagerAdapter(Context con ){
			
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView(viewList.get(position));
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so a page matches its key by identity.
			return arg0 == arg1;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Tapping a page opens SingleGoodsPicsActivity at that position with every image path
			// and "signPic" set to "2".
			viewList.get(position).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AssayCheckActivity.this, SingleGoodsPicsActivity.class);
					intent.putExtra("page", position);
					intent.putExtra("signPic", "2");
					intent.putStringArrayListExtra("path", pathList);
					startActivity(intent);
				}
			});
			container.addView(viewList.get(position), 0);
			return viewList.get(position);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK){
			switch(requestCode){
				// A RESULT_OK with request code 1 reloads the sheet; other results are ignored.
				case 1:
					queryAssay(); 
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	/**展示dialog*/
	public void showLoadingView() {
		// A new dialog is created and shown only when none is held. dismissLoadingView clears the
		// field, so the next query builds a fresh dialog.
		if (mProgressDialog == null) {
			mProgressDialog = new MyDialog2(this, R.style.dialog2);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}
	}

	/**隐藏dialog*/
	@Override
	public void dismissLoadingView() {
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}

	/**评论列表适配器*/
	class CommentsAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private Context context;
		private ArrayList<HashMap<String, String>> data;
		public CommentsAdapter(Context con){
			context = con;
			inflater = LayoutInflater.from(context);
		}

		public void setData(ArrayList<HashMap<String, String>> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			// With no data set the list is simply empty.
			return data==null?0:data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Rows are inflated once and then reused through the Holder stored in the view's tag.
			if(convertView==null){
				holder = new Holder();
				convertView = inflater.inflate(R.layout.item_textview2, null);
				holder.text1 = (TextView) convertView.findViewById(R.id.text1);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			HashMap<String, String> map = data.get(position);
			// Each row reads "name：comment", built from the map's "uidRealname" and "comment"
			// keys.
			holder.text1.setText(map.get("uidRealname")+"："+map.get("comment"));
			return convertView;
		}
		class Holder{
			TextView text1;
		}
	}
	/**
	 * 显示输入法窗口.
	 */
	public void popupInputMethodWindow() {
		// toggleSoftInput flips the keyboard state, showing it when it is hidden. This method also
		// stores imm, which hiddenKeybord needs.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	private InputMethodManager imm;
	private EditText et_msg;
	private TextView tv_send_msg;

	// 关闭软键盘
	public void hiddenKeybord(){
		// imm is only set in popupInputMethodWindow, so this does nothing until the comment box
		// has been opened once.
		if (imm != null) {
			boolean isOpen = imm.isActive();
			if(isOpen){
				if(imm != null){
					View current = AssayCheckActivity.this.getCurrentFocus();
					if (current != null) {
						imm.hideSoftInputFromWindow(current.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			}
		}
	}
	private RelativeLayout sendLayout;
}
