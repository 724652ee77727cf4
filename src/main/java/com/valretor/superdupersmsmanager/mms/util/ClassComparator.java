/*
 * Orders Class objects by canonical name through StringComparator.Default, after settling
 * identical references and nulls itself; Default is a shared instance.
 */
package com.valretor.superdupersmsmanager.mms.util;

import java.io.Serializable;
import java.util.Comparator;

class ClassComparator implements Comparator<Class<?>>, Serializable {

	/**
	 * Serial version id.
	 */
	private static final long serialVersionUID = -7120534646583185358L;
	
	/**
	 * Class comparator instance, which compares classes by their canonical names.
	 */
	public static final ClassComparator Default = new ClassComparator();

	@Override
	public int compare(Class<?> pClass1, Class<?> pClass2) {
		
		if(pClass1 == pClass2) {
			
			return 0;
			
		}
		
		if(pClass1 == null) {
			
			// A null class sorts before any non-null one; two nulls already met the identity check
			// and compared equal.
			return Integer.MIN_VALUE;
			
		}
		
		if(pClass2 == null) {
			
			return Integer.MAX_VALUE;
			
		}
		
		final String class1Name = pClass1.getCanonicalName();
		final String class2Name = pClass2.getCanonicalName();
		
		return StringComparator.Default.compare(class1Name, class2Name);
		
	}

}
