/*
 * Builds the about screen: it shows the app version and wires the back button and four rows. The
 * rows open feedback (CommentActivity with "sign" set to "1"), the about page or the service
 * terms, or show a toast saying ratings are not yet open. getComment fetches a rating link and
 * opens CommentActivity with it as "strUrl" when the server reports success with data.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.util.AppInfoUtil;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.HttpClientUtil;
import com.solvelia.tyjy.pubdoc.util.NormalUtil;

public class AboutTyjyActivity extends BaseActivity{
	@Override 
	protected void onCreate(Bundle savedInstanceState) {  
	   super.onCreate(savedInstanceState);  
	   // requestWindowFeature must run before setContentView, otherwise Android throws, so this
	   // order has to stay.
	   this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	   setContentView(R.layout.activity_tyjy_about);   
	   TextView splash_version =(TextView)this.findViewById(R.id.splash_version);
	   
	   splash_version.setText(AppInfoUtil.getVersionName(this));
	   View  view=this.findViewById(R.id.img_backAdd);
	   view.setOnClickListener(new View.OnClickListener() {
			@Override
		public void onClick(View v) {
			   finish();
		    }
		   
       });
	   view=this.findViewById(R.id.feedback);
	   view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mBaseActivity, CommentActivity.class);
				intent.putExtra("sign", "1");
				startActivity(intent);
			}
	   });
	   view=this.findViewById(R.id.about);
	   view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mBaseActivity, AboutActivity.class);
				startActivity(intent);
			}
	   });
	   view=this.findViewById(R.id.service);
	   view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mBaseActivity, ServiceTermActivity.class);
				startActivity(intent);
			}
	   });
	   view=this.findViewById(R.id.comment);
	   view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(mBaseActivity, "好评暂未开启", Toast.LENGTH_SHORT).show();
			}
	   });
	}
	private void getComment(){
		String getCommentUrl = "http://tyjy.example/interfaces/";
		// The callback receives null when there is no body. A non-null body is parsed with
		// fastjson, and only a true "state" together with a non-null "data" opens the comment
		// page; any other reply shows a toast.
		HttpClientUtil.doGet(mBaseActivity,getCommentUrl, null, new HttpClientUtil.HttpCallBack() {
			@Override
			public void callBack(String str) {
				if(str!=null) {
					JSONObject jsonObject = JSONObject.parseObject(str);
					if(jsonObject.getBooleanValue("state")){
						String regData = jsonObject.getString("data");
						if(regData!=null){
							Intent intent = new Intent(mBaseActivity, CommentActivity.class);
							intent.putExtra("strUrl",regData);
							startActivity(intent);

						}else{
							NormalUtil.showToast(mBaseActivity,"好评暂未开启");
						}
					}else{
						NormalUtil.showToast(mBaseActivity,"好评暂未开启");
					}
				}else{
					// A null response shows the input_name string resource as its toast.
					NormalUtil.showToast(mBaseActivity,R.string.input_name);
				}
			}
		});

	}
}
