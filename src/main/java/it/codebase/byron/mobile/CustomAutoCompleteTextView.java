/*
 * An AutoCompleteTextView that, when a suggestion is chosen, fills the field with the "txt" value
 * of that suggestion's HashMap<String,String> row.
 */
package it.codebase.byron.mobile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import java.util.HashMap;

public class CustomAutoCompleteTextView extends AutoCompleteTextView {

	public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected CharSequence convertSelectionToString(Object selectedItem) {

		// Suggestion items must be HashMap<String,String>; any other item type throws
		// ClassCastException.
		HashMap<String, String> hproduct = (HashMap<String, String>) selectedItem;

		return hproduct.get("txt");
	}

}
