/*
 * Account settings screen: it shows the saved username and avatar, opens the profile, password,
 * message-setting and about screens, logs the user out and replaces the avatar. An avatar change
 * goes from camera or gallery to a crop step. onActivityResult then turns the cropped bitmap into
 * a Base64 JPEG, and savePicture uploads it. The returned picture URL is written to the
 * "GetDoctInfo" preferences and shown. The request codes at the end link each launched intent to
 * its branch in onActivityResult.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.database.DatabaseHelperDrugs;
import com.solvelia.tyjy.pubdoc.entity.Userinfo;
import com.solvelia.tyjy.pubdoc.ui.widget.ActionSheetDialog;
import com.solvelia.tyjy.pubdoc.ui.widget.CircleImageView;
import com.solvelia.tyjy.pubdoc.ui.widget.MyDialog2;
import com.solvelia.tyjy.pubdoc.util.Base64;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.HttpClientUtil;
import com.solvelia.tyjy.pubdoc.util.ImageUtil;
import com.solvelia.tyjy.pubdoc.util.NormalUtil;
import com.solvelia.tyjy.pubdoc.util.SystemInfoUtil;
import com.solvelia.tyjy.pubdoc.util.android.ComponentInteractive;
import com.solvelia.tyjy.pubdoc.util.manager.ShareUtil;

import io.rong.imkit.RongIM;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SetSettingActivity extends BaseActivity {
	private CircleImageView img_userpic;
	private ToggleButton setSlipButton;
	private RelativeLayout rl_myself, rl_setsecret, rl_setaccount;
	private TextView tv_exit, tv_account;
	private ImageView img_backAdd;
	private MyDialog2 mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_account);
		initViews();
	}

	private void initViews() {
		setSlipButton = (ToggleButton) findViewById(R.id.setSlipButton);
		tv_account = (TextView) findViewById(R.id.tv_account);
		tv_exit = (TextView) findViewById(R.id.tv_exit);
		rl_myself = (RelativeLayout) findViewById(R.id.rl_myself);
		rl_setsecret = (RelativeLayout) findViewById(R.id.rl_setsecret);
		rl_setaccount = (RelativeLayout) findViewById(R.id.rl_setaccount);
		img_userpic = (CircleImageView) findViewById(R.id.img_userpic);
		img_backAdd = (ImageView) findViewById(R.id.img_mback);
		img_backAdd.setOnClickListener(fOnClickListener);
		rl_myself.setOnClickListener(fOnClickListener);
		rl_setsecret.setOnClickListener(fOnClickListener);
		rl_setaccount.setOnClickListener(fOnClickListener);
		tv_exit.setOnClickListener(fOnClickListener);
		findViewById(R.id.rl_mydata).setOnClickListener(fOnClickListener);
		findViewById(R.id.rl_setmsg).setOnClickListener(fOnClickListener);

		// Username and avatar URL come from the "GetDoctInfo" preferences, which savePicture also
		// updates; a missing username shows as empty text.
		SharedPreferences preferences = getSharedPreferences("GetDoctInfo",
				MODE_PRIVATE);
		tv_account.setText(preferences.getString("username", ""));

		// With no stored URL the image from the layout stays in place; a failed load shows
		// doc_header_null.
		if (!preferences.getString("docPic", "").equals("")) {
			Glide.with(this).load(preferences.getString("docPic", ""))
					.diskCacheStrategy(DiskCacheStrategy.ALL) // 缓存全尺寸
					.error(R.drawable.doc_header_null)// 加载错误显示的图片
					.centerCrop().crossFade().into(img_userpic);
		}
	}

	View.OnClickListener fOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_mback:
				finish();
				break;
			case R.id.rl_setaccount:
				new ActionSheetDialog(SetSettingActivity.this)
						.builder()
						.setCancelable(true)
						.setCanceledOnTouchOutside(true)
						.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
								new ActionSheetDialog.OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										// The camera opens only when external storage is mounted;
										// otherwise the tap does nothing and no message is shown.
										if (SystemInfoUtil.isSDCardMounted()) {
											ComponentInteractive
													.launchCamera(
															SetSettingActivity.this,
															TAKE_PHOTO);
										}
									}
								})
						.addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Blue,
								new ActionSheetDialog.OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										ComponentInteractive.launchPhoto(
												SetSettingActivity.this, PHOTOS);
									}
								}).show();
				break;
			case R.id.tv_exit:
				// 退出 清空私聊资料
				tv_exit.setEnabled(false);
				SharedPreferences preferences = getSharedPreferences("RCIM",
						SetSettingActivity.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("token", "");
				// commit writes at once, so the cleared token is stored before the chat connection
				// is closed.
				editor.commit();
				stopMsg();
				break;
			case R.id.rl_setsecret:
				startActivity(new Intent(SetSettingActivity.this,
						ChangeSecateActivity.class));
				break;
			case R.id.rl_mydata:// 个人资料
				startActivity(new Intent(SetSettingActivity.this, SetDataActivity.class).putExtra("doc_sign", "0"));
				break;
			case R.id.rl_setmsg:
				startActivity(new Intent(SetSettingActivity.this, SetMsgActivity.class));
				break;
			case R.id.rl_myself:
				Intent intent = new Intent(SetSettingActivity.this,
						AboutTyjyActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 退出私聊
	 */
	private void stopMsg() {
		// Every logout step depends on a chat instance existing; if getInstance returns null
		// nothing else happens and the exit button stays disabled.
		if (RongIM.getInstance() != null) {
			RongIM.getInstance().disconnect();
			if (mBaseActivity != null) {
				DatabaseHelperDrugs dh = new DatabaseHelperDrugs(this);
				// Removes the locally stored patient rows before returning to the login screen.
				dh.deletePatientsByDoc("doc_patients");
				startActivity(new Intent(mBaseActivity, LoginActivity.class));
				// Broadcasts "action.finish" so screens registered for that action can close as
				// well.
				sendBroadcast(new Intent("action.finish"));
				this.finish();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored in every branch. Camera and gallery results both
		// lead to a crop request with CROP_IMAGE, and the crop result carries the bitmap that is
		// uploaded.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case TAKE_PHOTO:
				// The camera photo is read from the path ShareUtil gives for it, not from the
				// result intent, so data is not used here.
				String fileName = ShareUtil.getCameraPhotoPath(this);
				if (fileName != null) {

					try {
						// The file is scaled down and its rotation corrected before cropping; any
						// failure is only logged and no crop starts.
						Bitmap bm = ImageUtil.YasuoBitMap(fileName);
						// 修正竖图旋转
						ImageUtil.reviewPicRotate(bm, fileName);
						ComponentInteractive.cropPic(this, Uri.fromFile(new File(fileName)), CROP_IMAGE);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				break;

			case PHOTOS:
				if (data != null) {
					Uri uri = data.getData();
					ComponentInteractive.cropPic(this, uri, CROP_IMAGE);

				}
				break;
			case CROP_IMAGE:
				if (data != null) {

					// The crop returns a bitmap in the "data" extra, which is re-encoded as JPEG
					// at quality 60 and Base64-encoded for upload. Any exception here, including a
					// missing bitmap, shows a toast asking the user to free memory and try again.
					Bitmap photo = data.getExtras().getParcelable("data");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					try {
						photo.compress(Bitmap.CompressFormat.JPEG, 60, stream);
						// 将bitmap转为base64字符串
						byte[] b = stream.toByteArray();
						String picBase64 = Base64.encode(b);
						savePicture(picBase64);
					} catch (Exception e) {

						Toast.makeText(this, "请释放手机缓存，再尝试更换头像",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
	}

	/**
	 * Shows the loading view, posts the uid, the Base64 image and the "jpg" extension, and
	 * dismisses the loading view at the end of the callback on every path.
	 */
	private void savePicture(String baseFile) {
		mBaseActivity.showLoadingView(this);
		Map<String, String> map = new HashMap<String, String>();

		map.put("uid", Long.toString(getCurrentLoginReponseEntity()
				.getUserinfo().getUid()));
		map.put("base64Code", baseFile);
		map.put("extension", "jpg");
		HttpClientUtil.doPost(this, "http://api.example/interfaces/user/changePictureByBase64", map,
				new HttpClientUtil.HttpCallBack() {

					@Override
					public void callBack(String result) {
						if (result != null) {
							JSONObject json = JSONObject.parseObject(result);
							if (json.getBooleanValue("state")) {
								String regData = json.getString("data");
								Userinfo userinfo = JSONObject.parseObject(
										regData, Userinfo.class);
								String picUrl = userinfo.getPicture();
								SharedPreferences preferences = getSharedPreferences(
										"GetDoctInfo",
										SetSettingActivity.MODE_PRIVATE);
								SharedPreferences.Editor editor = preferences.edit();
								// The returned URL is stored even when empty, so initViews uses it
								// on the next visit; the image is reloaded only for a non-empty
								// URL.
								editor.putString("docPic", picUrl);
								editor.commit();
								if (!picUrl.equals("")) {
									Glide.with(SetSettingActivity.this)
											.load(picUrl)
											.diskCacheStrategy(
													DiskCacheStrategy.ALL) // 缓存全尺寸
											.error(R.drawable.doc_header_null)// 加载错误显示的图片
											.centerCrop().crossFade()
											.into(img_userpic);
								}
								// The server message is shown on success as well as on a false
								// state.
								NormalUtil.showToast(SetSettingActivity.this,
										json.getString("msg"));
							} else {
								NormalUtil.showToast(SetSettingActivity.this,
										json.getString("msg"));
							}
						} else {
							// 弹出提示框(查询数据错误)
							NormalUtil.showToast(SetSettingActivity.this,
									R.string.doclist_error);
						}
						mBaseActivity.dismissLoadingView();
					}
				});
	}

	/**
	 * Request codes passed to the camera, gallery and crop launches; onActivityResult branches on
	 * them, so they must stay distinct.
	 */
	private final int TAKE_PHOTO = 1;
	private final int PHOTOS = 2;
	private final int CROP_IMAGE = 3;
}
