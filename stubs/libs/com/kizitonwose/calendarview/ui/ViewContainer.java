/*
 * Stand-in for the class com.kizitonwose.calendarview.ui.ViewContainer of the CalendarView library
 * (kizitonwose, JitPack only), not served by any registry; written from the app's calls
 * (MonthViewContainer and DayViewContainer extend it and call super(view)).
 */
package com.kizitonwose.calendarview.ui;

import android.view.View;

/**
 * Holds the view of one day cell or one month header, as built by a binder's create(View).
 */
public class ViewContainer {

	private final View view;

	public ViewContainer(View view) {
		this.view = view;
	}

	public final View getView() {
		return view;
	}
}
