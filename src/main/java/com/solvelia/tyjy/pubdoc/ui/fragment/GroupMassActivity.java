/*
 * Lets the user pick contacts and send each of them a text, an image and a voice message, all
 * taken from the launching Intent's extras. On every resume the contact list is rebuilt from
 * FragmentCommunicate.allUserInfos and shown through an adapter that keeps each row's checked
 * state in a map keyed by position. The select-all control and row taps change that map. Sending
 * posts three runnables, by way of the main-thread handler, onto one background HandlerThread, so
 * they run one after another: text, then image, then voice. Each runnable sends a
 * private-conversation message to every checked position, and the voice runnable, which runs last,
 * shows a toast and closes the activity.
 */
package com.solvelia.tyjy.pubdoc.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.BitmapUtils;
import com.solvelia.tyjy.pubdoc.util.FileUtil;
import com.solvelia.tyjy.pubdoc.util.NormalUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//群发消息之群发
public class GroupMassActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private ImageView img_backAdd;
	private CheckBox check_all;
	private TextView tv_check_all;
	private TextView tv_send;
	
	/**
	 * Handler bound to the "SendMessage" HandlerThread's looper; it runs the three send runnables
	 * one at a time, in the order they are posted.
	 */
	private Handler mWorkHandler;
	/**
	 * Created on the main thread in onCreate, so it posts to the main looper; its FIFO order is
	 * what makes the image and voice runnables queue behind the text runnable.
	 */
	private Handler mHandler;
	private ArrayList<HashMap<String, Object>> listDataInfo;
	private ListView lv_txl;
	private ListMsgAdapter adapter;
	boolean isCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mass_group);
		HandlerThread mHandlerThread = new HandlerThread("SendMessage");
		mHandlerThread.start();
		mWorkHandler = new Handler(mHandlerThread.getLooper());
		mHandler = new Handler();
		img_backAdd = (ImageView)findViewById(R.id.img_backAdd);
		check_all = (CheckBox)findViewById(R.id.check_all);
		tv_check_all = (TextView)findViewById(R.id.tv_check_all);
		tv_send = (TextView)findViewById(R.id.tv_send);
		lv_txl = (ListView)findViewById(R.id.lv_txl);
		lv_txl.setOnItemClickListener(this);
		img_backAdd.setOnClickListener(listener);
		tv_send.setOnClickListener(listener);
		check_all.setOnClickListener(listener);
	}
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_backAdd:
				finish();
				break;
				
			case R.id.tv_send:
				sendMsg();
				break;
				
			case R.id.check_all:
				// The label text itself holds the select-all state, so the branch taken depends on
				// which of the two strings is currently shown.
				if (tv_check_all.getText().toString().equals("全选")) {
					adapter.configCheckMap(true);
					adapter.notifyDataSetChanged();
					tv_check_all.setText("全不选");
				}else {
					adapter.configCheckMap(false);
					adapter.notifyDataSetChanged();
					tv_check_all.setText("全选");
				}
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * 列出用户，遇到第一个isEffective为"0"的用户即停止
	 */
	private void searchUserByDr() {
		// A new list and a new adapter are built on each call, so any selection made before the
		// activity was paused is lost.
		listDataInfo = new ArrayList<HashMap<String,Object>>();
		if(FragmentCommunicate.allUserInfos != null && FragmentCommunicate.allUserInfos.size()>0){
			for (int i = 0; i < (FragmentCommunicate.allUserInfos.size()); i++) {
					// The scan stops at the first user whose flag is "0", so users after it are
					// dropped; for entries flagged "1", "1", "0", "1" only the first two are
					// listed.
					if("0".equals(FragmentCommunicate.allUserInfos.get(i).getIsEffective())){
						break;
					}else{
					HashMap<String, Object> mapInfo = new HashMap<String, Object>();
					mapInfo.put("msgIds", FragmentCommunicate.allUserInfos.get(i).getUid());
					mapInfo.put("nickname", FragmentCommunicate.allUserInfos.get(i).getNickname());
					mapInfo.put("picture", FragmentCommunicate.allUserInfos.get(i).getPicture());
					// This flag is only stored here; the checked state that sending reads comes
					// from the adapter's position map.
					mapInfo.put("select", false);
					listDataInfo.add(mapInfo);
				}
			}
		}
		adapter = new ListMsgAdapter(GroupMassActivity.this, listDataInfo);
		lv_txl.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	class ListMsgAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater layoutInflater;
		ArrayList<HashMap<String, Object>> listData;

		/**
		 * Position-to-checked map; the send loops unbox map.get(i) for every index below
		 * getCount(), so each of those positions must hold a value.
		 */
		private Map<Integer, Boolean> isCheckMap=new HashMap<Integer,Boolean>();
		
		public ListMsgAdapter(Context context,
				ArrayList<HashMap<String, Object>> listData) {
			this.context = context;
			this.listData = listData;
			this.layoutInflater = LayoutInflater.from(context);
			
			// Seeds every position with false, which keeps the unboxing in the send loops from
			// meeting a null.
			configCheckMap(false);
		}
		/**
		 * Overwrites positions 0 to size-1 with the given value; callers must call
		 * notifyDataSetChanged afterwards so visible checkboxes are redrawn.
		 */
		public void configCheckMap(boolean bool) {
			for (int i = 0; i < listData.size(); i++) {
				isCheckMap.put(i, bool);
			}
		}
		public Map<Integer, Boolean> getCheckMap() {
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
			final ListMsgAdapter.ViewHolder holder;
			if (convertView == null) {
				// 用LayoutInflater获取Layout
				holder = new ListMsgAdapter.ViewHolder();
				convertView = layoutInflater.inflate(R.layout.item_mass_group,null);
				holder.img_masspic = (ImageView) convertView .findViewById(R.id.img_masspic);
				holder.item_name = (TextView) convertView .findViewById(R.id.item_name);
				holder.cb_select = (CheckBox)convertView.findViewById(R.id.cb_select);
				convertView.setTag(holder);
			} else {
				holder = (ListMsgAdapter.ViewHolder) convertView.getTag();
			}
			 
			// String concatenation turns a missing picture into the text "null", which Glide
			// cannot load, so the header_null drawable is shown instead.
			Glide.with(GroupMassActivity.this)
			.load(""+listData.get(position).get("picture"))
			.error(R.drawable.header_null)
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.centerCrop()
			.crossFade()
			.into(holder.img_masspic);
			
			holder.item_name.setText("" + listData.get(position).get("nickname"));

			// A recycled row still carries the listener bound to its old position, so a new one is
			// set before setChecked at the end; otherwise setChecked would write this row's state
			// into the previous row's map entry.
			holder.cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						isCheckMap.put(position, isChecked);
					}else{
						isCheckMap.put(position, false);
					}
				}
			});
			// Fills in a default for any position the map lacks, so setChecked never unboxes null.
			if (isCheckMap.get(position)==null) {
				isCheckMap.put(position, false);
			}
			holder.cb_select.setChecked(isCheckMap.get(position));
			
			return convertView;

		}

		public class ViewHolder {
			ImageView img_masspic;
			TextView item_name;
			CheckBox cb_select;
		}


	}
	
	/** 以群发的形式发送消息文本*/
	public void sendMsg() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mWorkHandler.post(new GroupMassActivity.SendMessageRunnable());
				sendMsgImage();
				sendMsgVoice();
			}
		});
	}
	/** 以群发的形式发送消息图片*/
	public void sendMsgImage() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mWorkHandler.post(new GroupMassActivity.SendImageMessageRunnable());
			}
		});
	}
	/** 以群发的形式发送消息语音*/
	public void sendMsgVoice() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mWorkHandler.post(new GroupMassActivity.SendVoiceMessageRunnable());
			}
		});
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Toggling the checkbox fires its change listener, which records the new state in the
		// adapter's map for that row.
		if(view.getTag() instanceof ListMsgAdapter.ViewHolder){
			ListMsgAdapter.ViewHolder holder = (ListMsgAdapter.ViewHolder) view.getTag();
			holder.cb_select.toggle();
		}
	}
	
	private class SendMessageRunnable implements Runnable {
		@Override
		public void run() {
			// An empty title skips every recipient; if the extra is missing, equals throws inside
			// the try and the catch swallows it for each recipient.
			String massTitle = getIntent().getStringExtra("massTitle");
			Map<Integer, Boolean> map = adapter.getCheckMap();
			for (int i = 0; i < adapter.getCount(); i++) {
				// Only positions whose checkbox is on get a message; the message object is built
				// once per recipient.
				if (map.get(i)) {
					HashMap<String, Object> mapData = (HashMap<String, Object>) adapter.getItem(i);
					try {
						if (RongIM.getInstance().getRongIMClient() != null && !massTitle.equals("")) {
							TextMessage textMessage = TextMessage.obtain(massTitle);
							 RongIM.getInstance().getRongIMClient().sendMessage(RongIMClient.ConversationType.PRIVATE, mapData.get("msgIds").toString(), textMessage, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	private class SendImageMessageRunnable implements Runnable {
		@Override
		public void run() {
			String massPic = getIntent().getStringExtra("massPic");
			Map<Integer, Boolean> map = adapter.getCheckMap();
			for (int i = 0; i < adapter.getCount(); i++) {
				if (map.get(i)) {
					HashMap<String, Object> mapData = (HashMap<String, Object>) adapter.getItem(i);
					try {
						Log.e("TAG", "传递图片路径uri-----:"+massPic);
						// The image is parsed, rewritten through FileUtil and decoded again for
						// each checked recipient, because this work sits inside the loop.
						Uri uri = Uri.parse(massPic);
						Log.e("TAG", "转成uri格式路经-----:"+uri);
						uri = FileUtil.writeByte(uri, FileUtil.getByteFromUri(uri));
						Log.e("TAG", "转成流的uri格式路经:-----:"+uri);
						// The decoded bitmap is used only as a check that the image can be read at
						// up to 960 by 960; it is not itself sent.
						Bitmap bitmap = BitmapUtils.getResizedBitmap(GroupMassActivity.this, uri, 960, 960);
						Log.e("TAG", "转成bitmap格式路经:-----:"+bitmap);
						if (bitmap != null) {
							Uri thumUri = uri.buildUpon().appendQueryParameter("thum", "true").build();
							Log.e("TAG", "转成thumUri格式路经:-----:"+thumUri);
							final ImageMessage imageMessage = ImageMessage.obtain(thumUri, uri);
							// The callback only logs progress and the result, so a failed send
							// does not stop the loop or change what the user sees.
							RongIM.getInstance().getRongIMClient().sendMessage(RongIMClient.ConversationType.PRIVATE, mapData.get("msgIds").toString(), imageMessage, new RongIMClient.SendMessageCallback() {
								
								@Override
								public void onSuccess(int messageId) {
									Log.d("sendMessage", "ImageMessage--发发发发发--发送了一条【图片消息】--uri---" + imageMessage.getThumUri());
								}
								
								@Override
								public void onProgress(int messageId, int progress) {
									Log.d("sendMessage", "----发发发发发--发送消息进度-------%" + progress);
								}
								
								@Override
								public void onError(int messageId, RongIMClient.SendMessageCallback.ErrorCode errorCode) {
									Log.d("sendMessage", "----发发发发发--发送消息失败----ErrorCode----" + errorCode.getValue());
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	private class SendVoiceMessageRunnable implements Runnable {
		@Override
		public void run() {
			String massPath = getIntent().getStringExtra("massPath");
			String massTime = getIntent().getStringExtra("massTime");
			Map<Integer, Boolean> map = adapter.getCheckMap();
			for (int i = 0; i < adapter.getCount(); i++) {
				if (map.get(i)) {
					HashMap<String, Object> mapData = (HashMap<String, Object>) adapter.getItem(i);
					// With no voice path nothing is sent here, but the toast and finish below
					// still run.
					if (massPath != null) {
						try {
							Uri uri = Uri.parse(massPath);
							// A non-numeric duration extra makes parseInt throw, which skips that
							// recipient through the catch.
							VoiceMessage voiceMessage = VoiceMessage.obtain(uri, Integer.parseInt(massTime));
							Log.e("URI", uri+"-------uri---------");
							Log.e("URI", massTime+"-------massTime---------");
							voiceMessage.setExtra("I'm Bob,test voice");
							RongIM.getInstance().getRongIMClient().sendMessage(RongIMClient.ConversationType.PRIVATE, mapData.get("msgIds").toString(), voiceMessage, null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Runs after the text and image runnables have gone through their loops, since they
			// were queued earlier on the same thread, and it runs whatever the send outcomes were.
			NormalUtil.showToast(GroupMassActivity.mBaseActivity, "发送成功");
			GroupMassActivity.this.finish();
		}
	}
	

	@Override
	protected void onResume() {
		// Rebuilding the list before super.onResume picks up any change to the shared user list
		// each time the screen returns.
		searchUserByDr();
		super.onResume();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish is called for the back key, and the event is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
}
