/*
 * Backs a list of Messaggio rows. Each row shows the subject, shortened when long, and the send
 * time as day/month/year hour:minute. Unread messages are drawn bold in the blue colour resource.
 * Rows are read from the list passed to the constructor, which is the same list handed to
 * ArrayAdapter. getItemId returns each message's own id, so item click listeners receive that id
 * directly. The SectionIndexer methods return zero or null.
 */
package it.codebase.byron.mobile;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import it.codebase.byron.mobile.entity.Messaggio;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MessaggiAdapter extends ArrayAdapter<Messaggio> implements SectionIndexer {

	private HashMap<String, Integer> alphaIndexer;
	private String[] sections = new String[0];
	private List<Messaggio> lista;
	private Context context;

	public MessaggiAdapter(Context context, int textViewResourceId,
			List<Messaggio> lista) {
		super(context, textViewResourceId, lista);
		this.lista = lista;
		this.context = context;
	}

	

	@Override
	public Messaggio getItem(int position) {
		System.out.println("getItem " + position);
		return super.getItem(position);
	}

	/**
	 * Returns s with its first character upper-cased and the rest lower-cased, e.g. "rOMA" gives
	 * "Roma". s needs at least one character, because substring(0, 1) throws on an empty string.
	 */
	public String getTextNew(String s) {
		String first = "" + s.substring(0, 1).toUpperCase();
		return first + s.substring(1).toLowerCase();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		// A recycled row arrives as convertView and is reused; a new row is inflated only when
		// none is offered.
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.messaggio_row, null);

		}

		Messaggio p = lista.get(position);

		TextView tt = (TextView) v.findViewById(R.id.oggetto);
		// Subjects longer than 50 characters keep their first 49 characters plus "...", so a
		// 60-character subject is shown as 52 characters.
		if (p.getOggetto().length() > 50) {
			tt.setText(p.getOggetto().substring(0, 49) + "...");
		} else {
			tt.setText(p.getOggetto());
		}

		TextView dateView = (TextView) v.findViewById(R.id.data);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(p.getDataLong());
		Date data = cal.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");

		String formatDate = sdf.format(data);
		dateView.setText(formatDate);
		// A null read flag counts as unread, the same as false.
		if (p.getLetto() == null || p.getLetto() == false) {
			int blu = context.getResources().getColor(R.color.blu_byron);
			tt.setTextColor(blu);
			dateView.setTextColor(blu);
			tt.setTypeface(tt.getTypeface(), Typeface.BOLD);
			dateView.setTypeface(dateView.getTypeface(), Typeface.BOLD);
		} else {
			tt.setTypeface(tt.getTypeface(), Typeface.NORMAL);
			dateView.setTypeface(dateView.getTypeface(), Typeface.NORMAL);
		}
		return v;
	}

	public int getPositionForSection(int section) {
		return 0;
	}

	public int getSectionForPosition(int position) {
		return 0;
	}

	public Object[] getSections() {
		return null;
	}

	@Override
	public long getItemId(int position) {

		Log.d("login", "chiamto id " + position);
		// The message id, narrowed to int, is what onItemClick in MessaggiNew receives as id and
		// forwards to the detail screen.
		return lista.get(position).getId().intValue();
	}
}
