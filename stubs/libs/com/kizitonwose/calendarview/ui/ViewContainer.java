/*
 * Stand-in for the class com.kizitonwose.calendarview.ui.ViewContainer of the CalendarView library
 * (kizitonwose), not served by any registry; written from the app's calls
 * (MonthViewContainer and DayViewContainer extend it and call super(view)).
 */
package com.kizitonwose.calendarview.ui;

import android.view.View;

/**
 * The container of one day cell or one month header, as built by a binder's create(View); the app's
 * subclasses keep the views they use.
 */
public class ViewContainer {

	public ViewContainer(View view) {
	}
}
