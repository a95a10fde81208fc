/*
 * Lets a doctor pick up to five specialty tags, from a fixed preset list or typed in by hand.
 * mTags holds the presets and mTagsed the selection, which starts from the "TAGS" intent extra
 * when present. Tapping a preset toggles it, typing adds a custom tag, and tapping a selected tag
 * removes it. Each local change also posts to the server: addSpecialtyTag stores the returned sid
 * on the tag objects, and deleteSpecialtyTag later sends that sid back. Leaving by the back arrow
 * or back key sends a "send_notify" broadcast and finishes.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.ui.widget.label.Tag;
import com.solvelia.tyjy.pubdoc.ui.widget.label.TagListView;
import com.solvelia.tyjy.pubdoc.ui.widget.label.TagView;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.HttpClientUtil;
import com.solvelia.tyjy.pubdoc.util.NormalUtil;
import com.solvelia.tyjy.pubdoc.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: DocGoodAtActivity
 * @Description: 医生擅长界面
 */
public class DocGoodAtActivity extends BaseActivity {

	/**
	 * @Description: 未选择的标签
	 */
	private TagListView tagListView;

	/**
	 * @Description: 已选择的标签
	 */
	private TagListView tagListViewed;

	/**
	 * @Description: 返回到上一页
	 */
	private ImageView img_backAdd;

	/**
	 * @Description: 已选标签数
	 */
	private TextView tv_added;

	/**
	 * @Description: 添加标签
	 */
	private TextView tv_add;

	/**
	 * @Description: 搜索标签
	 */
	private EditText et_seach;

	/**
	 * 可选标签
	 */
	private List<Tag> mTags = new ArrayList<Tag>();

	/**
	 * 初始化界面已选择标签
	 */
	private List<Tag> mTagsed = new ArrayList<Tag>();


	/**
	 * 标题属性
	 */
	private final String[] titles = {
			"1型", "2型", "老人", "孕妇",
			"肥胖","青少年","并发症","特殊型",
			"甲状腺", "高血压", "骨质疏松", "血糖调控",
			"糖尿病足", "精神并发症", "妊娠糖尿病", "糖尿病前期",
			"动态血糖监测", "饮食锻炼指导"
		};


