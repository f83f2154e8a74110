/*
 * Stand-in for the class com.kizitonwose.calendarview.model.CalendarDay of the CalendarView library
 * (kizitonwose), not served by any registry; written from the app's calls
 * (getDate()).
 */
package com.kizitonwose.calendarview.model;

import java.time.LocalDate;

/**
 * One day cell of the calendar. Cells before the 1st and after the last day of the shown month
 * (to fill the first and last week) carry dates of the neighbouring months.
 */
public class CalendarDay {

	private final LocalDate date;

	public CalendarDay(LocalDate date) {
		this.date = date;
	}

	public LocalDate getDate() {
		return date;
	}
}
