/*
 * One layout serves two modes, chosen by the strUrl extra. With it, the screen shows a
 * JavaScript-enabled WebView. Without it, the send button takes the trimmed text and, if that is
 * not empty, sends it to a customer-service conversation through RongIM, shows a toast and closes.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.NormalUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.message.TextMessage;

/**
 * 意见反馈（extra "sign" = "1"）：填写的内容发给在线客服。
 * With the extra "strUrl" (the rating page) it shows that page instead.
 */
public class CommentActivity extends BaseActivity {
	/**
	 * Set only in feedback mode; in web mode it stays null, and nothing there reads it.
	 */
	private EditText et_feedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);

		findViewById(R.id.img_backAdd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String strUrl = getIntent().getStringExtra("strUrl");
		// The return at the end of this branch keeps the feedback button without a listener while
		// the page is shown.
		if (strUrl != null) {
			((TextView) findViewById(R.id.tv_title)).setText("评价");
			findViewById(R.id.ll_feedback).setVisibility(View.GONE);
			WebView comment_webView = (WebView) findViewById(R.id.comment_webView);
			comment_webView.setVisibility(View.VISIBLE);
			comment_webView.getSettings().setJavaScriptEnabled(true);
			// A plain WebViewClient keeps link taps inside this WebView instead of handing them to
			// a browser.
			comment_webView.setWebViewClient(new WebViewClient());
			comment_webView.loadUrl(strUrl);
			return;
		}
		et_feedback = (EditText) findViewById(R.id.et_feedback);
		findViewById(R.id.btn_feedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = et_feedback.getText().toString().trim();
				// Input made only of spaces trims to length 0 and is refused here with a toast.
				if (content.length() == 0) {
					NormalUtil.showToast(mBaseActivity, "请输入反馈内容");
					return;
				}
				// 与消息页"在线客服"同一会话
				RongIM.getInstance().sendMessage(RongIMClient.ConversationType.CUSTOMER_SERVICE, "YOUR_KEFU_ID",
						TextMessage.obtain(content), null);
				// The toast and finish come straight after the send call and do not wait for any
				// result of it.
				NormalUtil.showToast(mBaseActivity, "提交成功，感谢您的反馈");
				finish();
			}
		});
	}
}
