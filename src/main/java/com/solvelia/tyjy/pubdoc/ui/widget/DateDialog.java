/*
 * Date picker dialog with year, month and day wheels, preset from the constructor values, with a
 * wheel area sized from the given width and height. Each WheelView pushes its selected index into
 * its NumericWheelAdapter, so the chosen values are read back from the adapters as formatted text.
 * A change of year or month runs updateDays, which rebuilds the day adapter so its range fits that
 * month. Confirm hands the three strings to the listener and then dismisses.
 */
package com.solvelia.tyjy.pubdoc.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvelia.tyjy.pubdoc.R;

import java.util.Calendar;

/**
 * Date counterpart of TimeDialog: year, month and day wheels preset to the given date. Confirm
 * passes the three values ("yyyy", "MM", "dd") to the listener and dismisses.
 */
public class DateDialog extends Dialog implements android.view.View.OnClickListener {

	/**
	 * 定义接口，相应回调监听
	 */
	public interface PriorityListener {
		/**
		 * Receives the formatted wheel texts: a four-digit year, and a two-digit month and day.
		 */
		public void refreshPriorityUI(String year, String month, String day);
	}

	/**
	 * Year wheel range. The year wheel is not cyclic, so setCurrentItem clamps a year outside it
	 * to the nearest end.
	 */
	private static final int START_YEAR = 1900, END_YEAR = 2100;

	/**
	 * Dialog style passed to the Dialog constructor.
	 */
	private static int theme = R.style.myDialog;

	private PriorityListener lis;
	private int year, month, day;
	private int width, height;
	private String title;

	private NumericWheelAdapter year_adapter = null, month_adapter = null, day_adapter = null;
	private WheelView wheel_year = null, wheel_month = null, wheel_day = null;

	/**
	 * month is 1-based, as the callers read it from a "yyyy-MM-dd" text.
	 */
	public DateDialog(Context context, PriorityListener lis, int year, int month, int day, int width, int height, String title) {
		super(context, theme);
		this.lis = lis;
		this.year = year;
		this.month = month;
		this.day = day;
		this.width = width;
		this.height = height;
		this.title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_date);

		Button btn_sure = (Button) findViewById(R.id.date_btn_confirm);
		btn_sure.setOnClickListener(this);
		Button btn_cancel = (Button) findViewById(R.id.date_btn_cancel);
		btn_cancel.setOnClickListener(this);

		// 与 TimeDialog 相同：宽为给定宽度，高为给定高度的三分之一加 10 px
		LinearLayout date_layout = (LinearLayout) findViewById(R.id.date_select_layout);
		date_layout.setLayoutParams(new LinearLayout.LayoutParams(width, height / 3 + 10));

		TextView date_title = (TextView) findViewById(R.id.date_title);
		date_title.setText(title);

		wheel_year = (WheelView) findViewById(R.id.date_year);
		wheel_month = (WheelView) findViewById(R.id.date_month);
		wheel_day = (WheelView) findViewById(R.id.date_day);

		// The year wheel index is year - START_YEAR; for example, 1990 becomes index 90.
		year_adapter = new NumericWheelAdapter(START_YEAR, END_YEAR, "%04d");
		wheel_year.setAdapter(year_adapter);
		wheel_year.setVisibleItems(5);
		wheel_year.setCurrentItem(year - START_YEAR);

		month_adapter = new NumericWheelAdapter(1, 12, "%02d");
		wheel_month.setAdapter(month_adapter);
		wheel_month.setCyclic(true);
		wheel_month.setVisibleItems(5);
		// month is 1-based, so its wheel index is month - 1.
		wheel_month.setCurrentItem(month - 1);

		// Must run after the year and month wheels are set, because it parses their adapters'
		// selected values. It also gives wheel_day an adapter before setCurrentItem uses it.
		updateDays();
		wheel_day.setCyclic(true);
		wheel_day.setVisibleItems(5);
		wheel_day.setCurrentItem(day - 1);

		// 年、月变化时重建日数
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			// Runs only when an index really changes. The new day adapter goes through
			// WheelView.setAdapter, which moves a day past the month's end to the last day, for
			// example 31 to 30.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		// Only year and month change the number of days, so the day wheel gets no listener.
		wheel_year.addChangingListener(listener);
		wheel_month.addChangingListener(listener);
	}

	/**
	 * Sets the day wheel to 01..the last day of the chosen month; a day past it moves to the last.
	 */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// Clearing first keeps the current time fields out of the date that is built.
		calendar.clear();
		// Parses the adapter texts, so "02" becomes 2, which is Calendar month 1, i.e. February.
		// February then yields 28 or 29 days depending on the year.
		calendar.set(Integer.parseInt(year_adapter.getValues()), Integer.parseInt(month_adapter.getValues()) - 1, 1);
		day_adapter = new NumericWheelAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d");
		wheel_day.setAdapter(day_adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.date_btn_confirm:
			// day_adapter is the one most recently built by updateDays, which is the adapter the
			// day wheel now updates.
			lis.refreshPriorityUI(year_adapter.getValues(), month_adapter.getValues(), day_adapter.getValues());
			this.dismiss();
			break;
		case R.id.date_btn_cancel:
			this.dismiss();
			break;
		default:
			break;
		}
	}
}
