/*
 * Lists the articles of one category. The title and articleType extras come from the launching
 * intent, articleType is posted as postType, and the reply's recommendPosts and posts arrays feed
 * a single ArticleAdapter. Page analytics use the same onResume/onPause pairing as the knowledge
 * home page.
 */
package com.solvelia.tyjy.pubdoc.ui.baike;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.solvelia.tyjy.helper.AjaxCallBack;
import com.solvelia.tyjy.helper.AjaxStatus;
import com.solvelia.tyjy.helper.FastHttp;
import com.solvelia.tyjy.helper.JsonUtil;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.ui.adapter.ArticleAdapter;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class KnowledgeChildPageActivity extends BaseActivity {
	private final String mPageName = "KnowledgeChildPageActivity";
	private TextView tv_re;
	private ListView lv_all;
	private ArticleAdapter articleAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledge_child_page);
		// initView runs first so lv_all is bound before it is handed to the request.
		initView();
		View v=findViewById(R.id.img_backAdd);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The value is null if the intent has no such extra.
		String articleType=getIntent().getStringExtra("articleType");
		selectPostByType(articleType,lv_all);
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
		tv_re=(TextView) findViewById(R.id.tv_re);
		tv_re.setText(getIntent().getStringExtra("title"));
		lv_all=(ListView) findViewById(R.id.lv_all);
	}
	
	  /**
	   * The list is filled only inside the callback; a null status changes nothing and shows no
	   * message.
	   */
	  public void selectPostByType(final String type,final ListView listView){
	    	try {
	    		AjaxCallBack callBack = new AjaxCallBack() {
	    			@Override
	    			public void callBack(AjaxStatus sta) {
	    				if(sta !=null){
	    					JsonUtil jsonUtil = new JsonUtil();
	    					Object object = jsonUtil.initJson(sta.getContentAsString());
	    					Log.i("info","并发症...."+sta.getContentAsString());
	    					ArrayList<HashMap<String, Object>> arrayListRecommendPosts  = null;
	    					ArrayList<HashMap<String, Object>> arrayListposts = null;
	    					if(object instanceof HashMap){
	    						Map<String, Object> result = (HashMap<String, Object>) object;
	    						if(result.containsKey("data")&&result.get("data") instanceof HashMap){
	    							HashMap<String, Object> map = (HashMap<String, Object>) result.get("data");
	    							// Either list stays null when its key is missing or is not a
	    							// list, and both go to ArticleAdapter as they are.
	    							if(map.containsKey("recommendPosts")&&map.get("recommendPosts") instanceof ArrayList) arrayListRecommendPosts = (ArrayList<HashMap<String, Object>>) map.get("recommendPosts");
	    							if(map.containsKey("posts")&&map.get("posts") instanceof ArrayList) arrayListposts = (ArrayList<HashMap<String, Object>>) map.get("posts");
	    							
	    							// type is parsed with Integer.parseInt, so it must be a
	    							// decimal string such as "1"; each reply builds a new adapter
	    							// that replaces any earlier one.
	    							articleAdapter = new ArticleAdapter(KnowledgeChildPageActivity.this, arrayListRecommendPosts,arrayListposts,Integer.parseInt(type));
	    							listView.setAdapter(articleAdapter);
	    							articleAdapter.notifyDataSetChanged();
	    						}
	    					}else{
	    						// The toast shows only when the body is not a JSON object; a reply
	    						// without a "data" map shows nothing.
	    						Toast.makeText(KnowledgeChildPageActivity.this, "无数据", Toast.LENGTH_SHORT).show();
	    					}
	    				}
	    			}
	    		};
	    		// The category is sent as the single request parameter postType.
	    		Map<String,String> map = new HashMap<String, String>();
	    		map.put("postType", type);
	    		FastHttp.ajax("http://api.example/interfaces/post/selectPostByType", map, callBack);
	    	} catch (Exception e) {
					e.printStackTrace();
				}
			}
}
