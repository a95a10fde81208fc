/*
 * Lists the contacts from FragmentCommunicate.allUserInfos as checkable rows and sends the article
 * named by the launching intent's title, picture and url extras to each checked contact as a
 * private RongIM rich-content message. Every onResume rebuilds the rows and creates a new
 * ListMsgAdapter. That adapter's position-keyed check map is the shared selection state: row taps,
 * row checkboxes and the select-all toggle write it, and the send code reads it. The send button
 * runs its loop on the main thread, while SendMessageRunnable holds a second copy of the loop that
 * sendMsg queues on the background thread started in onCreate.
 */
package com.solvelia.tyjy.pubdoc.ui.baike;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.ui.fragment.FragmentCommunicate;
import com.solvelia.tyjy.pubdoc.ui.widget.CircleImageView;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.message.RichContentMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 百科文章群发
 */
public class GroupArticleActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private ImageView img_backAdd;
	private CheckBox check_all;
	private TextView tv_check_all;
	private TextView tv_send;
	private ListView lv_txl;
	private ArrayList<HashMap<String,Object>> listDataInfo;
	private ListMsgAdapter adapter;
	boolean isCheck;
	
	/**
	 * mHandler is built in onCreate on the UI thread, so it posts to the main looper; mWorkHandler
	 * posts to the SendMessage background thread.
	 */
	private Handler mHandler,mWorkHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mass_group);
		
		// The thread must be started before getLooper is called, because its looper only exists
		// once the thread runs.
		HandlerThread mHandlerThread = new HandlerThread("SendMessage");
		mHandlerThread.start();
		mWorkHandler = new Handler(mHandlerThread.getLooper());
		mHandler = new Handler();
		
		img_backAdd = (ImageView) findViewById(R.id.img_backAdd);
		check_all = (CheckBox) findViewById(R.id.check_all);
		tv_check_all = (TextView) findViewById(R.id.tv_check_all);
		tv_send = (TextView) findViewById(R.id.tv_send);
		lv_txl = (ListView) findViewById(R.id.lv_txl);
		// Row taps go to onItemClick, which toggles that row's checkbox.
		lv_txl.setOnItemClickListener(this);
		
		img_backAdd.setOnClickListener(listener);
		tv_send.setOnClickListener(listener);
		check_all.setOnClickListener(listener);
		
	}
	
	private void searchUserByDr(){
		// Each call starts a new list, so every resume drops the previous rows and their
		// selection.
		listDataInfo = new ArrayList<HashMap<String,Object>>();
		// With no users the adapter is created over the empty list, so select-all and send find
		// one.
		if(FragmentCommunicate.allUserInfos != null &&FragmentCommunicate.allUserInfos.size()>0){
			for(int i=0;i<FragmentCommunicate.allUserInfos.size();i++){
				HashMap<String,Object> mapInfo = new HashMap<String,Object>();
				// Copying stops at the first user whose isEffective is "0": with users A, B("0"),
				// C only A is listed, even though C comes after B.
				if("0".equals(FragmentCommunicate.allUserInfos.get(i).getIsEffective())){
					break;
				}
				// msgIds is the RongIM target id used when sending; the "select" entry is not read
				// by the adapter, which keeps selection in its own check map.
				mapInfo.put("msgIds", FragmentCommunicate.allUserInfos.get(i).getUid());
				mapInfo.put("nickname", FragmentCommunicate.allUserInfos.get(i).getNickname());
				mapInfo.put("picture", FragmentCommunicate.allUserInfos.get(i).getPicture());
				mapInfo.put("select", false);
				listDataInfo.add(mapInfo);
			}
		}
		// The new adapter marks every row unchecked in its constructor.
		adapter = new ListMsgAdapter(GroupArticleActivity.this,listDataInfo);
		lv_txl.setAdapter(adapter);
		adapter.notifyDataSetChanged();
			
	}
	
	  View.OnClickListener listener=new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            switch (v.getId()) {
	                case R.id.img_backAdd:
	                	finish();
	                    break;
	                // The mode is chosen from the label text, not the checkbox state: "全选" checks
	                // every row and flips the label to "全不选", and any other text unchecks every
	                // row; notifyDataSetChanged then redraws the visible checkboxes from the map.
	                case R.id.check_all://全选 全不选
	                	if(tv_check_all.getText().toString().equals("全选")){
	                		adapter.configCheckMap(true);
	                		adapter.notifyDataSetChanged();
	                		tv_check_all.setText("全不选");
	                	}else{
	                		adapter.configCheckMap(false);
	                		adapter.notifyDataSetChanged();
	                		tv_check_all.setText("全选");
	                	}
	                	break;
	                case R.id.tv_send://发送
	                	// The button is disabled for the whole loop so repeated taps cannot start
	                	// a second send; it is re-enabled on failure or just before finishing.
	                	tv_send.setEnabled(false);
						String articlTitle=getIntent().getStringExtra("articlTitle");//百科文章标题
						String articlrPic=getIntent().getStringExtra("articlrPic");//百科文章图片
						String browserUrl=getIntent().getStringExtra("url");
	                	Map<Integer,Boolean> map = adapter.getCheckMap();
	                	boolean failed = false;
	                	for(int i=0;i<adapter.getCount();i++){
	                		// Only checked positions are sent; a position in the check map is the
	                		// same index in the adapter's list.
	                		if(map.get(i)){
	                			HashMap<String,Object> mapData = (HashMap<String,Object>) adapter.getItem(i);
	                			try {
				     		     	// A null client counts as a failure for that row: the
				     		     	// exception thrown here is caught just below, so the loop
				     		     	// continues with the remaining rows and the failure toast
				     		     	// shows at the end.
				     		     	if(RongIM.getInstance().getRongIMClient() == null){
				     		     		tv_send.setEnabled(true);
				     		     		throw new RuntimeException("初始化异常"); 
				     		     	}
		                			RichContentMessage imageTextMessage = new RichContentMessage(articlTitle,browserUrl,articlrPic);
			     	     			// The extra carries the browser url as well, next to the url
			     	     			// passed to the constructor.
			     	     			imageTextMessage.setExtra(browserUrl);
			     		     		// No send callback is passed, so "failed" records only
			     		     		// exceptions thrown while building or sending, not delivery
			     		     		// results.
			     		     		RongIM.getInstance().sendMessage(RongIMClient.ConversationType.PRIVATE, mapData.get("msgIds").toString(), imageTextMessage, null);
								} catch (Exception e) {
									e.printStackTrace();
									failed = true;
								}
		                	}
	                		// The success toast and finish happen once the last row is reached,
	                		// whether or not any row was selected, unless a send failed. With an empty list the
	                		// body never runs, so the button stays disabled.
	                		if(i==adapter.getCount()-1){
	                			// On failure the screen stays open with the button enabled, so the
	                			// user can retry; break only ends the loop, which was already on
	                			// its last row.
	                			if(failed){
	                				Toast.makeText(GroupArticleActivity.this,"发送失败", Toast.LENGTH_SHORT).show();
	                				tv_send.setEnabled(true);
	                				break;
	                			}
                				Toast.makeText(GroupArticleActivity.this,"发送成功", Toast.LENGTH_SHORT).show();
                				tv_send.setEnabled(true);
                				// After a fully successful pass the screen closes.
                				finish();
                			}
	                	}
	                	break;
	             }
	        }
	    };
	
	
	 //点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
    		long id) {
    	 // The tag is the ViewHolder set in getView; toggling its checkbox fires that row's change
    	 // listener, which stores the new state in the check map.
    	 if (view.getTag() instanceof ListMsgAdapter.ViewHolder) {
             ListMsgAdapter.ViewHolder holder = (ListMsgAdapter.ViewHolder)view.getTag();
             holder.cb_select.toggle();
         }

    }
	
	/**群发数据适配器**/
    class ListMsgAdapter extends BaseAdapter {
    	private LayoutInflater layoutInflater;
    	private Context context;
    	ArrayList<HashMap<String,Object>> listData;
    	/**
    	 * The map is keyed by list position, so it matches rows only while listData keeps its
    	 * order and size; a new adapter is built whenever the list is rebuilt.
    	 */
    	private Map<Integer,Boolean> isCheckMap=new HashMap<Integer,Boolean>();
    	
    	public ListMsgAdapter(Context context,ArrayList<HashMap<String,Object>>listData){
    		this.context=context;
    		this.listData=listData;
    		layoutInflater=LayoutInflater.from(context);
    		// Seeding false for every position gives getView and the send loop an entry for each
    		// row.
    		configCheckMap(false);
    	}
    	
    	/**
    	 * Writes the same value at each position from 0 to size-1; for 3 rows it sets keys 0, 1
    	 * and 2.
    	 */
    	public void configCheckMap(boolean bool){  
            for(int i=0;i<listData.size();i++){  
                isCheckMap.put(i, bool);  
            }  
        }  
    	
    	public Map<Integer,Boolean> getCheckMap(){
    		return isCheckMap;
    	}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its holder in the tag, so findViewById runs only for newly
			// inflated rows.
			if(convertView==null){
				holder=new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.item_mass_group, null);
				holder.img_masspic=(CircleImageView) convertView.findViewById(R.id.img_masspic);
				holder.item_name = (TextView) convertView.findViewById(R.id.item_name);//昵称
				holder.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);//选择按钮
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Appending "" turns a missing picture into the text "null"; any failed load shows
			// header_null.
			Glide.with(GroupArticleActivity.this).load(listData.get(position).get("picture")+"").error(R.drawable.header_null).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().into(holder.img_masspic);
			holder.item_name.setText(listData.get(position).get("nickname")+"");
			// The listener is replaced before setChecked below, so restoring the state calls this
			// row's listener with its own value. Otherwise the old listener of a recycled view
			// would fire and write into another position.
			holder.cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						isCheckMap.put(position, isChecked); 
					}else{   
						isCheckMap.put(position, isChecked);
					}  
				}
			});
			// 根据isCheckMap来设置checkbox的选中状况  
	        holder.cb_select.setChecked(isCheckMap.get(position)); 
			return convertView;
		}
		
		//ListView复用优化
		public class ViewHolder{
		    CircleImageView img_masspic;
            TextView item_name;
            CheckBox cb_select;
     	}
    }
	
	/**
	 * Repeats the send button's selection walk, but sets the extra to an empty string and shows
	 * the result toast without finishing the screen; sendMsg runs it on the background thread.
	 */
	private class SendMessageRunnable implements Runnable{

		@Override
		public void run() {
        	String articlTitle=getIntent().getStringExtra("articlTitle");//百科文章标题
			String articlrPic=getIntent().getStringExtra("articlrPic");//百科文章图片
			String browserUrl=getIntent().getStringExtra("url");
            Map<Integer,Boolean> map = adapter.getCheckMap();
            boolean failed = false;
				for(int i=0;i<adapter.getCount();i++){
	                if(map.get(i)){
	        			HashMap<String,Object> mapData = (HashMap<String,Object>) adapter.getItem(i);
	        			try {
			     		     	if(RongIM.getInstance().getRongIMClient() == null){
			     		     		tv_send.setEnabled(true);
			     		     		throw new RuntimeException("初始化异常"); 
			     		     	}
	            			RichContentMessage imageTextMessage = new RichContentMessage(articlTitle,browserUrl,articlrPic);
		     	     			imageTextMessage.setExtra("");
			     		     	RongIM.getInstance().sendMessage(RongIMClient.ConversationType.PRIVATE, mapData.get("msgIds").toString(), imageTextMessage, null);
						} catch (Exception e) {
							e.printStackTrace();
							failed = true;
						}
                	}
	                // The result is reported once, on the last row, whether or not any row was
	                // checked.
	                if(i==adapter.getCount()-1){
            			Toast.makeText(GroupArticleActivity.this,failed ? "发送失败" : "发送成功", Toast.LENGTH_SHORT).show();
            			tv_send.setEnabled(true);
            		}
                }
		}
		
	}
	
	/**
	 * Posts to the main handler first, and that post then queues SendMessageRunnable on the
	 * background thread, so sending starts only after the main thread's pending messages.
	 */
	public void sendMsg(){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mWorkHandler.post(new SendMessageRunnable());
			}
		});
	}
	@Override
	protected void onResume() {
		// Rebuilding on every resume reloads from allUserInfos and clears any checked rows.
		searchUserByDr();
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen, and the event is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
