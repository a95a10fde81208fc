/*
 * Opens a private chat conversation prefilled with exception details. onCreate writes a
 * conversation URI built from ExceptionActivity's static msgId and msgTitle onto the launching
 * intent, inflates the conversation layout without a title bar, and puts msgContent into the
 * message box with the keyboard raised. Those static fields are read only here, so they must hold
 * the intended values when this activity starts.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.solvelia.tyjy.pubdoc.R;

import io.rong.imkit.view.ActionBar;
import io.rong.imkit.view.MentionsEditText;

public class CustomFragmentActivity extends FragmentActivity {

    ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before setContentView so the intent already carries the conversation URI when the
        // layout's views are created.
        getIntent().setData(Uri.parse("rong://com.solvelia.tyjy.pubdoc")
                .buildUpon()
                .appendPath("conversation")
                .appendPath("private")
                .appendQueryParameter("targetId", ExceptionActivity.msgId)
                .appendQueryParameter("title", ExceptionActivity.msgTitle).build());

        //闲置actionbar，换一个会话窗口
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above must run before this call; Android rejects window features
        // requested after content is set.
        setContentView(R.layout.conversation_fragment);

        //返回  会话title名称
        mActionBar = (ActionBar)findViewById(R.id.rc_actionbar);
        mActionBar.getTitleTextView().setText(ExceptionActivity.msgTitle);
        mActionBar.setOnBackClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	finish();
            }
        });


        //默认填充异常信息
        MentionsEditText rcEditText = (io.rong.imkit.view.MentionsEditText)
                findViewById(R.id.conversation_message_bar_edit);
        rcEditText.setText(ExceptionActivity.msgContent);
        // Focus on the message box lets the SOFT_INPUT_STATE_VISIBLE mode below open the keyboard
        // for this field.
        rcEditText.requestFocus();

        //弹出软键盘并调整布局大小
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

}
