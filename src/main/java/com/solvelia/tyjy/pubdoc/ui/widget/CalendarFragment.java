/*
 * Builds one month page of the calendar pager as a seven-column grid. The page position stored by
 * create is turned into a month by CalendarUtils.getSelectCalendar. The cells are seven weekday
 * headers, then blanks up to the weekday of the 1st, then the day numbers. The adapter greys the
 * headers and colours today's number only on the current month's page. A click on a day cell maps
 * its position back to a day and broadcasts that date as yyyy-MM-dd text.
 */
package com.solvelia.tyjy.pubdoc.ui.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One month page of the calendar pager. Tapping a day sends the broadcast
 * "tyjy.broadcast.CALENDAR_DATE" with extra "date" = "yyyy-MM-dd".
 */
public class CalendarFragment extends Fragment {

	/**
	 * Sunday-first header order, which matches blank = DAY_OF_WEEK - 1, since Calendar.SUNDAY is
	 * 1.
	 */
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	/**
	 * Stores the pager position in the arguments, where onCreateView reads it back.
	 */
	public static CalendarFragment create(int position) {
		CalendarFragment fragment = new CalendarFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Calendar month = CalendarUtils.getSelectCalendar(getArguments().getInt("position"));
		// Moving to the 1st gives the weekday used for the leading blanks; the month's length from
		// getActualMaximum does not depend on the day.
		month.set(Calendar.DAY_OF_MONTH, 1);
		// 星期表头，再按1号的星期补空格，然后是各天
		final int blank = month.get(Calendar.DAY_OF_WEEK) - 1;
		List<String> cells = new ArrayList<String>();
		for (String w : WEEK) {
			cells.add(w);
		}
		for (int i = 0; i < blank; i++) {
			cells.add("");
		}
		// getActualMaximum gives 28 to 31, taking leap years into account for February.
		for (int d = 1; d <= month.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
			cells.add(String.valueOf(d));
		}

		// thisMonth compares both year and month, so today is highlighted only on the current
		// month's page.
		final Calendar today = Calendar.getInstance();
		final boolean thisMonth = today.get(Calendar.YEAR) == month.get(Calendar.YEAR)
				&& today.get(Calendar.MONTH) == month.get(Calendar.MONTH);
		// 6 dp converted to pixels.
		final int padding = (int) (6 * getResources().getDisplayMetrics().density);
		GridView grid = new GridView(getActivity());
		grid.setNumColumns(7);
		grid.setBackgroundColor(0xFFFFFFFF);
		grid.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, cells) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView, parent);
				tv.setGravity(Gravity.CENTER);
				// Clears the minimum heights of simple_list_item_1 so each row is only its text
				// plus this padding.
				tv.setMinHeight(0);
				tv.setMinimumHeight(0);
				tv.setPadding(0, padding, 0, padding);
				// For a month whose 1st is a Wednesday, blank is 3, so position 10 gives 10 - 7 -
				// 3 + 1 = 1, the first day.
				boolean isToday = thisMonth && position - WEEK.length - blank + 1 == today.get(Calendar.DAY_OF_MONTH);
				tv.setTextColor(position < WEEK.length ? 0xFF999999 : isToday ? 0xFF3A8EE6 : 0xFF333333);
				return tv;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Same mapping as in getView. Header and blank positions give day < 1 and are
				// ignored; for example, position 5 with blank 0 gives -1.
				int day = position - WEEK.length - blank + 1;
				if (day < 1) {
					return;
				}
				// Calendar.MONTH is 0-based, hence + 1; month index 2 and day 5 give "-03-05".
				String date = month.get(Calendar.YEAR) + "-" + CalendarUtils.LeftPad_Tow_Zero(month.get(Calendar.MONTH) + 1)
						+ "-" + CalendarUtils.LeftPad_Tow_Zero(day);
				Intent intent = new Intent("tyjy.broadcast.CALENDAR_DATE");
				intent.putExtra("date", date);
				getActivity().sendBroadcast(intent);
			}
		});
		return grid;
	}
}
