package it.codebase.byron.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu shown as a dialog listing rows of icon and text. The activity builds it with addItem, gives
 * it a listener and returns createMenu(title) from onCreateDialog(id). Tapping a row closes the
 * dialog and passes the row's action id to the listener.
 */
public class IconContextMenu {

	/**
	 * Receives the action id given to addItem for the tapped row.
	 */
	public interface IconContextMenuOnClickListener {
		void onClick(int menuId);
	}

	private final Activity parentActivity;
	private final List<Voce> voci = new ArrayList<Voce>();
	private IconContextMenuOnClickListener clickHandler;

	/**
	 * The dialog id is the one the activity shows the menu under (showDialog/onCreateDialog); the
	 * activity keeps the dialog, so the menu itself does not need it.
	 */
	public IconContextMenu(Activity parent, int dialogId) {
		this.parentActivity = parent;
	}

	@SuppressWarnings("deprecation")
	public void addItem(Resources res, String title, int imageResourceId, int actionTag) {
		voci.add(new Voce(title, res.getDrawable(imageResourceId), actionTag));
	}

	public void setOnClickListener(IconContextMenuOnClickListener listener) {
		this.clickHandler = listener;
	}

	public Dialog createMenu(String menuTitle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
		builder.setTitle(menuTitle);
		// The list of an AlertDialog closes the dialog by itself after the click.
		builder.setAdapter(new VociAdapter(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (clickHandler != null) {
					clickHandler.onClick(voci.get(which).actionTag);
				}
			}
		});
		builder.setCancelable(true);
		return builder.create();
	}

	private static class Voce {
		final String testo;
		final Drawable icona;
		final int actionTag;

		Voce(String testo, Drawable icona, int actionTag) {
			this.testo = testo;
			this.icona = icona;
			this.actionTag = actionTag;
		}
	}

	/** One TextView per row, the icon drawn at its left. */
	private class VociAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return voci.size();
		}

		@Override
		public Object getItem(int position) {
			return voci.get(position);
		}

		@Override
		public long getItemId(int position) {
			return voci.get(position).actionTag;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView riga = (TextView) convertView;
			if (riga == null) {
				riga = new TextView(parentActivity);
				int padding = dp(10);
				riga.setPadding(padding, padding, padding, padding);
				riga.setGravity(Gravity.CENTER_VERTICAL);
				riga.setCompoundDrawablePadding(padding);
				riga.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			}
			Voce voce = voci.get(position);
			riga.setText(voce.testo);
			riga.setCompoundDrawablesWithIntrinsicBounds(voce.icona, null, null, null);
			return riga;
		}

		private int dp(int valore) {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valore,
					parentActivity.getResources().getDisplayMetrics());
		}
	}
}
