/*
 * Fetches one user's blood lipid values and shows each with its unit, turning a value red when it
 * falls outside a fixed range. onCreate binds the four text views first and then posts the
 * "moreid" extra as uid. The callback fills whichever of triglyceride, total cholesterol, HDL and
 * LDL are present.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.entity.MoreinfoEntity;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.HttpClientUtil;
import com.solvelia.tyjy.pubdoc.util.NormalUtil;

import java.util.HashMap;
import java.util.Map;

/*
* 血脂详细数据
* */
public class BloodLipidActivity extends BaseActivity {

    private TextView tv_triglyceride,tv_cholesterol,tv_high_density_protein,tv_low_density_protein;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        setContentView(R.layout.activity_blood_lipid);
        initView();
        // Runs after initView so that the text views exist when the callback writes to them.
        checkBloodLipid();//获取血脂数据
    }

    /**
     * 初始化控件
     */
    private void initView() {
        findViewById(R.id.img_backAdd).setOnClickListener(onBackClickListener);
        tv_triglyceride = (TextView) findViewById(R.id.tv_triglyceride);//甘油三酯
        tv_cholesterol = (TextView) findViewById(R.id.tv_cholesterol);//总胆固醇
        tv_high_density_protein = (TextView) findViewById(R.id.tv_high_density_protein);//高密度
        tv_low_density_protein = (TextView) findViewById(R.id.tv_low_density_protein);//低密度
    }

    View.OnClickListener onBackClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_backAdd://返回
                    finish();
                    break;
            }
        }
    };

    /**
     * 获取血脂数据
     */
    private void checkBloodLipid() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", getIntent().getStringExtra("moreid"));
        HttpClientUtil.doPost(this, "http://api.example/interfaces/record/searchBloodFatByUid", params, new HttpClientUtil.HttpCallBack() {
            @Override
            public void callBack(String result) {
                if (result != null) {
                    JSONObject json = JSONObject.parseObject(result);
                    if (json.getBooleanValue("state")) {
                        String strData = json.getString("data");
                        // A null data field leaves every view at its layout default.
                        if (strData != null) {
                            MoreinfoEntity moreinfo = JSONObject.parseObject(strData, MoreinfoEntity.class);

                            // Each value is shown only when present, and a missing value keeps the
                            // layout text.
                            if (moreinfo.getTg() != null) {
                                tv_triglyceride.setText(moreinfo.getTg()+" mmol/L");//甘油三脂
                                // Red outside 0.1 to 1.7. For example, "2.0" gives 2.0 > 1.7, so
                                // it turns red. Float.parseFloat throws on a non-numeric string.
                                if(Float.parseFloat(moreinfo.getTg())>1.7||Float.parseFloat(moreinfo.getTg())<0.1)
                                {
                                    tv_triglyceride.setTextColor(Color.RED);
                                }
                            }
                            if(moreinfo.getTc() != null) {
                                tv_cholesterol.setText(moreinfo.getTc()+" mmol/L");//总胆固醇
                                // Red outside 0.1 to 5.2.
                                if(Float.parseFloat(moreinfo.getTc())>5.2||Float.parseFloat(moreinfo.getTc())<0.1)
                                {
                                    tv_cholesterol.setTextColor(Color.RED);
                                }
                            }
                            if (moreinfo.getHdlc() != null) {
                                tv_high_density_protein.setText(moreinfo.getHdlc()+" mmol/L");//高密度脂质
                                // The HDL range is 1.04 to 1.55, so "1.0" turns red because 1.0 <
                                // 1.04.
                                if(Float.parseFloat(moreinfo.getHdlc())>1.55||Float.parseFloat(moreinfo.getHdlc())<1.04)
                                {
                                    tv_high_density_protein.setTextColor(Color.RED);
                                }
                            }
                            if (moreinfo.getLdlc() != null) {
                                tv_low_density_protein.setText(moreinfo.getLdlc()+" mmol/L");//低密度脂质
                                // Red outside 0.1 to 3.12.
                                if(Float.parseFloat(moreinfo.getLdlc())>3.12||Float.parseFloat(moreinfo.getLdlc())<0.1)
                                {
                                    tv_low_density_protein.setTextColor(Color.RED);
                                }
                            }
                        }
                    } else {
                        // On failure, the server's msg text is shown as a toast.
                        NormalUtil.showToast(BloodLipidActivity.this, json.getString("msg"));

                    }
                }
            }
        });
    }
}
