/*
 * Orders Attrezzatura items by their toString text, ignoring case; if comparing throws, for
 * example on a null item, they count as equal.
 */
package it.codebase.byron.mobile.util;

import it.codebase.byron.mobile.entity.Attrezzatura;

import java.util.Comparator;

public class OrdinaAttrezzatura implements Comparator<Attrezzatura>{

	@Override
	public int compare(Attrezzatura first, Attrezzatura second) {
		try{
			
			return first.toString().compareToIgnoreCase(second.toString());
			
		}
		catch(Exception s1){
			s1.printStackTrace();
		}
		return 0;
	}

}
