/*
 * Shows a patient's chart web page for a date range and lets the user change the range or send the
 * chart link as a chat message. Setup builds a default range of today and the day 15 days earlier,
 * in three string forms per endpoint. It takes the patient id from the chart link passed in the
 * Intent and loads that link in a WebView. Each accepted date pick rewrites the shared date
 * fields, rebuilds the chart URL from them and reloads it. The send button reads those same fields
 * and the current URL to build a RichContentMessage.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.ui.widget.CalendarUtils;
import com.solvelia.tyjy.pubdoc.ui.widget.DateDialog;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.application.MyApp;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.message.RichContentMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ExcelActivity extends BaseActivity {

	private RelativeLayout rl_content1;
	private WebView excel_webView;
	private LinearLayout excel_ll_date;
	private ImageView img_backAdd, excel_iv_send;
	private TextView tv_chart, excel_tv_start, excel_tv_end;

	private Calendar calendarEnd;// 截止
	private String dateEnd;
	private String endMonthOrDay;// 截止日期 用来发送消息
	private Calendar calendarStrat;// 起始
	/**
	 * Each endpoint is kept in three forms: dashed for the label and for parsing, digits only for
	 * the chart URL path, and month.day for the message title.
	 */
	private String dateStart, startMonthOrDay, dateStartForSend, dateEndForSend;
	private MyApp myApp;
	private String patientId;// 患者id，取自图表链接 .../list1/{患者id}/{起始}/{截止}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_excel);
		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * The views must be bound before initDatesAndWebView runs, because that method writes to the
	 * date labels and the WebView.
	 */
	private void initViews() {
		myApp = (MyApp) getApplication();
		rl_content1 = (RelativeLayout) findViewById(R.id.rl_content1);
		excel_ll_date = (LinearLayout) findViewById(R.id.excel_ll_date);

		excel_iv_send = (ImageView) findViewById(R.id.excel_iv_send);
		excel_iv_send.setOnClickListener(bOnClickListener);
		img_backAdd = (ImageView) findViewById(R.id.img_backAdd);
		img_backAdd.setOnClickListener(bOnClickListener);

		excel_webView = (WebView) findViewById(R.id.excel_webView);

		tv_chart = (TextView) findViewById(R.id.tv_chart);
		excel_tv_start = (TextView) findViewById(R.id.excel_tv_start);
		excel_tv_end = (TextView) findViewById(R.id.excel_tv_end);
		tv_chart.setOnClickListener(bOnClickListener);
		excel_tv_start.setOnClickListener(bOnClickListener);
		excel_tv_end.setOnClickListener(bOnClickListener);
		initDatesAndWebView();
	}

	public void initDatesAndWebView() {
		// The end date defaults to now, and the month gets +1 because Calendar.MONTH counts from
		// zero.
		calendarEnd = Calendar.getInstance();
		dateEnd = calendarEnd.get(Calendar.YEAR)
				+ "-"
				+ CalendarUtils.LeftPad_Tow_Zero(calendarEnd
						.get(Calendar.MONTH) + 1) + "-"
				+ CalendarUtils.LeftPad_Tow_Zero(calendarEnd
						.get(Calendar.DAY_OF_MONTH));
		endMonthOrDay = CalendarUtils.LeftPad_Tow_Zero((calendarEnd
				.get(Calendar.MONTH) + 1))
				+ "."
				+ CalendarUtils.LeftPad_Tow_Zero(calendarEnd
						.get(Calendar.DAY_OF_MONTH));

		dateEndForSend = calendarEnd.get(Calendar.YEAR)
				+ CalendarUtils.LeftPad_Tow_Zero(calendarEnd
						.get(Calendar.MONTH) + 1)
				+ CalendarUtils.LeftPad_Tow_Zero(calendarEnd
						.get(Calendar.DAY_OF_MONTH));

		// 起始日期为截止日期前15天
		int currDay = calendarEnd.get(Calendar.DAY_OF_YEAR);
		calendarStrat = Calendar.getInstance();
		// Calendar is lenient by default, so a day-of-year below 1 rolls back into the previous
		// year: day 10 becomes -5, which lands in December of the year before.
		calendarStrat.set(Calendar.DAY_OF_YEAR, currDay - 15);
		dateStart = calendarStrat.get(Calendar.YEAR)
				+ "-"
				+ CalendarUtils.LeftPad_Tow_Zero(calendarStrat
						.get(Calendar.MONTH) + 1)
				+ "-"
				+ CalendarUtils.LeftPad_Tow_Zero(calendarStrat
						.get(Calendar.DAY_OF_MONTH));

		startMonthOrDay = CalendarUtils.LeftPad_Tow_Zero((calendarStrat
				.get(Calendar.MONTH) + 1))
				+ "."
				+ CalendarUtils.LeftPad_Tow_Zero(calendarStrat
						.get(Calendar.DAY_OF_MONTH));

		dateStartForSend = calendarStrat.get(Calendar.YEAR)
				+ CalendarUtils.LeftPad_Tow_Zero(calendarStrat
						.get(Calendar.MONTH) + 1)
				+ CalendarUtils.LeftPad_Tow_Zero(calendarStrat
						.get(Calendar.DAY_OF_MONTH));
		Log.i("info", "dateStartForSend...." + dateStartForSend);

		excel_tv_start.setText("自  " + dateStart);
		excel_tv_end.setText("至  " + dateEnd);

		// Without the "excellink" extra, webUrl and patientId stay null and the WebView is asked
		// to load null.
		if (getIntent().getStringExtra("excellink") != null) {
			webUrl = getIntent().getStringExtra("excellink");
			// The capture takes the path segment right after "/list1/", so ".../list1/p7/a/b"
			// gives "p7". If the pattern does not match, replaceFirst returns the whole link
			// unchanged.
			patientId = webUrl.replaceFirst(".*/list1/([^/]+)/.*", "$1");
			Log.i("info", "webUrl...." + webUrl);
		}
		excel_webView.getSettings().setBuiltInZoomControls(true);
		excel_webView.getSettings().setSaveFormData(false);
		excel_webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		excel_webView.getSettings().setSupportZoom(true);
		excel_webView.getSettings().setBuiltInZoomControls(true); // 设置显示缩放按钮
		excel_webView.getSettings().setUseWideViewPort(true);
		excel_webView.getSettings().setLoadWithOverviewMode(true);
		excel_webView.getSettings().setJavaScriptEnabled(true);
		// Clearing the cache and history here means each open starts with no cached chart and no
		// back stack.
		excel_webView.clearCache(true);
		excel_webView.clearHistory();
		excel_webView.setWebViewClient(mWebViewClient);

		excel_webView.loadUrl(webUrl);
		// The loading view shown here stays up until onPageFinished below hides it. Each reload in
		// getDate shows it again.
		showLoadingView(this);
	}

	private String webUrl;
	/**
	 * The client keeps links inside this WebView and hides the loading indicator through
	 * BaseActivity's static activity reference once a page finishes.
	 */
	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			BaseActivity.mBaseActivity.dismissLoadingView();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

	};

	// 日期
	public void getDate(final boolean isStart, String getTvStartTv,
			final TextView textView) {
		// The screen size is passed to DateDialog along with the prefilled date.
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		final int width = dm.widthPixels;
		final int height = dm.heightPixels;

		// The dialog opens on the endpoint's current dashed date, split into year, month and day.
		int[] date = getYMDArray(getTvStartTv, "-");
		DateDialog dateDiolog = new DateDialog(this,
				new DateDialog.PriorityListener() {
					@Override
					public void refreshPriorityUI(String yearStr,
							String monthStr, String dayOfMonthStr) {

						Date d1 = null;
						Date d2 = null;

						SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
						String date = yearStr + "-" + monthStr + "-"
								+ dayOfMonthStr;
						// A picked start is checked against the current end, and a picked end
						// against the current start. A reversed range only shows a toast and
						// leaves the fields, label and page unchanged.
						if (isStart == true) {
							try {
								d1 = sf.parse(date);
								d2 = sf.parse(dateEnd);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							if (d1.getTime() > d2.getTime()) {
								Toast.makeText(ExcelActivity.this, "起始之日不能大于截止日期",
										Toast.LENGTH_SHORT).show();
							} else {
								calendarStrat.set(Integer.parseInt(yearStr),
										Integer.parseInt(monthStr),
										Integer.parseInt(dayOfMonthStr));
								// After a valid pick, the label, all three string forms and the
								// URL are updated together, so later sends and reloads see the
								// same range.
								textView.setText("自  " + yearStr + "-"
										+ monthStr + "-" + dayOfMonthStr);
								dateStart = yearStr + "-" + monthStr + "-"
										+ dayOfMonthStr;

								dateStartForSend = yearStr + monthStr
										+ dayOfMonthStr;
								startMonthOrDay = monthStr + "." + dayOfMonthStr;

								// The URL is rebuilt from the stored patient id and both
								// digit-only endpoints, so the unchanged endpoint keeps its last
								// value.
								webUrl = "http://www.clinic-portal.example/view/record/list1/"
										+ patientId
										+ "/"
										+ dateStartForSend
										+ "/"
										+ dateEndForSend;
								excel_webView.clearCache(true);
								excel_webView.loadUrl(webUrl);
								showLoadingView(ExcelActivity.this);
							}

						} else {
							try {
								d1 = sf.parse(dateStart);
								d2 = sf.parse(date);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							if (d1.getTime() > d2.getTime()) {
								Toast.makeText(ExcelActivity.this, "截止日期不能小于起始日期",
										Toast.LENGTH_SHORT).show();
							} else {
								// This branch mirrors the start branch, writing the end fields and
								// then reloading with the same URL shape.
								calendarEnd.set(Integer.parseInt(yearStr),
										Integer.parseInt(monthStr),
										Integer.parseInt(dayOfMonthStr));
								textView.setText("至  " + yearStr + "-"
										+ monthStr + "-" + dayOfMonthStr);
								dateEnd = yearStr + "-" + monthStr + "-"
										+ dayOfMonthStr;
								
								dateEndForSend = yearStr + monthStr
										+ dayOfMonthStr;
								endMonthOrDay = monthStr + "." + dayOfMonthStr;
								
								
								webUrl = "http://www.clinic-portal.example/view/record/list1/"
										+ patientId
										+ "/"
										+ dateStartForSend
										+ "/"
										+ dateEndForSend;
								excel_webView.clearCache(true);
								excel_webView.loadUrl(webUrl);
								showLoadingView(ExcelActivity.this);
							}
						}
					}
				}, date[0], date[1], date[2], width, height, "选择日期");
		Window window = dateDiolog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogstyle);
		dateDiolog.setCancelable(true);
		dateDiolog.show();
	}

	/**
	 * Splits on the given separator, which split treats as a regex, and parses each part in order.
	 * Three dash-separated numbers fill slots 0 to 2 and leave 3 and 4 at zero. Leading zeros
	 * parse away, so "03" gives 3. A null or empty string returns all zeros, and more than five
	 * parts throw ArrayIndexOutOfBoundsException.
	 */
	public int[] getYMDArray(String datetime, String splite) {
		int[] date = new int[5];
		if (datetime != null && datetime.length() > 0) {
			int position = 0;
			String[] dates = datetime.split(splite);
			for (String temp : dates) {
				date[position] = Integer.valueOf(temp);
				position++;
			}
			return date;
		}
		return date;
	}

	/**
	 * One listener handles all five clickable views, dispatching on the view id.
	 */
	View.OnClickListener bOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.img_backAdd:
				finish();
				break;
			case R.id.tv_chart:
				MobclickAgent.onEvent(ExcelActivity.this, "Home_TaskList");
				Intent intent = new Intent(ExcelActivity.this,
						ChartActivity.class);
				// The chart screen gets only the patient id parsed from the link.
				intent.putExtra("chartid", patientId);
				startActivity(intent);
				break;
			case R.id.excel_tv_start:
				getDate(true, dateStart, excel_tv_start);
				break;
			case R.id.excel_tv_end:
				getDate(false, dateEnd, excel_tv_end);
				break;
			case R.id.excel_iv_send: {
				RichContentMessage txtMsg = null;
				String types, descs, images;

				// The title shows the range as month.day-month.day. The description and the extra
				// both carry the current chart URL, so the message points to the range last
				// loaded.
				types = "我的血糖图表" + startMonthOrDay + "-" + endMonthOrDay;
				descs = webUrl;
				images = "http://www.clinic-portal.example/static/logo/lishitubiao.png";

				// The first attempt sends a private message to the patient id. Any exception,
				// including the explicit one for a null RongIM instance, falls through to the
				// catch.
				try {
					String userId = patientId;
					if (RongIM.getInstance() == null) {
						throw new RuntimeException("初始化异常");
					}
					txtMsg = new RichContentMessage(types, descs,
							images);
					txtMsg.setExtra(webUrl);
					RongIM.getInstance().sendMessage(
							RongIMClient.ConversationType.PRIVATE,
							userId, txtMsg, null);
				} catch (Exception e) {
					// 取不到登录信息时使用本地保存的医生ID
					SharedPreferences settings = getSharedPreferences(
							"DoctorInfo", MODE_PRIVATE);
					String userId = settings.getString("doctorId", "");
					if (RongIM.getInstance() == null) {
						throw new RuntimeException("初始化异常");
					}
					txtMsg = new RichContentMessage(types, descs, images);
					txtMsg.setExtra(webUrl);
					RongIM.getInstance().sendMessage(
							RongIMClient.ConversationType.PRIVATE, userId,
							txtMsg, null);
				}
				// The toast is shown after either send path returns. Delivery is not awaited
				// because no callback is passed.
				Toast.makeText(ExcelActivity.this, "医生已经收到你的图表信息",
						Toast.LENGTH_LONG).show();
				break;
			}
			default:
				break;
			}
		}
	};
}