	/**
	 * 监听事件
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.img_backAdd:
				// The hardware back key in onKeyDown sends the same "send_notify" broadcast, so
				// both ways of leaving notify receivers alike.
				Intent intent = new Intent("send_notify");
				sendBroadcast(intent);
				finish();
				break;

			case R.id.tv_add:
				// The cap of 5 counts everything in mTagsed, preset picks and custom tags
				// together.
				if (mTagsed.size() < 5) {// 最多选5个标签
					String t = et_seach.getText().toString().trim();// 添加标签

					if (StringUtil.isEmpty(t)){// 为空判断
						NormalUtil.showToast(mBaseActivity, "请输入标签");
						return;
					} else if (et_seach.length() > 6) {// 字数限制
						NormalUtil.showToast(mBaseActivity, "已超出6个字符");
						return;
					} else {
						// 格式限制
						String regex = "^[\u4E00-\u9FA5a-zA-Z]*$";
						// Only CJK ideographs in the range U+4E00 to U+9FA5 and ASCII letters
						// pass; "A1" or "a b" fail, since digits and inner spaces are outside the
						// class.
						if (!t.matches(regex)) {
							NormalUtil.showToast(mBaseActivity, "只能输入汉字和英文");
							return;
						}
						// 判断该标签是不是已经在可以选择的列表中
						for (int i = 0; i < mTags.size(); i++) {
							// A typed name equal to a preset is refused; the preset must be tapped
							// instead, so it gets its checked state.
							if (t.equals(mTags.get(i).getSpecialtyTag())) {
								NormalUtil.showToast(mBaseActivity, "要添加的标签是可选标签");
								return;
							}
						}

						// 判断是否重复
						for (int i = 0; i < mTagsed.size(); i++) {
							if (t.equals(mTagsed.get(i).getSpecialtyTag())) {
								NormalUtil.showToast(mBaseActivity, "该标签已经添加了");
								return;
							}
						}

						// The new tag is listed at once; its sid arrives only later, in the server
						// callback.
						Tag t1 = new Tag();
						t1.setSpecialtyTag(t);
						t1.setBackgroundResId(R.drawable.tag_normal);
						t1.setShowDel(true);
						mTagsed.add(t1);
						tagListViewed.setTags(mTagsed);
						tv_added.setText("已选择" + mTagsed.size() + "个标签");

						// Null for the preset argument, since a custom tag has no preset object to
						// receive the sid.
						addSpecialtyTag(t, null, t1);
						break;
					}
				} else {
					NormalUtil.showToast(mBaseActivity, "最多选择5个标签");
				}
				break;
			default:
				break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SupportLollinpop();
		setContentView(R.layout.activity_doc_good_at);
		initView();
	}


	/**
	 * 初始化页面
	 */
	private void initView(){
		img_backAdd = (ImageView) findViewById(R.id.img_backAdd);
		img_backAdd.setOnClickListener(listener);
		et_seach = (EditText) this.findViewById(R.id.et_seach);
		tv_add = (TextView) findViewById(R.id.tv_add);
		tv_add.setOnClickListener(listener);
		tv_added = (TextView) findViewById(R.id.tv_added);
		tagListViewed = (TagListView) findViewById(R.id.tagListViewed);
		tagListView = (TagListView) findViewById(R.id.tagListView);


        // The status bar placeholder view is shown only on API 21 and above.
        if(Build.VERSION.SDK_INT>=21){
            findViewById(R.id.support_state_bar).setVisibility(View.VISIBLE);
        }


		// 初始化未选择的标签
        setUpData();

		tagListView.setOnTagClickListener(new TagListView.OnTagClickListener() {
			@Override
			public void onTagClick(TagView tagView, Tag tag) {
				// A checked preset is unchecked, and the selected entry with the same name is
				// removed locally and on the server.
				if (tag.isChecked()) {
					tag.setChecked(false);
					tag.setBackgroundResId(R.drawable.tag_normal);
					tagListView.setTags(mTags);

					for (int i = 0; i < mTagsed.size(); i++) {
						if (tag.getSpecialtyTag().equals(mTagsed.get(i).getSpecialtyTag())) {
							// Uses the selected copy, whose sid was set by the add callback
							// alongside the preset's.
							deleteSpecialtyTag(mTagsed.get(i));

							mTagsed.remove(i);
							tagListViewed.setTags(mTagsed);
							tv_added.setText("已选择" + mTagsed.size() + "个标签");
						}
					}
				} else {
					if (mTagsed.size() < 5) {
						tag.setChecked(true);
						tag.setBackgroundResId(R.drawable.tag_pressed);
						tagListView.setTags(mTags);

						// The selected list gets its own Tag, so it can show the normal background
						// and a delete marker while the preset shows as pressed.
						Tag t = new Tag();
						t.setSpecialtyTag(tag.getSpecialtyTag());
						t.setBackgroundResId(R.drawable.tag_normal);
						t.setShowDel(true);
						mTagsed.add(t);
						tagListViewed.setTags(mTagsed);

						tv_added.setText("已选择" + mTagsed.size() + "个标签");
						// Passing both objects lets the callback write the same sid onto the
						// preset and its selected copy.
						addSpecialtyTag(tag.getSpecialtyTag(), tag, t);
					} else {
						NormalUtil.showToast(mBaseActivity, "最多选择5个标签");
					}
				}
			}
		});

		// Tapping a selected tag removes it, unchecks any preset with the same name, then deletes
		// it on the server by the clicked tag's sid.
		tagListViewed.setOnTagClickListener(new TagListView.OnTagClickListener() {
			@Override
			public void onTagClick(TagView tagView, Tag tag) {
				for (int i = 0; i < mTagsed.size(); i++) {
					if (tag.getSpecialtyTag().equals(mTagsed.get(i).getSpecialtyTag())) {
						mTagsed.remove(i);
						tagListViewed.setTags(mTagsed);
					}
				}
				for (int i = 0; i < mTags.size(); i++) {
					if (tag.getSpecialtyTag().equals(mTags.get(i).getSpecialtyTag())) {
						mTags.get(i).setChecked(false);
						mTags.get(i).setBackgroundResId(R.drawable.tag_normal);
						tagListView.setTags(mTags);
					}
				}
				tv_added.setText("已选择" + mTagsed.size() + "个标签");
				deleteSpecialtyTag(tag);
			}
		});
	}


