/*
 * Builds the page address from a fixed prefix plus the ArticleUrl extra, shows the title extra,
 * and loads the page in a JavaScript-enabled WebView. A shared listener handles the back icon and,
 * only when the screen was opened from MyselfArticlesActivity, a send button that forwards the
 * article to GroupArticleActivity.
 */
package com.solvelia.tyjy.pubdoc.ui.baike;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;

/**
 * 百科文章详情：显示文章网页（extra "ArticleUrl" 为文章 id，"title" 为栏目名）。
 * Opened from my articles (extra "activity" = "MyselfArticlesActivity") it also offers to send
 * the article to patients through GroupArticleActivity, with "articlTitle", "articlrPic" and "url".
 */
public class ArticleActivity extends BaseActivity {
	/**
	 * Built once in onCreate and reused by the send button, so GroupArticleActivity gets the same
	 * address that was loaded.
	 */
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article);

		// A missing ArticleUrl extra is joined in as the text null, giving an address that ends in
		// post/null.
		url = "http://www.clinic-portal.example/view/post/" + getIntent().getStringExtra("ArticleUrl");
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.img_backAdd).setOnClickListener(onClickListener);
		View tv_article_send = findViewById(R.id.tv_article_send);
		// Only this exact extra value shows the send button and gives it a listener. Otherwise the
		// button keeps the visibility set in the layout and does nothing when tapped.
		if ("MyselfArticlesActivity".equals(getIntent().getStringExtra("activity"))) {
			tv_article_send.setVisibility(View.VISIBLE);
			tv_article_send.setOnClickListener(onClickListener);
		}

		WebView article_webView = (WebView) findViewById(R.id.article_webView);
		article_webView.getSettings().setJavaScriptEnabled(true);
		// Keeps link taps inside this WebView rather than opening a browser.
		article_webView.setWebViewClient(new WebViewClient());
		article_webView.loadUrl(url);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_backAdd:
				finish();
				break;
			case R.id.tv_article_send: // 群发给患者
				Intent intent = new Intent(ArticleActivity.this, GroupArticleActivity.class);
				// articlTitle and articlrPic are forwarded under the same keys they arrived with,
				// spelled as they stand, and url is the address built above.
				intent.putExtra("articlTitle", getIntent().getStringExtra("articlTitle"));
				intent.putExtra("articlrPic", getIntent().getStringExtra("articlrPic"));
				intent.putExtra("url", url);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
}
