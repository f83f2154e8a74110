/*
 * Stand-in for the class com.kizitonwose.calendarview.model.CalendarMonth of the CalendarView
 * library (kizitonwose), not served by any registry; written from the app's calls
 * (getMonth(), getYear()).
 */
package com.kizitonwose.calendarview.model;

import java.time.YearMonth;

/**
 * One month of the calendar.
 */
public class CalendarMonth {

	private final YearMonth yearMonth;

	public CalendarMonth(YearMonth yearMonth) {
		this.yearMonth = yearMonth;
	}

	/** The month number, 1 (January) to 12 (December). */
	public int getMonth() {
		return yearMonth.getMonthValue();
	}

	/** The year, e.g. 2025. */
	public int getYear() {
		return yearMonth.getYear();
	}
}
