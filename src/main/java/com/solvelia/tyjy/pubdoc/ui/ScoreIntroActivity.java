/*
 * Shows two score-rule notes from the layout with their leading characters in one color and the
 * rest in another. initViews rebuilds each note's text as a spannable, applies the two color spans
 * and sets it back on the same view.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;

@SuppressLint("NewApi")
public class ScoreIntroActivity extends BaseActivity
{
    private final String mPageName   = "ScoreIntroActivity";
    private TextView     tv_note1;
    private TextView     tv_note2;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_intro);
        initViews();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    private void initViews()
    {
        ImageView img_backAdd = (ImageView) findViewById(R.id.img_backAdd);
        img_backAdd.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_note1 = (TextView) findViewById(R.id.tv_note1);
        tv_note2 = (TextView) findViewById(R.id.tv_note2);
        // The builders start from the layout text, so the span bounds below need note 1 to hold at
        // least 5 characters and note 2 at least 2; shorter text makes setSpan throw.
        SpannableStringBuilder builder1 = new SpannableStringBuilder(tv_note1.getText().toString());
        SpannableStringBuilder builder2 = new SpannableStringBuilder(tv_note2.getText().toString());
        ForegroundColorSpan blackSpan1 = new ForegroundColorSpan(getResources().getColor(
            R.color.black1));
        ForegroundColorSpan blackSpan2 = new ForegroundColorSpan(getResources().getColor(
            R.color.black2));
        // In tv_note1 characters 0 to 4 get black1 and characters 5 to the end get black2;
        // tv_note2 splits the same way at 2. The same two span objects are set on both builders.
        builder1.setSpan(blackSpan1, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder1.setSpan(blackSpan2, 5, tv_note1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tv_note1.setText(builder1);
        builder2.setSpan(blackSpan1, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder2.setSpan(blackSpan2, 2, tv_note2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tv_note2.setText(builder2);

    }
}
