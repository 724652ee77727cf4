/*
 * Sorts a list with ClassComparator.Default and checks that null comes first, then the anonymous
 * class, then the rest by canonical name.
 */
package com.valretor.superdupersmsmanager.mms.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ClassComparatorTest {
    @Test
    public void classesSortByCanonicalNameWithNullsAndAnonymousClassesFirst() {
        Class<?> anonymous = new Object() { }.getClass();
        List<Class<?>> classes = new ArrayList<>(
                Arrays.asList(String.class, anonymous, null, Integer.class, List.class));
        classes.sort(ClassComparator.Default);
        // An anonymous class has no canonical name, so it sorts after null but ahead of
        // java.lang.Integer, java.lang.String and java.util.List.
        assertEquals(Arrays.asList(null, anonymous, Integer.class, String.class, List.class), classes);
    }
}
