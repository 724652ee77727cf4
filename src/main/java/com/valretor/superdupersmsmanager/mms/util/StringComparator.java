package com.valretor.superdupersmsmanager.mms.util;

import java.io.Serializable;
import java.util.Comparator;

class StringComparator implements Comparator<String>, Serializable {

	/**
	 * Serial version id.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * String comparator instance, which orders strings naturally with null before any string.
	 */
	public static final StringComparator Default = new StringComparator();

	@Override
	public int compare(String pString1, String pString2) {
		
		if(pString1 == pString2) {
			
			return 0;
			
		}
		
		if(pString1 == null) {
			
			return -1;
			
		}
		
		if(pString2 == null) {
			
			return 1;
			
		}
		
		return pString1.compareTo(pString2);
		
	}

}
