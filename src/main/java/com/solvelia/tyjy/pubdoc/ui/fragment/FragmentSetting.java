/*
 * Builds the doctor's own profile page, with header, details, score, article count, introduction
 * and specialty tags, and routes its entries to other screens. onCreateView inflates and wires the
 * layout once, sizes the header to the screen width and calls myPage. On success, myPage fills the
 * text fields and then calls selectAllSpecialtyTag, which loads the tags. A receiver registered in
 * onCreateView and unregistered in onDestroyView re-runs myPage on a "send_notify" broadcast. An
 * edited introduction comes back through onActivityResult under request code INTRO.
 */
package com.solvelia.tyjy.pubdoc.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.ui.DocGoodAtActivity;
import com.solvelia.tyjy.pubdoc.ui.EditActivity;
import com.solvelia.tyjy.pubdoc.ui.MainActivity;
import com.solvelia.tyjy.pubdoc.ui.ScoreCenterActivity;
import com.solvelia.tyjy.pubdoc.ui.SetSettingActivity;
import com.solvelia.tyjy.pubdoc.ui.TwoCodeActivity;
import com.solvelia.tyjy.pubdoc.ui.baike.MyselfArticlesActivity;
import com.solvelia.tyjy.pubdoc.ui.widget.CircleImageView;
import com.solvelia.tyjy.pubdoc.ui.widget.label.Tag;
import com.solvelia.tyjy.pubdoc.ui.widget.label.TagListView;
import com.solvelia.tyjy.pubdoc.util.HttpClientUtil;
import com.solvelia.tyjy.pubdoc.util.NormalUtil;
import com.solvelia.tyjy.pubdoc.util.application.MyApp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentSetting extends Fragment {

    /**
     * Cached root view: inflation, wiring and the first myPage request happen only while this is
     * null; onDestroyView detaches it so the next onCreateView can return it again.
     */
    private View view;


    private CircleImageView img_userpic;
    private ImageView img_set;
    private TextView doc_name, tv_department, tv_position, tv_from, tv_articles, tv_integral, tv_intro;
    private TagListView tagListView;
    private RelativeLayout re_set, rl_setaccount, rl_integral, rl_back, rl_good_at, rl_two_dimension_code;

    private MyBroadcastReciver fBroadcastReciver;
    /**
     * Specialty tags from the latest selectAllSpecialtyTag response; null until then, and handed
     * to DocGoodAtActivity when "good at" is tapped.
     */
    private List<Tag> tags;
    /**
     * Request code for EditActivity, matched in onActivityResult to take back the edited
     * introduction.
     */
    private final int INTRO = 4;
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (view == null) {
            view = inflater.inflate(R.layout.fragment_setting_new, container, false);


            img_userpic = (CircleImageView) view.findViewById(R.id.img_userpic);
            img_userpic.setOnClickListener(fOnClickListener);
            img_set = (ImageView) view.findViewById(R.id.img_set);
            img_set.setOnClickListener(fOnClickListener);

            tv_department = (TextView) view.findViewById(R.id.tv_department);
            tv_position = (TextView) view.findViewById(R.id.tv_position);
            tv_from = (TextView) view.findViewById(R.id.tv_from);
            tv_articles = (TextView) view.findViewById(R.id.tv_articles);
            tv_integral = (TextView) view.findViewById(R.id.tv_integral);
            doc_name = (TextView) view.findViewById(R.id.doc_name);
            tv_intro = (TextView) view.findViewById(R.id.tv_intro);
            re_set = (RelativeLayout) view.findViewById(R.id.re_set);
            rl_setaccount = (RelativeLayout) view.findViewById(R.id.rl_setaccount);
            tagListView = (TagListView) view.findViewById(R.id.tagListView);
            rl_integral = (RelativeLayout) view.findViewById(R.id.rl_integral);
            rl_two_dimension_code = (RelativeLayout) view.findViewById(R.id.rl_two_dimension_code);
            rl_good_at = (RelativeLayout) view.findViewById(R.id.rl_good_at);

            rl_back = (RelativeLayout) view.findViewById(R.id.rl_back);
            // The header keeps a 750:450 aspect ratio of the screen width from MyApp, for example
            // 1080 px wide gives 1080 * 450 / 750 = 648 px high.
            MyApp myApp = (MyApp) getActivity().getApplication();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_back.getLayoutParams();
            layoutParams.height = myApp.widthPixels * 450 / 750;
            layoutParams.width = myApp.widthPixels;
            rl_back.setLayoutParams(layoutParams);


            tv_intro.setOnClickListener(fOnClickListener);
            rl_setaccount.setOnClickListener(fOnClickListener);
            rl_integral.setOnClickListener(fOnClickListener);
            rl_two_dimension_code.setOnClickListener(fOnClickListener);
            rl_good_at.setOnClickListener(fOnClickListener);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view.findViewById(R.id.support_state_bar).setVisibility(View.VISIBLE);
            }



            // Runs only on first inflation; later reloads come from the "send_notify" receiver.
            myPage();
        }
        // Registered on every onCreateView, including when the cached view is reused, and paired
        // with the unregister in onDestroyView, so each view lifecycle holds exactly one
        // registration.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("send_notify");
        fBroadcastReciver = new MyBroadcastReciver();
        getActivity().registerReceiver(fBroadcastReciver, intentFilter);
        return view;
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
        // Nulling the field after unregistering ensures the receiver is unregistered only once per
        // registration.
        if (fBroadcastReciver != null) {
            getActivity().unregisterReceiver(fBroadcastReciver);
            fBroadcastReciver = null;
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("info", "图片》。。。。。。。。。。。");


        // Only a RESULT_OK return for INTRO is handled: the "introSet" extra replaces the shown
        // introduction, and no request to the server is made here.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case INTRO:

                        tv_intro.setText(data.getStringExtra("introSet"));
                        break;


                }
                break;
        }
    }


    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * One listener serves all clickable views and dispatches on view id; the photo and the
     * settings icon open the same screen.
     */
    View.OnClickListener fOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.rl_setaccount:

                    startActivity(new Intent(getActivity(), MyselfArticlesActivity.class));
                    break;
                case R.id.tv_intro:
                    Intent intent = new Intent(getActivity(), EditActivity.class);
                    // The current introduction text is passed so EditActivity can start from it.
                    intent.putExtra("intro", tv_intro.getText().toString());
                    startActivityForResult(intent, INTRO);


                    break;
                case R.id.img_userpic:
                    startActivity(new Intent(getActivity(), SetSettingActivity.class));

                    break;
                case R.id.img_set:
                    startActivity(new Intent(getActivity(), SetSettingActivity.class));

                    break;
                case R.id.rl_integral:
                    startActivity(new Intent(getActivity(), ScoreCenterActivity.class));


                    break;
                case R.id.rl_good_at:
                    Intent intentTag = new Intent(getActivity(), DocGoodAtActivity.class);
                    // Passes the tags from the last tag response; if that response has not arrived
                    // yet, the extra is null.
                    intentTag.putExtra("TAGS", (Serializable) tags);
                    startActivity(intentTag);


                    break;
                case R.id.rl_two_dimension_code:

                    startActivity(new Intent(getActivity(), TwoCodeActivity.class));


                    break;

            }

        }
    };

    /**
     * 个人主页
     */
    public void myPage() {
        try {
            Map<String, String> map = new HashMap<String, String>();
            MainActivity activity = (MainActivity) getActivity();
            // The uid comes from MainActivity's static accessor for the current login; any
            // exception while building the request is caught below and nothing is sent.
            map.put("did", Long.toString(MainActivity.getCurrentLoginReponseEntity().getUserinfo().getUid()));
            HttpClientUtil.doPost(getActivity(), "http://api.example/interfaces/doctor/myPage", map, new HttpClientUtil.HttpCallBack() {

                @Override
                public void callBack(String result) {

                    if (result != null) {
                        JSONObject json = JSONObject.parseObject(result);
                        if (json.getBooleanValue("state")) {
                            JSONObject data = json.getJSONObject("data");
                            Log.i("info", json.toString());
                            doc_name.setText(data.getString("realName"));
                            tv_department.setText(data.getString("department"));
                            tv_position.setText(data.getString("title"));
                            tv_from.setText(data.getString("hospitalName"));
                            // Score and article count are shown with a unit suffix appended to the
                            // raw server value.
                            tv_integral.setText(data.getString("score") + "积分");
                            tv_articles.setText(data.getString("postCount") + "篇");
                            // A missing introduction is shown as empty text, and a present one is
                            // trimmed of surrounding whitespace.
                            tv_intro.setText(data.getString("introduction") == null ? "" : data.getString("introduction").trim());
                            // The image load has its own try so a failure there still lets the tag
                            // request below run.
                            try {
                                Glide.with(getActivity()).load(data.getString("picture")).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.doc_header_null).centerCrop().crossFade().into(img_userpic);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            selectAllSpecialtyTag();
                        } else {
                            // A false "state" shows a toast, while a null result leaves the page
                            // as it was without a message.
                            NormalUtil.showToast(getActivity(), "数据无返回");
                        }
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查看所有专科标签(个人)
     */
    public void selectAllSpecialtyTag() {
        try {
            Map<String, String> map = new HashMap<String, String>();
            MainActivity activity = (MainActivity) getActivity();
            map.put("did", Long.toString(MainActivity.getCurrentLoginReponseEntity().getUserinfo().getUid()));
            HttpClientUtil.doPost(getActivity(), "http://api.example/interfaces/doctor/selectAllSpecialtyTag", map, new HttpClientUtil.HttpCallBack() {

                @Override
                @SuppressLint("NewApi")
                public void callBack(String result) {
                    if (result != null) {
                        JSONObject json = JSONObject.parseObject(result);
                        if (json.getBooleanValue("state")) {
                            String data = json.getString("data");


                            // "data" arrives as a JSON string whose "doctorSpecialty" field holds
                            // the tag array.
                            JSONObject jsonData = JSONObject.parseObject(data);
                            tags = JSONArray.parseArray(jsonData.getString("doctorSpecialty"), Tag.class);
                            // A missing array becomes an empty list, so the loop and setTags still
                            // run and clear any old tags.
                            if (tags == null) {
                                tags = new ArrayList<Tag>();
                            }
                            for (Tag tag :
                                    tags) {
                                // Each tag is flagged with setChangeColor(true) before being
                                // handed to TagListView.
                                tag.setChangeColor(true);
                            }
                            tagListView.setTags(tags);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the profile, and through myPage's chain the tags, when a "send_notify" broadcast
     * arrives while the view is registered.
     */
    private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("send_notify")) {
                myPage();
            }
        }
    }
}
