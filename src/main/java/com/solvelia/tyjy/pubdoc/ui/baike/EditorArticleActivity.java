/*
 * An Android screen where a doctor writes an article and posts it to a server as a multipart
 * request. The category, source and style are picked from bottom-anchored list dialogs and stored
 * as int codes, where 0 (or -1 for style) means not chosen yet. An optional image comes from the
 * camera or the gallery through onActivityResult, which sets the preview and picPath. The submit
 * handler checks the choices and text, then calls doctorUploadPost, whose callback either leaves
 * the screen or clears the form for another article.
 */
package com.solvelia.tyjy.pubdoc.ui.baike;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.ui.widget.ActionSheetDialog;
import com.solvelia.tyjy.pubdoc.ui.widget.AmountSetTypeDialog;
import com.solvelia.tyjy.pubdoc.ui.widget.MyDialog;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.HttpClientUtil;
import com.solvelia.tyjy.pubdoc.util.ImageUtil;
import com.solvelia.tyjy.pubdoc.util.NormalUtil;
import com.solvelia.tyjy.pubdoc.util.StringUtil;
import com.solvelia.tyjy.pubdoc.util.android.ComponentInteractive;
import com.solvelia.tyjy.pubdoc.util.application.MyApp;
import com.solvelia.tyjy.pubdoc.util.manager.ShareUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Also acts as the touch listener for the article body, so that field can scroll inside its
 * parent.
 */