	/**
	 * 初始化未选标签
	 */
	private void setUpData() {
		// Presets are rebuilt from titles on each onCreate, all unchecked until matched below.
		for (int i = 0; i < titles.length; i++) {
			Tag tag = new Tag();
			tag.setSpecialtyTag(titles[i]);
			mTags.add(tag);
		}

		// When present, the extra replaces mTagsed with the passed list object itself.
		List tag = (List<Tag>) this.getIntent().getSerializableExtra("TAGS");
		if (tag != null) {
			mTagsed = tag;
		}

		// Each incoming tag gets a delete marker, and presets with the same name are shown
		// checked; custom names match no preset and appear only in the selected list.
		if (mTagsed.size() > 0) {
			tv_added.setText("已选择" + mTagsed.size() + "个标签");
			for (int i = 0; i < mTagsed.size(); i++) {
				mTagsed.get(i).setShowDel(true);
				for (int j = 0; j < mTags.size(); j++) {
					if (mTagsed.get(i).getSpecialtyTag().equals(mTags.get(j).getSpecialtyTag())) {
						mTags.get(j).setChecked(true);
						mTags.get(j).setBackgroundResId(R.drawable.tag_pressed);
					}
				}
			}
			tagListViewed.setTags(mTagsed);
		}

		tagListView.setTags(mTags);
	}


	/**
	 * @Description: 调用接口将标签添加到数据库并返回sid
	 * @param specialtyTag 擅长标签
	 */
	public void addSpecialtyTag(final String specialtyTag, final Tag t, final Tag t1) {
		try {
			Map<String, String> param = new HashMap<>();
			// The doctor id comes from the logged-in user's uid; any exception while building or
			// sending the request is only printed.
			param.put("did", Long.toString(getCurrentLoginReponseEntity().getUserinfo().getUid()));
			param.put("specialtyTag", specialtyTag);
			HttpClientUtil.doPost(DocGoodAtActivity.this,
					"http://tyjy.example/interfaces/doctor/addSpecialtyTag", param, new HttpClientUtil.HttpCallBack() {
						@Override
						public void callBack(String result) {
							// A null result is ignored silently; the tag then stays listed locally
							// with no sid set here.
							if (result != null) {
								JSONObject json = JSONObject.parseObject(result);
								// The search field is cleared only on success, so after a failed
								// add the typed text remains.
								if (json.getBooleanValue("state")) {
									Long sid = json.getJSONObject("data").getLong("sid");// 返回标签数据库id
									if (t != null) {
										t.setSid(sid);
									}
									t1.setSid(sid);
									et_seach.setText("");
								}
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * @Description: 调用接口将标签删除
	 * @param t 标签
	 */
	public void deleteSpecialtyTag(final Tag t) {
		try {
			Map<String, String> param = new HashMap<>();
			// This sid is the one stored by addSpecialtyTag's callback.
			param.put("sid", Long.toString(t.getSid()));
			HttpClientUtil.doPost(DocGoodAtActivity.this,
					"http://tyjy.example/interfaces/doctor/deleteSpecialtyTag", param, new HttpClientUtil.HttpCallBack() {
						@Override
						public void callBack(String result) {
							if (result != null) {
								JSONObject json = JSONObject.parseObject(result);
								if (!json.getBooleanValue("state")) {// 删除失败：告知，标签仍在服务器上
									NormalUtil.showToast(mBaseActivity, json.getString("msg"));
								}
							} else {
								// A null result shows the generic error string, while a false
								// state shows the server's own msg.
								NormalUtil.showToast(mBaseActivity, R.string.doclist_error);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 点击空白处隐藏输入法键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Android calls this only for touches no view consumed, so a tap on empty space hides the
		// keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
				// 隐藏软键盘
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The broadcast and finish happen before super runs, for the back key only; other keys go
		// straight to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent("send_notify");
			sendBroadcast(intent);
			DocGoodAtActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
