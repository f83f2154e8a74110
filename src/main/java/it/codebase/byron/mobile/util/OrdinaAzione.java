/*
 * Orders Azione items by their tipo_azione value, ignoring case; if any part is null, the
 * exception is logged and they count as equal.
 */
package it.codebase.byron.mobile.util;

import it.codebase.byron.mobile.entity.Azione;

import java.util.Comparator;

public class OrdinaAzione implements Comparator<Azione>{

	@Override
	public int compare(Azione first, Azione second) {
		try{
			
			return first.getTipo_azione().getValue().compareToIgnoreCase(second.getTipo_azione().getValue());
			
		}
		catch(Exception s1){
			s1.printStackTrace();
		}
		return 0;
	}

}
