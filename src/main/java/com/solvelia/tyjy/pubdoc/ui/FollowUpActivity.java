/*
 * Shows a doctor's follow-up visit schedule as one scrolling list built from two paged server
 * feeds, one of upcoming records and one of past records. The first future page loads on create.
 * Pulling up fetches the next future page and appends it; pulling down fetches the next past page
 * and places it above the history already shown. Both callbacks rebuild listAll as listPastAll
 * followed by listFuture and hand it to FollowUpAdapter, which renders one row per record and adds
 * a date header whenever the day changes. An "is_suifang_flush" broadcast resets the pages and
 * reloads, and onDestroy nulls the lists so that late callbacks return early.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.solvelia.tyjy.helper.AjaxCallBack;
import com.solvelia.tyjy.helper.AjaxStatus;
import com.solvelia.tyjy.helper.FastHttp;
import com.solvelia.tyjy.helper.JsonUtil;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.ui.widget.CircleImageView;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.NormalUtil;
import com.solvelia.tyjy.pubdoc.util.pulllistview.PullToRefreshLayout;
import com.solvelia.tyjy.pubdoc.util.pulllistview.PullableListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**随访管理Activity
 */
public class FollowUpActivity extends BaseActivity{

    /**
     * Pull-enabled list that shows the merged records; the back-to-today button also scrolls it
     * back to the top.
     */
    private PullableListView suifang_lv;
    private FollowUpAdapter adapter;
    /**
     * Exactly what the adapter shows: history rows first, then future rows. It is null after
     * onDestroy, and every callback checks that first.
     */
    private ArrayList<HashMap<String, Object>> listAll;
    /**
     * Every future record received so far, in page order; each successful future response appends
     * to it.
     */
    private ArrayList<HashMap<String, Object>> listFuture;
    /**
     * Scratch copy of the previous history, used while a newly fetched past page is merged in
     * front of it.
     */
    private ArrayList<HashMap<String, Object>> listPast;
    /**
     * All history received so far, with the most recently fetched (older) page at the top.
     */
    private ArrayList<HashMap<String, Object>> listPastAll;
    /**
     * Next 1-based page to request from each feed; each is incremented only after a response
     * carrying a record list has been merged.
     */
    private int pageOld = 1,pageFuture = 1;
    /**
     * Registered in initView and unregistered in onDestroy.
     */
    private MyBroadcastReciver broadcastReciver;
    private final String mPageName = "FollowUpActivity";
    /**
     * Page counts reported by the server; they stay 0 until a response arrives, so the first pull
     * in either direction always sends a request.
     */
    private int totalFuture,totalPast,index;
    private ImageView img_mback,img_add;
    private Button btn_add;
    private RelativeLayout rl_visiter;
    private LinearLayout ll_null;
    private ImageView iv_back_today;
    private boolean isFlush;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suifang_excel);
        initView();
    }

    private void initView() {
        listFuture = new ArrayList<HashMap<String, Object>>();
        listPast =  new ArrayList<HashMap<String, Object>>();
        listPastAll =  new ArrayList<HashMap<String, Object>>();
        listAll =  new ArrayList<HashMap<String, Object>>();

        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("is_suifang_flush");
        broadcastReciver = new MyBroadcastReciver();
        registerReceiver(broadcastReciver, intentFilter);

        ll_null = (LinearLayout) findViewById(R.id.ll_null);
        img_mback = (ImageView) findViewById(R.id.img_mback);
        img_mback.setOnClickListener(clickListener);
        img_add = (ImageView) findViewById(R.id.img_add);
        img_add.setOnClickListener(clickListener);
        iv_back_today = (ImageView) findViewById(R.id.iv_back_today);
        iv_back_today.setOnClickListener(clickListener);
        btn_add = (Button) findViewById(R.id.btn_add);
        btn_add.setOnClickListener(clickListener);
        rl_visiter = (RelativeLayout) findViewById(R.id.rl_visiter);

        suifang_lv = (PullableListView) findViewById(R.id.suifang_lv);
        adapter = new FollowUpAdapter(this);
        suifang_lv.setAdapter(adapter);
        // Only the future callback dismisses this loading view, and it runs for the initial
        // request just below.
        showLoadingView(this);

        doctorFollowUpListFuture(null);
        PullToRefreshLayout pull = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pull.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Stops once every past page is loaded. For example, with totalPast = 3, loading
                // pages 1 to 3 leaves pageOld at 4, so a fourth pull only ends the refresh
                // animation and shows a toast. While totalPast is still 0, the request is always
                // sent.
                if(pageOld > totalPast && totalPast!=0)
                {
                    pullToRefreshLayout.refreshFinish(0);
                    Toast.makeText(FollowUpActivity.this, "没有更多历史数据了", Toast.LENGTH_SHORT).show();
                }else {
                    doctorFollowUpListPast(pullToRefreshLayout);
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Same stop rule for the future feed, but it ends the load-more animation instead
                // of the refresh one.
                if(pageFuture > totalFuture && totalFuture!=0)
                {
                    pullToRefreshLayout.loadmoreFinish(0);
                    Toast.makeText(FollowUpActivity.this, "没有更多最新数据了", Toast.LENGTH_SHORT).show();
                }else {
                    doctorFollowUpListFuture(pullToRefreshLayout);
                }
            }
        });
    }

    /**-----------------随访计划表-----------------未来-----------------------------*/
    public void doctorFollowUpListFuture(final PullToRefreshLayout pullToRefreshLayout) {
        // Fetches page pageFuture of the upcoming records for the logged-in doctor and appends it
        // after the history. pullToRefreshLayout is null for the initial and broadcast-triggered
        // loads, and then no animation is finished.
        try {
            AjaxCallBack callBack = new AjaxCallBack() {
                public void callBack(AjaxStatus sta) {
                    // onDestroy sets listAll to null, so a response that arrives after the screen
                    // closes is dropped before it touches any view.
                    if (listAll == null) // the screen is gone
                        return;
                    // A null status counts as a failed request: the spinner and the load-more
                    // animation end, and no list or page counter changes.
                    if (sta == null) {
                        dismissLoadingView();
                        if (pullToRefreshLayout != null)
                            pullToRefreshLayout.loadmoreFinish(0);
                    } else {
                        JsonUtil jsonUtil = new JsonUtil();
                        Object obj = jsonUtil.initJson(sta.getContentAsString());
                        Log.i("info", "随访计划表-未来=========>" + sta.getContentAsString());
                        if (obj instanceof HashMap) {
                            Map<String, Object> map = (HashMap<String, Object>) obj;
                            if (map.containsKey("data") && map.get("data") instanceof HashMap) {
                                // totalPage is parsed without a presence check, so the response's
                                // data object must carry it as a number.
                                HashMap<String, Object> hashMap = (HashMap<String, Object>) map.get("data");
                              //  循环未来的 totalPage
                                totalFuture = Integer.parseInt(hashMap.get("totalPage").toString());
                            //  未来
                                if (hashMap.containsKey("followUpRecordViews") && hashMap.get("followUpRecordViews") instanceof ArrayList) {
                                    // listAll is built fresh rather than cleared, so the list the
                                    // adapter holds stays intact until setData swaps in the new
                                    // one.
                                    listAll=new ArrayList<HashMap<String, Object>>();
                                    ArrayList<HashMap<String, Object>> listViews = (ArrayList<HashMap<String, Object>>) hashMap.get("followUpRecordViews");
                                    listFuture.addAll(listViews);
                                    if(listPastAll!=null){
                                        listAll.addAll(listPastAll);
                                    }
                                    listAll.addAll(listFuture);
                                    // The content area and add icon are revealed, and the empty
                                    // placeholder hidden, only when the first future page arrives.
                                    if (pageFuture == 1) {
                                        rl_visiter.setVisibility(View.VISIBLE);
                                        img_add.setVisibility(View.VISIBLE);
                                        ll_null.setVisibility(View.GONE);
                                    }
                                    adapter.setData(listAll);
                                    adapter.notifyDataSetChanged();
                                    // Advanced only after a record list has been merged, so a
                                    // failed or malformed response makes the next pull request the
                                    // same page again.
                                    pageFuture++;
                                }
                            }
                            if (pullToRefreshLayout != null)
                                pullToRefreshLayout.loadmoreFinish(0);
                        }else {
                            if (null != pullToRefreshLayout) {
                                pullToRefreshLayout.loadmoreFinish(0);
                            }
                            NormalUtil.showToast(FollowUpActivity.this, "数据无返回");
                        }
                        dismissLoadingView();
                    }
                }
            };
            Map<String, String> map = new HashMap<String, String>();
            // The request carries the logged-in user's uid as did and the page counter as it
            // stands when the request is built.
            map.put("did", Long.toString(this.getCurrentLoginReponseEntity().getUserinfo().getUid()));
            map.put("currentPage", pageFuture + "");
            FastHttp.ajax("http://api.example/interfaces/follow/up/doctorFollowUpListByPage/future", map, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**-----------------随访计划表-----------------历史-----------------------------*/
    public void doctorFollowUpListPast(final PullToRefreshLayout pullToRefreshLayout) {
        // Fetches page pageOld of the past records and puts it above the history already loaded,
        // so each pull down reveals older entries at the top of the list.
        try {
            AjaxCallBack callBack = new AjaxCallBack() {
                public void callBack(AjaxStatus sta) {
                    if (listAll == null) // the screen is gone
                        return;
                    // On failure only the refresh animation ends; unlike the future load, this
                    // path does not dismiss the loading view.
                    if (sta == null) {
                        if (pullToRefreshLayout != null)
                            pullToRefreshLayout.refreshFinish(0);
                    } else {
                        JsonUtil jsonUtil = new JsonUtil();
                        Object obj = jsonUtil.initJson(sta.getContentAsString());

                        if (obj instanceof HashMap) {
                            Map<String, Object> map = (HashMap<String, Object>) obj;
                            if (map.containsKey("data") && map.get("data") instanceof HashMap) {
                                HashMap<String, Object> hashMap = (HashMap<String, Object>) map.get("data");
                                // 循环历史的totalPage
                                totalPast = Integer.parseInt(hashMap.get("totalPage").toString());
                                if (hashMap.containsKey("followUpRecordViews") && hashMap.get("followUpRecordViews") instanceof ArrayList) {
                                    // Calling removeAll with the list itself empties it, and the
                                    // steps below rebuild every list in place. For example, with
                                    // history [A, B] and a new page [C, D], listPast becomes [A,
                                    // B], listPastAll becomes [C, D, A, B], and listAll becomes
                                    // [C, D, A, B] followed by the future rows.
                                    listAll.removeAll(listAll);
                                    ArrayList<HashMap<String, Object>> listViews = (ArrayList<HashMap<String, Object>>) hashMap.get("followUpRecordViews");
                                    if (listPast != null) {
                                        listPast.removeAll(listPast);
                                    }
                                    listPast.addAll(listPastAll);
                                    if (listPastAll != null) {
                                        listPastAll.removeAll(listPastAll);
                                    }
                                    listPastAll.addAll(listViews);
                                    listPastAll.addAll(listPast);
                                    listAll.addAll(listPastAll);
                                    listAll.addAll(listFuture);
                                    // Same first-page reveal as in the future load.
                                    if (pageOld == 1) {
                                        rl_visiter.setVisibility(View.VISIBLE);
                                        img_add.setVisibility(View.VISIBLE);
                                        ll_null.setVisibility(View.GONE);
                                    }
                                    adapter.setData(listAll);
                                    adapter.notifyDataSetChanged();
                                    pageOld++;
                                } else {
                                    // A response with no record list is read as the end of
                                    // history, and pageOld is not advanced.
                                    Toast.makeText(FollowUpActivity.this, "没有更多历史数据了", Toast.LENGTH_SHORT).show();
                                }
                            }
                            if (null != pullToRefreshLayout) {
                                pullToRefreshLayout.refreshFinish(0);
                            }
                        }else {
                            if (null != pullToRefreshLayout) {
                                pullToRefreshLayout.refreshFinish(0);
                            }
                            NormalUtil.showToast(FollowUpActivity.this, "数据无返回");
                        }

                    }
                }
            };
            Map<String, String> map = new HashMap<String, String>();
            map.put("did", Long.toString(this.getCurrentLoginReponseEntity().getUserinfo().getUid()));
            map.put("currentPage", pageOld + "");
            FastHttp.ajax("http://api.example/interfaces/follow/up/doctorFollowUpListByPage/past", map, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * One listener serves the four clickable header views and dispatches on the view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_mback:
                    finish();
                    break;
                case R.id.img_add:
                    // Both add controls open FollowUpAddActivity with no extras; adapter rows open
                    // the same screen with "activity" and "id" extras instead.
                    Intent intent = new Intent(mBaseActivity, FollowUpAddActivity.class);
                    startActivity(intent);
                    break;
                case R.id.iv_back_today:
                    // Rows are removed from listAll by equality, so any row equal to a loaded
                    // history entry goes. The adapter keeps a reference to listAll, so
                    // notifyDataSetChanged alone refreshes the view, and the next pull down starts
                    // from the first past page again.
                    if (listPastAll != null) {
                        listAll.removeAll(listPastAll); //移除之前的历史数据
                        listPastAll.removeAll(listPastAll);
                        adapter.notifyDataSetChanged(); //去掉历史数据
                        suifang_lv.smoothScrollToPosition(0);
                        pageOld = 1; //新一轮从老的一页开始
                    }
                    break;
                case R.id.btn_add:
                    Intent intent1 = new Intent(mBaseActivity, FollowUpAddActivity.class);
                    startActivity(intent1);
                    break;
            }
        }
    };

    /**
     * 加载随访记录的适配器
     */
    class FollowUpAdapter extends BaseAdapter {
        /**
         * Holds the caller's list itself rather than a copy, so changes the activity makes to
         * listAll appear after notifyDataSetChanged without another setData.
         */
        private ArrayList<HashMap<String, Object>> data;
        private Context context;
        private LayoutInflater inflater;

        public FollowUpAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public void setData(ArrayList<HashMap<String, Object>> arrayListCart) {
            this.data = arrayListCart;
        }

        /**
         * Reports zero rows until setData is first called.
         */
        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the Holder stored in a recycled view's tag. Each record must carry purposeTime in
         * epoch milliseconds, plus tag, userPicture, userNickname, purpose and id, all read
         * through toString.
         */
        @SuppressLint("SimpleDateFormat")
        @Override
        public View getView(final int position, View view, ViewGroup arg2) {
            Holder holder = null;
            if (view != null && view.getTag() != null) {
                holder = (Holder) view.getTag();
            } else {
                holder = new Holder();
                view = inflater.inflate(R.layout.activity_suifang_excel_item,
                        null);
                holder.ll_date = (LinearLayout) view.findViewById(R.id.ll_date);
                holder.suifang_time = (TextView) view
                        .findViewById(R.id.suifang_time);
                holder.patient_image = (CircleImageView) view
                        .findViewById(R.id.patient_image);
                holder.patient_name = (TextView) view
                        .findViewById(R.id.patient_name);
                holder.patient_time = (TextView) view
                        .findViewById(R.id.patient_time);
                holder.patient_purpose = (TextView) view
                        .findViewById(R.id.patient_purpose);
                view.setTag(holder);
            }

            //处理时间显示
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // Formatting with "yyyy-MM-dd HH:mm" and splitting on the single space puts the day in
            // strDates[0] and the clock time in strDates[1].
            long purposeTime = Long.parseLong(data.get(position).get("purposeTime").toString());
            Date curDate = new Date(purposeTime);
            String str = formatter.format(curDate);
            String[] strDates = str.split(" ");
            holder.patient_time.setText(strDates[1]);

            // tag picks the suffix for the day header: "1" marks today in red, "2" marks tomorrow,
            // "3" marks the day after, and any other value shows the bare day in gray.
            if (data.get(position).get("tag").toString().equals("1")) {
                holder.suifang_time.setText(strDates[0] + "（今天）");
                holder.suifang_time.setTextColor(getResources().getColor(R.color.red_color));
            } else if (data.get(position).get("tag").toString().equals("2")) {
                holder.suifang_time.setText(strDates[0] + "（明天）");
                holder.suifang_time.setTextColor(getResources().getColor(R.color.gray));
            } else if (data.get(position).get("tag").toString().equals("3")) {
                holder.suifang_time.setText(strDates[0] + "（后天）");
                holder.suifang_time.setTextColor(getResources().getColor(R.color.gray));
            } else {
                holder.suifang_time.setText(strDates[0]);
                holder.suifang_time.setTextColor(getResources().getColor(R.color.gray));
            }

            // The header shows only when this row's day differs from the previous row's day. Two
            // consecutive records on the same day therefore share one header, but records of one
            // day are grouped only when they are adjacent in the list.
            if (position > 0) {
                SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd");
                long previousPurposeTime = Long.parseLong(data.get(position - 1).get("purposeTime").toString());
                Date curDate1 = new Date(previousPurposeTime);
                String previousDate = formatter1.format(curDate1);
                if (strDates[0].equals(previousDate)) {
                    holder.ll_date.setVisibility(View.GONE);
                } else {
                    holder.ll_date.setVisibility(View.VISIBLE);
                }
            } else
                holder.ll_date.setVisibility(View.VISIBLE);

            // Shows bg_default_img when the patient picture fails to load.
            Glide.with(context).load(data.get(position).get("userPicture").toString()).thumbnail(0.5f).error(R.drawable.bg_default_img).centerCrop().crossFade().into(holder.patient_image);
            holder.patient_name.setText("患者："
                    + data.get(position).get("userNickname").toString());
            holder.patient_purpose.setText("随访目的:"
                    + data.get(position).get("purpose").toString());
            // Tapping a row opens FollowUpAddActivity with this record's id and the caller's name
            // as extras.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,
                            FollowUpAddActivity.class);
                    intent.putExtra("activity", "FollowUpActivity");
                    intent.putExtra("id",
                            data.get(position).get("id").toString());
                    context.startActivity(intent);
                }
            });
            return view;
        }

        class Holder {
            LinearLayout ll_date;
            TextView suifang_time, patient_time, patient_name, patient_purpose;
            CircleImageView patient_image;
        }

    }

    @Override
    protected void onPause() {
        // Ends the analytics page session that onResume opened under mPageName.
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }
    /** 广播接受者
     * */
    private class MyBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles refresh requests broadcast with the "is_suifang_flush" action.
            String action=intent.getAction();
            // Replaces the three backing lists and resets both page counters, then reloads the
            // first future page. listAll is not touched here; the future callback rebuilds it, so
            // the old history stays visible until that response arrives.
            if(action.equals("is_suifang_flush")){
                //初始化
                listFuture = new ArrayList<HashMap<String, Object>>();
                listPast =  new ArrayList<HashMap<String, Object>>();
                listPastAll =  new ArrayList<HashMap<String, Object>>();
                pageOld = 1;
                pageFuture = 1;
                doctorFollowUpListFuture(null);
            }
        }

    }
    @Override
    protected void onDestroy() {
        // Unregisters the receiver added in initView, then nulls the lists. Pending request
        // callbacks test listAll for null to skip their work.
        super.onDestroy();
        unregisterReceiver(broadcastReciver);
        listAll = null;
        listFuture = null;
        listPast = null;
        listPastAll = null;
    }
}
