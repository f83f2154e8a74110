/*
 * Holds the views of a month header for the calendar: a title text, a toggle for the personal
 * filter, and a search area. Tapping the search area starts ElencoServizi for a result with
 * request code 0 on the given activity.
 */
package it.codebase.byron.mobile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.kizitonwose.calendarview.ui.ViewContainer;

class MonthViewContainer extends ViewContainer {
	private TextView textView;
	private ToggleButton personali;

	public TextView getTextView() {
		return textView;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public ToggleButton getPersonali() {
		return personali;
	}

	public void setPersonali(ToggleButton personali) {
		this.personali = personali;
	}

	public MonthViewContainer(View view, Activity act, Boolean personali) {
		super(view);
		textView = (TextView) view.findViewById(R.id.headerTextView);
		this.personali = (ToggleButton) view.findViewById(R.id.personali);
		// toggle flips the state set in the layout once when personali is false. A null personali
		// throws when it is unboxed here.
		if (!personali)
			this.personali.toggle();
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.cercaLinear);
		ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(act, ElencoServizi.class);
				act.startActivityForResult(intent, 0);
			}
		});
	}
}
