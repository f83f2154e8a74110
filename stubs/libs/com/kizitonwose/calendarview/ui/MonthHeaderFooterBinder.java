/*
 * Stand-in for the interface com.kizitonwose.calendarview.ui.MonthHeaderFooterBinder of the
 * CalendarView library (kizitonwose), not served by any registry; written from the
 * app's calls (ElencoServiziNew implements create(View) and bind(container, CalendarMonth)).
 */
package com.kizitonwose.calendarview.ui;

import android.view.View;

import com.kizitonwose.calendarview.model.CalendarMonth;

/**
 * Makes the container for a month header view and fills it for a given month.
 */
public interface MonthHeaderFooterBinder<T extends ViewContainer> {

	/** Called once for each header view inflated from cv_monthHeaderResource. */
	T create(View view);

	/** Called to show the given month in the container made by create. */
	void bind(T container, CalendarMonth month);
}
