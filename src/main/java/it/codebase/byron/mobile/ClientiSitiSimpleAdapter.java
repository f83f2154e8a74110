/*
 * Behaves exactly as SimpleAdapter, mapping the given data keys to view ids; it adds only the
 * Filterable declaration.
 */
package it.codebase.byron.mobile;

import android.content.Context;
import android.widget.Filterable;
import android.widget.SimpleAdapter;

import java.util.List;

public class ClientiSitiSimpleAdapter 
extends SimpleAdapter 
implements Filterable {
	public ClientiSitiSimpleAdapter(Context context, List data,
		int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
