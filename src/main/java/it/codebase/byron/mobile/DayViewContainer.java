package it.codebase.byron.mobile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kizitonwose.calendarview.ui.ViewContainer;

/**
 * One day cell of the agenda calendar (layout calendario_giorno): the day number, on a round
 * background shown only for today, and two dots, shown when the day has company appointments or
 * the user's own. The cell's ConstraintLayout is the day number's grandparent.
 */
class DayViewContainer extends ViewContainer {
	private final TextView textView;
	private final ImageView imageView;
	private final ImageView imageViewPersonale;

	public DayViewContainer(View view) {
		super(view);
		textView = (TextView) view.findViewById(R.id.giornoTesto);
		imageView = (ImageView) view.findViewById(R.id.giornoPuntoAzienda);
		imageViewPersonale = (ImageView) view.findViewById(R.id.giornoPuntoPersonale);
	}

	public TextView getTextView() {
		return textView;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public ImageView getImageViewPersonale() {
		return imageViewPersonale;
	}
}
