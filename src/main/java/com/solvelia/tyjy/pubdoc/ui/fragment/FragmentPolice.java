/*
 * Shows a pull-to-refresh list of users with abnormal readings for the logged-in account, and
 * opens a detail screen for a tapped user. onCreateView inflates the layout once and fills two
 * code-to-label tables. onActivityCreated creates the adapter and runs the first query. A pull or
 * a RESULT_OK return from the detail screen runs queryExceptionData again. That query posts the
 * account uid, replaces listUserinfos with the parsed response, rebinds the adapter and stops the
 * refresh indicator. MyAdapter reads listUserinfos directly, so rows reflect whatever the last
 * successful response assigned.
 */
package com.solvelia.tyjy.pubdoc.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.entity.LoginReponseEntity;
import com.solvelia.tyjy.pubdoc.entity.PoliceData;
import com.solvelia.tyjy.pubdoc.entity.PoliceUserinfo;
import com.solvelia.tyjy.pubdoc.ui.ExceptionActivity;
import com.solvelia.tyjy.pubdoc.ui.widget.CircleImageView;
import com.solvelia.tyjy.pubdoc.util.HttpClientUtil;
import com.solvelia.tyjy.pubdoc.util.NormalUtil;
import com.solvelia.tyjy.pubdoc.util.manager.ShareManager;
import com.solvelia.tyjy.pubdoc.util.pulltorefresh.OnRefreshListener;
import com.solvelia.tyjy.pubdoc.util.pulltorefresh.RefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ResourceAsColor")
public class FragmentPolice extends Fragment {
    /**
     * Cached root view: onCreateView inflates only while this is null, so a recreated fragment
     * view reuses the same hierarchy, which onDestroyView first detaches from its old parent.
     */
    private View view;
    private RefreshListView refresh_listview;
    /**
     * Set after the first onActivityCreated so the adapter, listener and initial request are
     * created only once per fragment instance.
     */
    private boolean isUpdate;
    private MyAdapter mAdapter;
    /**
     * dataMap turns a mark code ("1" to "7") into a time-of-day label, and dataExceptionMap turns
     * an exception type code into its description; both are read only in MyAdapter.getView.
     */
    private HashMap<String, String> dataMap, dataExceptionMap;
    /**
     * Stays null until the first successful response, and getCount reports 0 in that case.
     */
    protected List<PoliceUserinfo> listUserinfos;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_police, container, false);
            refresh_listview = (RefreshListView) view.findViewById(R.id.refresh_listview);
            // The status-bar spacer in the layout is shown only on API 21 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view.findViewById(R.id.support_state_bar).setVisibility(View.VISIBLE);
            }
            dataMap = new HashMap<String, String>();
            dataMap.put("1", "早餐前");
            dataMap.put("2", "早餐后2");
            dataMap.put("3", "午餐前");
            dataMap.put("4", "午餐后2");
            dataMap.put("5", "晚餐前");
            dataMap.put("6", "晚餐后2");
            dataMap.put("7", "睡    前");

            dataExceptionMap = new HashMap<String, String>();
            dataExceptionMap.put("1", "血糖数据异常");
        }


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!isUpdate) {
            mAdapter = new MyAdapter(getActivity());

            queryExceptionData();

            refresh_listview.setOnRefreshListener(new OnRefreshListener() {

                @Override
                public void onRefresh() {
                    queryExceptionData();

                    // A manual pull also broadcasts "send_police_message" so components registered
                    // for that action can react to the refresh.
                    Intent intent = new Intent("send_police_message");
                    getActivity().sendBroadcast(intent);
                }
            });
            isUpdate = true;
        }
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Fetches the abnormal-user list for the current account and rebinds the list; any exception
     * while building the request is caught below, leaving the list as it was.
     */
    private void queryExceptionData() {
        try {
            Map<String, String> map = new HashMap<String, String>();
            // The uid comes from the stored account JSON, parsed again on each call through
            // getCurrentLoginReponseEntity.
            map.put("did", Long.toString(getCurrentLoginReponseEntity().getUserinfo().getUid()));
            HttpClientUtil.doPost(getActivity(), "http://api.example/interfaces/record/getAbnormalUser", map, new HttpClientUtil.HttpCallBack() {
                @Override
                public void callBack(String result) {
                    if (result != null) {
                        JSONObject json = JSONObject.parseObject(result);
                        // When "state" is false the list is left unchanged and only the refresh
                        // indicator is stopped below.
                        if (json.getBooleanValue("state")) {
                            String regData = json.getString("data");
                            if (regData != null) {
                                // The payload is nested: "data" is a JSON string whose "users"
                                // field holds the array of PoliceUserinfo.
                                String regData1 = JSONObject.parseObject(regData).getString("users");
                                listUserinfos = JSONArray.parseArray(regData1, PoliceUserinfo.class);
                                // The adapter is attached here on each success, not in
                                // onActivityCreated, so the list has no adapter until the first
                                // response arrives.
                                refresh_listview.setAdapter(mAdapter);
                                mAdapter.notifyDataSetChanged();
                                refresh_listview.onRefreshFinish();

                            }
                        }

                    } else {
                        // A null result means the request produced no body, and only a toast is
                        // shown.
                        NormalUtil.showToast(getActivity(), R.string.doclist_error);
                    }
                    // Runs on every path through the callback, so the pull indicator never stays
                    // spinning after a response.
                    refresh_listview.onRefreshFinish();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected LoginReponseEntity getCurrentLoginReponseEntity() {
        String account = ShareManager.getAccount(getActivity());
        LoginReponseEntity entity = JSONObject.parseObject(account, LoginReponseEntity.class);
        return entity;
    }

    /**
     * Formats epoch milliseconds as yyyy-MM-dd in the device time zone; the Long is unboxed, so
     * the value must be present.
     */
    private String getNowTime(Long calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(calendar.longValue()));


    }


    /**
     * Binds each PoliceUserinfo to an item row and routes row taps to ExceptionActivity.
     */
    class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public MyAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return listUserinfos == null ? 0 : listUserinfos.size();
        }

        @Override
        public Object getItem(int position) {
            return listUserinfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;

            // Standard view-holder reuse: child views are looked up once per inflated row and kept
            // in the tag.
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.activity_police_item, null);
                holder.police_user = (CircleImageView) convertView.findViewById(R.id.police_user);
                holder.police_name = (TextView) convertView.findViewById(R.id.police_name);
                holder.police_msg = (TextView) convertView.findViewById(R.id.police_msg);
                holder.police_time = (TextView) convertView.findViewById(R.id.police_time);
                holder.police_todo = (TextView) convertView.findViewById(R.id.police_todo);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();

            }
            Glide.with(getActivity()).load(listUserinfos.get(position).getPicture()).error(R.drawable.header_null)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().into(holder.police_user);
            holder.police_name.setText(listUserinfos.get(position).getNickname());
            holder.police_time.setText(getNowTime(listUserinfos.get(position).getLastAbnormalTime()));
            // Handled rows get one label in a grey-blue colour, and unhandled rows get another in
            // red.
            if (listUserinfos.get(position).isDone()) {
                holder.police_todo.setText("已处理");
                holder.police_todo.setTextColor(0xFF7E9DBE);

            } else {
                holder.police_todo.setText("未处理");
                holder.police_todo.setTextColor(0xFFFF0000);
            }
            String diabetes = listUserinfos.get(position).getDiabetes();

            // The diabetes field is itself a JSON string parsed into PoliceData; the first mark
            // picks the time label and the type picks the description, for example marks [3] with
            // type "1" gives dataMap "3", a tab, then dataExceptionMap "1".
            PoliceData policeData = JSONObject.parseObject(diabetes, PoliceData.class);


            holder.police_msg.setText(dataMap.get(policeData.getMarks()[0] + "") + "\t" + dataExceptionMap.get(policeData.getType()));

            // The listener is replaced on every bind, so a recycled row opens the user at its
            // current position.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getActivity(), ExceptionActivity.class);
                    intent.putExtra("uid", Long.toString((listUserinfos.get(position).getUid())));
                    // Request code 1 is the one onActivityResult checks before reloading the list.
                    startActivityForResult(intent, 1);

                }
            });


            return convertView;
        }

    }

    class Holder {
        CircleImageView police_user;
        TextView police_name, police_msg, police_time, police_todo;

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK return for request 1 triggers a reload; cancelled returns keep the
        // current list.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 1:
                        queryExceptionData();

                        break;

                }
                break;


        }
    }




}
