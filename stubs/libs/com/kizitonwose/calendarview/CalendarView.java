/*
 * Stand-in for the class com.kizitonwose.calendarview.CalendarView of the CalendarView library
 * (kizitonwose), not served by any registry; written from the app's calls
 * (ElencoServiziNew: setMonthScrollListener, setMonthHeaderBinder, setDayBinder, setup,
 * scrollToMonth; the layout gives cv_dayViewResource and cv_monthHeaderResource).
 */
package com.kizitonwose.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.kizitonwose.calendarview.model.CalendarDay;
import com.kizitonwose.calendarview.model.CalendarMonth;
import com.kizitonwose.calendarview.ui.DayBinder;
import com.kizitonwose.calendarview.ui.MonthHeaderFooterBinder;
import com.kizitonwose.calendarview.ui.ViewContainer;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.TemporalAdjusters;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Shows one month at a time: the month header (layout cv_monthHeaderResource, through the month
 * header binder) above the weeks of the month, seven square day cells a row (layout
 * cv_dayViewResource, through the day binder). The first row starts on the first day of the week
 * given to setup, and the days of the neighbouring months that fill the first and last row are
 * shown too. A horizontal swipe moves to the next or previous month within the range given to
 * setup. After the shown month changes, the month scroll listener is called with it (posted to
 * the UI thread, once per change).
 */
public class CalendarView extends LinearLayout {

	private int dayViewResource;
	private int monthHeaderResource;

	private Function1<? super CalendarMonth, Unit> monthScrollListener;
	private DayBinder<?> dayBinder;
	private MonthHeaderFooterBinder<?> monthHeaderBinder;

	private YearMonth startMonth;
	private YearMonth endMonth;
	private DayOfWeek firstDayOfWeek;
	private YearMonth currentMonth;
	private YearMonth notifiedMonth;

	private final int touchSlop;
	private float downX;
	private float downY;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		if (attrs != null) {
			for (int i = 0; i < attrs.getAttributeCount(); i++) {
				String name = attrs.getAttributeName(i);
				if ("cv_dayViewResource".equals(name)) {
					dayViewResource = attrs.getAttributeResourceValue(i, 0);
				} else if ("cv_monthHeaderResource".equals(name)) {
					monthHeaderResource = attrs.getAttributeResourceValue(i, 0);
				}
			}
		}
	}

	public void setMonthScrollListener(Function1<? super CalendarMonth, Unit> monthScrollListener) {
		this.monthScrollListener = monthScrollListener;
	}

	/** Sets the day binder; the shown month is built again with it. */
	public void setDayBinder(DayBinder<?> dayBinder) {
		this.dayBinder = dayBinder;
		rebuild();
	}

	/** Sets the month header binder; the shown month is built again with it. */
	public void setMonthHeaderBinder(MonthHeaderFooterBinder<?> monthHeaderBinder) {
		this.monthHeaderBinder = monthHeaderBinder;
		rebuild();
	}

	/**
	 * Sets the months that can be shown (both included) and the first day of each week, and shows
	 * startMonth.
	 *
	 * @throws IllegalStateException if the layout gives no cv_dayViewResource
	 */
	public void setup(YearMonth startMonth, YearMonth endMonth, DayOfWeek firstDayOfWeek) {
		if (dayViewResource == 0) {
			throw new IllegalStateException("Nessun valore per l'attributo cv_dayViewResource");
		}
		this.startMonth = startMonth;
		this.endMonth = endMonth;
		this.firstDayOfWeek = firstDayOfWeek;
		showMonth(startMonth);
	}

	/** Shows the given month. A month outside the range given to setup is ignored. */
	public void scrollToMonth(YearMonth month) {
		if (startMonth == null || month.isBefore(startMonth) || month.isAfter(endMonth)) {
			return;
		}
		showMonth(month);
	}

	private void showMonth(YearMonth month) {
		currentMonth = month;
		rebuild();
		post(new Runnable() {
			@Override
			public void run() {
				if (monthScrollListener != null && currentMonth != null && !currentMonth.equals(notifiedMonth)) {
					notifiedMonth = currentMonth;
					monthScrollListener.invoke(new CalendarMonth(currentMonth));
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void rebuild() {
		removeAllViews();
		if (currentMonth == null) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());

		if (monthHeaderResource != 0) {
			View header = inflater.inflate(monthHeaderResource, this, false);
			addView(header);
			if (monthHeaderBinder != null) {
				MonthHeaderFooterBinder<ViewContainer> binder = (MonthHeaderFooterBinder<ViewContainer>) monthHeaderBinder;
				ViewContainer container = binder.create(header);
				binder.bind(container, new CalendarMonth(currentMonth));
			}
		}

		if (dayBinder == null) {
			return;
		}
		DayBinder<ViewContainer> binder = (DayBinder<ViewContainer>) dayBinder;
		LocalDate last = currentMonth.atEndOfMonth();
		LocalDate weekStart = currentMonth.atDay(1).with(TemporalAdjusters.previousOrSame(firstDayOfWeek));
		while (!weekStart.isAfter(last)) {
			WeekRow row = new WeekRow(getContext());
			for (int i = 0; i < 7; i++) {
				View dayView = inflater.inflate(dayViewResource, row, false);
				row.addView(dayView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
				ViewContainer container = binder.create(dayView);
				binder.bind(container, new CalendarDay(weekStart.plusDays(i)));
			}
			addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			weekStart = weekStart.plusWeeks(1);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(event.getX() - downX);
			return dx > touchSlop && dx > Math.abs(event.getY() - downY);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			if (currentMonth != null && Math.abs(dx) > Math.max(touchSlop, getWidth() / 6)
					&& Math.abs(dx) > Math.abs(event.getY() - downY)) {
				// Swiping to the left shows the next month, as a page turned forward.
				YearMonth month = dx < 0 ? currentMonth.plusMonths(1) : currentMonth.minusMonths(1);
				if (!month.isBefore(startMonth) && !month.isAfter(endMonth)) {
					showMonth(month);
				}
			}
			return true;
		default:
			return true;
		}
	}

	/**
	 * A row of seven day cells whose height equals the width of one cell.
	 */
	private static class WeekRow extends LinearLayout {

		WeekRow(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
				int cell = MeasureSpec.getSize(widthMeasureSpec) / 7;
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
