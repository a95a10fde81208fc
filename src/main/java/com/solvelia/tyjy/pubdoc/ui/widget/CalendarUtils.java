package com.solvelia.tyjy.pubdoc.ui.widget;

import java.util.Calendar;

/**
 * Helpers of the month calendar pager, whose page 500 is the current month.
 */
public class CalendarUtils {

	private static final int CURRENT_PAGE = 500;

	/**
	 * 数字补足两位，例如 5 → "05"
	 */
	public static String LeftPad_Tow_Zero(int n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	/**
	 * Today moved by (position - 500) months; a day past the end of that month becomes its last
	 * day.
	 */
	public static Calendar getSelectCalendar(int position) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, position - CURRENT_PAGE);
		return calendar;
	}
}
