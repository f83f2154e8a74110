/*
 * Stand-in for the interface com.kizitonwose.calendarview.ui.DayBinder of the CalendarView library
 * (kizitonwose), not served by any registry; written from the app's calls
 * (ElencoServiziNew implements create(View) and bind(container, CalendarDay)).
 */
package com.kizitonwose.calendarview.ui;

import android.view.View;

import com.kizitonwose.calendarview.model.CalendarDay;

/**
 * Makes the container for a day cell view and fills it for a given day.
 */
public interface DayBinder<T extends ViewContainer> {

	/** Called once for each day cell view inflated from cv_dayViewResource. */
	T create(View view);

	/** Called to show the given day in the container made by create. */
	void bind(T container, CalendarDay day);
}