public class EditorArticleActivity extends BaseActivity implements View.OnTouchListener{
	/** 拍照 */
	public static final int TAKE_PHOTO = 1;
	/** 从相册获取 */
	public static final int PHOTOS = 2; 
	private TextView btn_usubmit,article_style,article_from,article_style2;
	private RelativeLayout ll_style,ll_from,rl_style;
	private ImageView img_photo,img_photo_bg;
	/**
	 * Last decoded image; the preview always shows a mutable copy of it, not this object itself.
	 */
	private Bitmap bitmap;
	/**
	 * Path sent as previewFile; null means no image is attached to the upload.
	 */
	private String picPath;
	private MyApp myApp;
	private EditText et_title,et_article_details;
	/**
	 * Category code sent as postType: list index 0 gives 1 and index n>0 gives n+2, so values are
	 * 1, 3, 4, 5, 6 or 7 and 2 is never produced.
	 */
	private int type=0;// 文章类型
	/**
	 * Source code: 原创 gives 1, 转载 gives 2.
	 */
	private int postCreateType=0;// 文章来源
	/**
	 * Not reset after a successful post, unlike type and postCreateType, and never sent to the
	 * server.
	 */
	private int articleType=-1;//文章样式：0-图文；1-纯文本
	private final String mPageName="EditorArticleActivity";// 友盟统计。
	/**
	 * Visible only while articleType is 0.
	 */
	private LinearLayout ll_bkimg;// 图文时有
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor_article);
		// Must run after setContentView, since initView looks up views in that layout.
		initView();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);  // 统计页面
}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);  // 统计页面
}
	private void initView(){
		myApp = (MyApp)getApplication();
		View v=findViewById(R.id.img_backAdd);
		v.setOnClickListener(fmOnClickListener);
		et_title = (EditText) findViewById(R.id.et_title);
		et_article_details = (EditText) findViewById(R.id.et_article_details);
		btn_usubmit = (TextView) findViewById(R.id.btn_usubmit);
		article_style = (TextView) findViewById(R.id.article_style);
		article_from = (TextView) findViewById(R.id.article_from);
		article_style2= (TextView) findViewById(R.id.article_style2);
		img_photo = (ImageView) findViewById(R.id.img_photo);
		img_photo_bg = (ImageView) findViewById(R.id.img_photo_bg);
		ll_bkimg= (LinearLayout) findViewById(R.id.ll_bkimg);
		ll_style = (RelativeLayout) findViewById(R.id.ll_style);
		ll_from = (RelativeLayout) findViewById(R.id.ll_from);
		rl_style = (RelativeLayout) findViewById(R.id.rl_style);
		ll_style.setOnClickListener(fmOnClickListener);
		ll_from.setOnClickListener(fmOnClickListener);
		rl_style.setOnClickListener(fmOnClickListener);
		img_photo.setOnClickListener(fmOnClickListener);
		btn_usubmit.setOnClickListener(fmOnClickListener);
        // Lets the body text scroll on its own instead of the parent taking the drag.
        et_article_details.setOnTouchListener(this);
	}
	
	/**
	 * While a finger is on the body field, the parent is told not to intercept, and is released on
	 * ACTION_UP. Returning false leaves the EditText to handle the event normally.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.et_article_details:
			// 通知父控件不截获Touch事件
			v.getParent().requestDisallowInterceptTouchEvent(true);
			
			// ACTION_MASK strips the pointer index bits so multi-touch actions still compare
			// correctly.
			switch (event.getAction() & MotionEvent.ACTION_MASK){
			case MotionEvent.ACTION_UP:
				//再设置回false
				v.getParent().requestDisallowInterceptTouchEvent(false);
				return false;
				
			default:
				break;
			}
			
			break;

		}
		
		return false;
	}
	
	/**
	 * One listener for every clickable view, dispatched by view id.
	 */
	View.OnClickListener fmOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_backAdd:
				finish();
				break;
			case R.id.btn_usubmit:
				// Disabled first to block double submits; each failed check below shows a toast
				// and re-enables it. Checks run in order: category, source, style, title, body.
				btn_usubmit.setEnabled(false);
				if(type==0){
					NormalUtil.showToast(mBaseActivity, "请选择文章类型");
					btn_usubmit.setEnabled(true);
				}else{
					if(postCreateType==0){
						NormalUtil.showToast(mBaseActivity, "请选择文章来源");
						btn_usubmit.setEnabled(true);
					}else{
						if(articleType==-1){
							NormalUtil.showToast(mBaseActivity, "请选择文章样式");
							btn_usubmit.setEnabled(true);
						}else{
							
							if(StringUtil.isEmpty(et_title.getText().toString())){
								NormalUtil.showToast(mBaseActivity, "请输入文章标题");
								btn_usubmit.setEnabled(true);
							}else{
								if(StringUtil.isEmpty(et_article_details.getText().toString())){
									NormalUtil.showToast(mBaseActivity, "请输入文章内容");
									btn_usubmit.setEnabled(true);
								}else{
									// Plain text asks for confirmation first; cancelling
									// re-enables the button and sends nothing.
									if(articleType==1){
										MyDialog.Builder bu = new MyDialog.Builder(EditorArticleActivity.this,null,null,3);
										bu.setPositiveButton(new android.content.DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												doctorUploadPost();
												dialog.dismiss();
											}
										}).setNegativeButton(new android.content.DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												btn_usubmit.setEnabled(true);
												dialog.dismiss();
											}
										}).create().show();
									}else{
										// Image-text mode does not require an image; with picPath
										// null no previewFile is sent.
										doctorUploadPost();
									}
								}
							}
						}
					}
				}break;
			case R.id.ll_style:
				final String[] styleItems = { "合理运动", "饮食百科", "早发现", "并发症的防与治",
						"药物治疗", "中药调养" };
				final AmountSetTypeDialog styleDialog = new AmountSetTypeDialog(
						EditorArticleActivity.this, styleItems,
						new AmountSetTypeDialog.PrioListenerSetType() {
							@Override
							public void refreshTimeUIType(int amount) {
								article_style.setText(styleItems[amount]);
								// For example, choosing 饮食百科 (index 1) gives type 3, and 合理运动
								// (index 0) gives type 1.
								if(amount>0){
									type=amount+2;
								}else{
									type=amount+1;
								}
							}
						}, myApp.widthPixels, myApp.highPixels);
				Window styleWindow = styleDialog.getWindow();
				styleWindow.setGravity(Gravity.BOTTOM);
				styleWindow.setWindowAnimations(R.style.dialogstyle); // 添加动画
				styleDialog.setCancelable(true);
				styleDialog.show();
				break;
			case R.id.ll_from:
				final String[] fromItems = { "原创", "转载"};
				final AmountSetTypeDialog fromDialog = new AmountSetTypeDialog(
						EditorArticleActivity.this, fromItems,
						new AmountSetTypeDialog.PrioListenerSetType() {
							@Override
							public void refreshTimeUIType(int amount) {
								article_from.setText(fromItems[amount]);
								// Index 0 or 1 becomes 1 or 2, keeping 0 free to mean unchosen.
								postCreateType=amount+1;
							}
						}, myApp.widthPixels, myApp.highPixels);
				Window fromWindow = fromDialog.getWindow();
				fromWindow.setGravity(Gravity.BOTTOM);
				fromWindow.setWindowAnimations(R.style.dialogstyle); // 添加动画
				fromDialog.setCancelable(true);
				fromDialog.show();
				break;
			case R.id.rl_style:
				final String[] contentTypeItems = { "图文", "纯文本"};
				final AmountSetTypeDialog contentTypeDialog = new AmountSetTypeDialog(
						EditorArticleActivity.this, contentTypeItems,
						new AmountSetTypeDialog.PrioListenerSetType() {
							@Override
							public void refreshTimeUIType(int amount) {
								article_style2.setText(contentTypeItems[amount]);
								// Switching to 纯文本 only hides the image row; picPath stays set and
								// is still uploaded.
								articleType=amount;
								if(amount==0){
									ll_bkimg.setVisibility(View.VISIBLE);
								}else{
									ll_bkimg.setVisibility(View.GONE);
								}
							}
						}, myApp.widthPixels, myApp.highPixels);
				Window contentTypeWindow = contentTypeDialog.getWindow();
				contentTypeWindow.setGravity(Gravity.BOTTOM);
				contentTypeWindow.setWindowAnimations(R.style.dialogstyle); // 添加动画
				contentTypeDialog.setCancelable(true);
				contentTypeDialog.show();
				break;
			// The action sheet launches the camera or the gallery with the request code that
			// onActivityResult matches.
			case R.id.img_photo:
				new ActionSheetDialog(EditorArticleActivity.this).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("拍照",
					ActionSheetDialog.SheetItemColor.Blue,new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							ComponentInteractive.launchCamera(mBaseActivity,TAKE_PHOTO);
						}
				}).addSheetItem("从相册选择",ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						ComponentInteractive.launchPhoto(mBaseActivity,PHOTOS);
					}
				}).show();
			break;
			}
		}
	};
	
		 @SuppressLint("NewApi")
			protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		        super.onActivityResult(requestCode, resultCode, data);
				// A cancelled camera or gallery leaves picPath and the
				// preview unchanged.
				if (resultCode == RESULT_OK) {
					switch (requestCode) {
					case TAKE_PHOTO:
						// The camera result path comes from ShareUtil, not from the Intent;
						// picPath is set only when decoding gave a bitmap.
						String fileName = ShareUtil.getCameraPhotoPath(EditorArticleActivity.this);
						if (fileName!=null) {
							try {
								bitmap = ImageUtil.revitionImageSizeBimp(fileName,EditorArticleActivity.this);
								Log.e("TAG", "拍照路径bitmap.isRecycled()-----" + (bitmap != null && bitmap.isRecycled()));
								if (bitmap!=null) {
									// A mutable copy goes to the preview, leaving bitmap itself
									// untouched.
									Bitmap mBitmap = bitmap.copy(bitmap.getConfig(), true);
									img_photo_bg.setImageBitmap(mBitmap);
									picPath = fileName;
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						break;
					case PHOTOS:
							// A null Intent from the gallery is only logged and leaves picPath as
							// it was.
							if (data!=null) {
								ContentResolver resolver = getContentResolver(); 
								Uri mImageCaptureUri = data.getData();
								if (mImageCaptureUri != null) {
									try {
										// Any failure here, including in the lookups below, falls
										// to the catch and is only logged; the preview may already
										// have been replaced by then.
										bitmap = MediaStore.Images.Media.getBitmap(resolver, mImageCaptureUri);
										Bitmap mBitmap = bitmap.copy(bitmap.getConfig(), true);
										if (bitmap!=null) {
											img_photo_bg.setImageBitmap(mBitmap);
											// First tries the Uri's own scheme; a document Uri
											// that gives no path falls back to the media-store
											// lookup below.
											picPath = getRealFilePath(EditorArticleActivity.this, mImageCaptureUri);
											if (picPath == null) {
												// 通过文档ID到媒体库中查找真实路径
											    String wholeID = DocumentsContract.getDocumentId(mImageCaptureUri);
											    // A document id such as "image:42" splits on the
											    // colon to "42", which is then matched against _ID
											    // in external images.
											    String id = wholeID.split(":")[1];
											    String[] column = { MediaStore.Images.Media.DATA };     
											    String sel = MediaStore.Images.Media._ID + "=?";
											    Cursor cursor1 = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[]{ id }, null);
											    int columnIndex = cursor1.getColumnIndex(column[0]);
											    // If no row matches, picPath stays null and the
											    // upload carries no previewFile.
											    if (cursor1.moveToFirst()) {
											    	picPath = cursor1.getString(columnIndex);
											    }
											    cursor1.close();
											}
											Log.e("TAG", "相册if路massPic径-----" + picPath);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}else{
								Log.v("TAG", "相册data的值==："+data);
							}
						break;
					}
				}
	}

	/**
	 * A Uri without a scheme or with the file scheme gives its path directly; a content Uri is
	 * queried for the DATA column. Any other scheme, a null or empty cursor, or a missing column
	 * yields null.
	 */
	public static String getRealFilePath( final Context context, final Uri uri ) {
	    if ( null == uri ) return null;
	    final String scheme = uri.getScheme();
	    String data = null;
	    if ( scheme == null )
	        data = uri.getPath();
	    else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
	        data = uri.getPath();
	    } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
	        Cursor cursor = context.getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );
	        if ( null != cursor ) {
	            if ( cursor.moveToFirst() ) {
	                int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
	                if ( index > -1 ) {
	                    data = cursor.getString( index );
	                }
	            }
	            // The cursor is closed whether or not a row was found.
	            cursor.close();
	        }
	    }
	    return data;
	}

	
	/** 医生上传文章*/
	private void doctorUploadPost(){
		// Sends every field as a string in one multipart request; the loading view stays up until
		// the callback.
		showLoadingView(this);
		Map<String, String> map = new HashMap<String, String>();
		// The author id is the logged-in user's uid, so a login response must already be stored.
		map.put("postAuthorId",
				Long.toString(getCurrentLoginReponseEntity().getUserinfo()
						.getUid()));
		map.put("postType", type+"");
		map.put("postTitle", et_title.getText().toString());
		map.put("postContent", et_article_details.getText().toString());
		map.put("postCreateType", postCreateType+"");
		// The key is left out entirely when there is no image, rather than sent empty.
		if(picPath!=null){
			map.put("previewFile", picPath);
		}
		final String resultUrl = "http://api.example/interfaces/post/doctorUploadPostWithImage";
		// A null result counts as a network failure; otherwise the JSON "state" flag decides
		// success.
		HttpClientUtil.doPostMultipart(this, resultUrl, map,
				new HttpClientUtil.HttpCallBack() {
					@Override
					public void callBack(String result) {
						boolean sign = false;
						if (result != null) {
							sign = JSONObject.parseObject(result).getBooleanValue(
									"state");
							if (sign) {
								// Dialog variant 2 offers leaving the screen or writing another
								// article.
								MyDialog.Builder bu = new MyDialog.Builder(EditorArticleActivity.this,null,null,2);
								bu.setPositiveButton(new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The "is_flush" broadcast lets any registered receiver
										// refresh before this screen closes.
										Intent intent=new Intent("is_flush");
										sendBroadcast(intent);
										finish();
										dialog.dismiss();
									}
								}).setNegativeButton(new android.content.DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Type and source go back to 0 so the next submit must
										// choose them again. The style choice is left as it is,
										// and the image is cleared, also one hidden by 纯文本 mode.
										type=0;
										postCreateType=0;
										et_title.setText("");
										et_article_details.setText("");
										article_style.setText("");
										article_from.setText("");
										if(articleType==0||picPath!=null){
											img_photo_bg.setImageBitmap(null);
											picPath = null;
										}
										btn_usubmit.setEnabled(true);
										dialog.dismiss();
									}
								}).create().show();
								
							}
						}
						// Covers both a null result and a false state; a server failure shows its
						// "msg" field.
						if (!sign) {
							btn_usubmit.setEnabled(true);
							NormalUtil.showToast(mBaseActivity, result == null ? getString(R.string.doclist_error) : JSONObject.parseObject(result).getString("msg"));
						}
						// Runs on every callback path, so the loading view never outlives the
						// request.
						dismissLoadingView();
					}
				});

	}
	/**
	 * Only touches that no child view consumed reach here, so tapping blank space on ACTION_DOWN
	 * hides the keyboard for whichever view has focus.
	 */
	public boolean onTouchEvent(MotionEvent event) {
        //给空白处增加点击事件
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (EditorArticleActivity.this.getCurrentFocus() != null) {
                if (EditorArticleActivity.this.getCurrentFocus().getWindowToken() != null) {
                    //强制隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(EditorArticleActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.onTouchEvent(event);
    }
	
}
