/*
 * Shows the knowledge home page: six category tiles whose labels are filled by one GET request
 * made at the end of initView, a banner scaled to the screen width, and an entry to the user's own
 * articles. Five of the tiles open KnowledgeChildPageActivity with a title and an articleType
 * extra; the diet tile opens SugarDietSecondActivity instead. Umeng is given page and duration
 * events: onPageStart and onResume in onResume, paired with onPageEnd and onPause in onPause.
 */
package com.solvelia.tyjy.pubdoc.ui.baike;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.solvelia.tyjy.helper.AjaxCallBack;
import com.solvelia.tyjy.helper.AjaxStatus;
import com.solvelia.tyjy.helper.FastHttp;
import com.solvelia.tyjy.helper.JsonUtil;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.application.MyApp;

import java.util.HashMap;
import java.util.Map;

public class KnowledgeActivity extends BaseActivity {

    /**
     * The same name must go to onPageStart and onPageEnd so Umeng can pair the two calls.
     */
    private final String mPageName = "KnowledgeActivity";
    private TextView tv_sport,tv_food,tv_find,tv_pre_treatment,tv_drug_treatment,tv_aftercare;
	private RelativeLayout rl_sport,rl_food,rl_find,rl_pre_treatment,rl_drug_treatment,rl_aftercare;
    private ImageView iv_banner;
	private ImageView iv_mybaike;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledge_new);
        initView();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);	// 统计页面
		MobclickAgent.onResume(this);		// 统计时长
	}
	
	private void initView(){
    	View v = findViewById(R.id.img_backAdd);
    	v.setOnClickListener(fmOnClickListener);
    	tv_sport = (TextView) findViewById(R.id.tv_sport);
		tv_food = (TextView) findViewById(R.id.tv_food);
		tv_find = (TextView) findViewById(R.id.tv_find);
		tv_pre_treatment = (TextView) findViewById(R.id.tv_pre_treatment);
		tv_drug_treatment = (TextView) findViewById(R.id.tv_drug_treatment);
		tv_aftercare = (TextView) findViewById(R.id.tv_aftercare);
		
		rl_find = (RelativeLayout) findViewById(R.id.rl_find);
		rl_food = (RelativeLayout) findViewById(R.id.rl_food);
		rl_pre_treatment = (RelativeLayout) findViewById(R.id.rl_pre_treatment);
		rl_sport = (RelativeLayout) findViewById(R.id.rl_sport);
		rl_drug_treatment = (RelativeLayout) findViewById(R.id.rl_drug_treatment);
		rl_aftercare = (RelativeLayout) findViewById(R.id.rl_aftercare);
		
		rl_find.setOnClickListener(fmOnClickListener);
		rl_food.setOnClickListener(fmOnClickListener);
		rl_pre_treatment.setOnClickListener(fmOnClickListener);
		rl_sport.setOnClickListener(fmOnClickListener);
		rl_drug_treatment.setOnClickListener(fmOnClickListener);
		rl_aftercare.setOnClickListener(fmOnClickListener);
		
		iv_banner = (ImageView) findViewById(R.id.iv_banner);
		
		iv_mybaike = (ImageView) findViewById(R.id.iv_mybaike);
		
		iv_mybaike.setOnClickListener(fmOnClickListener);
		
		// The banner keeps a 1242x596 shape at full screen width, using integer math: a width of
		// 1080 gives 1080*596/1242 = 518 px of height. The cast requires the banner's parent to be
		// a LinearLayout.
		MyApp myApp = (MyApp)getApplication();
		LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)iv_banner.getLayoutParams();
		params.width=myApp.widthPixels;
		params.height=params.width*596/1242;
		iv_banner.setLayoutParams(params);
		
		// The request runs after every label is bound, so the callback can write to them.
		getPostMainPage();
    }
    
    private void getPostMainPage() {
    	// An exception while setting up the request is only printed.
    	try {
    		// The loading view is dismissed in each path of the callback.
    		showLoadingView(KnowledgeActivity.this);
    		AjaxCallBack callBack = new AjaxCallBack() {
    			@Override
    			public void callBack(AjaxStatus sta) {
    				// A null status only hides the loading view.
    				if(sta ==null){
    					dismissLoadingView();
    					return;
    				}
    				JsonUtil jsonUtil = new JsonUtil();
    				Object object = jsonUtil.initJson(sta.getContentAsString());
    				if(object instanceof HashMap){
    				    @SuppressWarnings("unchecked")
    					Map<String, Object> result = (HashMap<String, Object>) object;
    					// Labels are set only when "data" is a map; otherwise they keep their
    					// layout text and no toast shows. Every title key must be present, because
    					// toString is called on each value.
    					if(result.containsKey("data")&&result.get("data") instanceof HashMap){
    						Map<String, Object> map = (HashMap<String, Object>) result.get("data");
    						
    						tv_sport.setText(map.get("sportTitle").toString());
    						tv_food.setText(map.get("dietTitle").toString());
    						tv_find.setText(map.get("discoveryTitle").toString());
    						tv_pre_treatment.setText(map.get("complicationTitle").toString());
    						tv_drug_treatment.setText(map.get("medicationTitle").toString());
    						tv_aftercare.setText(map.get("zytyTitle").toString());
    					}
    				}else{
    					// This toast appears only when the body does not parse to a JSON object.
    					Toast.makeText(mBaseActivity, "无数据", Toast.LENGTH_SHORT).show();
    				}
    				dismissLoadingView();
    			}
    		};
    		FastHttp.ajaxGet("http://api.example/interfaces/post/getPostMainPage", callBack);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
	/**onclick**/
	View.OnClickListener fmOnClickListener= new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.img_backAdd:
					finish();
					break;
				// articleType is passed as a string; the child page parses it as an integer and
				// posts it as postType.
				case R.id.rl_sport:
					Intent intent =new Intent(KnowledgeActivity.this,KnowledgeChildPageActivity.class);
					intent.putExtra("title", "合理运动");
					intent.putExtra("articleType", "1");
					startActivity(intent);
					break;
				// The diet tile opens a different screen and passes only the title.
				case R.id.rl_food:
					Intent intent2 =new Intent(KnowledgeActivity.this,SugarDietSecondActivity.class);
					intent2.putExtra("title", "糖友饮食");
					startActivity(intent2);
					break;
				case R.id.rl_find:
					Intent intent3 =new Intent(KnowledgeActivity.this,KnowledgeChildPageActivity.class);
					intent3.putExtra("title", "早发现");
					intent3.putExtra("articleType", "4");
					startActivity(intent3);
					break;
				case R.id.rl_pre_treatment:
					Intent intent4 =new Intent(KnowledgeActivity.this,KnowledgeChildPageActivity.class);
					intent4.putExtra("title", "并发症的防与治");
					intent4.putExtra("articleType", "5");
					startActivity(intent4);
					break;
				case R.id.rl_drug_treatment:
					Intent intent5 =new Intent(KnowledgeActivity.this,KnowledgeChildPageActivity.class);
					intent5.putExtra("title", "药物治疗");
					intent5.putExtra("articleType", "6");
					startActivity(intent5);
					break;
				case R.id.rl_aftercare:
					Intent intent6 =new Intent(KnowledgeActivity.this,KnowledgeChildPageActivity.class);
					intent6.putExtra("title", "中药调养");
					intent6.putExtra("articleType", "7");
					startActivity(intent6);
					break;
				// The own-articles page is opened with no extras.
				case R.id.iv_mybaike:
					Intent intent7 =new Intent(KnowledgeActivity.this,MyselfArticlesActivity.class);
					startActivity(intent7);
					break;
				default:
					break;
			}
		}
	};
}
