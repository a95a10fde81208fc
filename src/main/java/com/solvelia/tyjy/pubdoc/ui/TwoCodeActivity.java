/*
 * Shows the logged-in user's QR code page. onCreate binds the back button, name, hospital and
 * image views, shows a status-bar spacer on Lollipop and newer, and then calls
 * getQuickResponseCode. That method posts the current user's uid as "did". The callback fills the
 * name and hospital text and loads the code image from its URL with Glide. It also loads the
 * avatar from a URL stored in the "GetDoctInfo" preferences. A loading view is shown before the
 * request and dismissed at the end of the callback.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.ui.widget.CircleImageView;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.HttpClientUtil;
import com.solvelia.tyjy.pubdoc.util.NormalUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码页面
 */
public class TwoCodeActivity extends BaseActivity {

    private ImageView img_backAdd;
    private TextView doc_name;
    private TextView tv_from;
    private ImageView iv_code;
    private CircleImageView img_userpic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SupportLollinpop();
        setContentView(R.layout.activity_doctor_code);

        img_backAdd = (ImageView) findViewById(R.id.img_mback);
        iv_code = (ImageView) findViewById(R.id.iv_code);
        img_userpic = (CircleImageView) findViewById(R.id.img_userpic);
        doc_name = (TextView) findViewById(R.id.doc_name);
        tv_from = (TextView) findViewById(R.id.tv_from);
        img_backAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });

        // support_state_bar is made visible only on API 21 and above; on older versions it keeps
        // the visibility the layout gives it.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.support_state_bar).setVisibility(View.VISIBLE);
        }

        // This runs last so that every view field is bound before the callback writes to it.
        getQuickResponseCode();
    }

    //  获取二维码
    public void getQuickResponseCode() {
        try {
            showLoadingView(this);
            Map<String, String> params = new HashMap<>();
            // The uid from the current login response is sent as the "did" form field, written as
            // a decimal string.
            params.put("did", Long.toString(getCurrentLoginReponseEntity().getUserinfo().getUid()));
            String url = "http://api.example/interfaces/user/getQuickResponseCode";
            HttpClientUtil.doPost(this, url, params, new HttpClientUtil.HttpCallBack() {
                @Override
                public void callBack(String json) {
                    // A null json skips all parsing but still reaches dismissLoadingView below, so
                    // the loading view is closed on that path too.
                    if (json != null) {
                        JSONObject object = JSONObject.parseObject(json);
                        // getBooleanValue yields false when "state" is absent, so a reply without
                        // the flag takes the toast branch.
                        boolean state = object.getBooleanValue("state");
                        if (state) {
                            JSONObject data = object.getJSONObject("data");
                            JSONObject quickResponseCode = data.getJSONObject("quickResponseCode");
                            doc_name.setText(quickResponseCode.getString("realName"));
                            tv_from.setText(quickResponseCode.getString("hospital"));
                            Glide.with(TwoCodeActivity.this)
                                    .load(quickResponseCode.getString("codeUrl"))
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .error(R.drawable.bg_default_img)
                                    .centerCrop()
                                    .crossFade()
                                    .into(iv_code);
                            SharedPreferences sharedPreferences = getSharedPreferences("GetDoctInfo", Context.MODE_PRIVATE);
                            // The avatar is loaded only when a non-empty "docPic" is stored;
                            // otherwise img_userpic keeps the image from its layout.
                            if (!sharedPreferences.getString("docPic", "").equals("")) {
                                Glide.with(TwoCodeActivity.this)
                                        .load(sharedPreferences.getString("docPic", ""))
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .error(R.drawable.doc_header_null)
                                        .centerCrop()
                                        .crossFade()
                                        .into(img_userpic);
                            }

                        } else {
                            NormalUtil.showToast(TwoCodeActivity.this, "数据无返回");
                        }

                    }

                    dismissLoadingView();
                }
            });

        } catch (Exception e) {
            // An exception raised while the request is built, for example from the login entity
            // lookup, is only printed.
            e.printStackTrace();
        }
    }
}
