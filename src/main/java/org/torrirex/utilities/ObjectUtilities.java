/*
 * Null-tolerant helpers for emptiness, equality, ordering and array wrapping of arbitrary objects,
 * so callers need not test for null before comparing or iterating.
 */
package org.torrirex.utilities;

import java.lang.reflect.Array;

public class ObjectUtilities {

    public static final Float ZERO = new Float(0); 
    public static final Object[] EMPTY_ARRAY_OBJECTS = new Object[0];

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

    /**
     * Null, zero-length arrays, empty strings and numbers whose long value is 0 count as
     * empty. Since longValue truncates, 0.5 counts as empty too.
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj.getClass().isArray()) {
            return Array.getLength(obj) == 0;
        }
        if (obj instanceof String) { 
            return ((String)obj).length() == 0;
        }
        if (obj instanceof Number) {
            return ((Number)obj).longValue() == 0L;
        }
        return false;
    }

    /**
     * object2 is passed to validateIfNotNull on every call, even when object1 is returned.
     */
    public static Object getNonNull(Object object1, Object object2) {
        ArgumentUtilities.validateIfNotNull(object2, "object2"); //$NON-NLS-1$
        if (object1 != null) {
            return object1;
        }
        return object2;
    }

    /**
     * Two nulls are equal; otherwise the result is object1.equals(object2), so a null object1 with
     * a non-null object2 gives false.
     */
    public static boolean equals(Object object1, Object object2) {
        if (object1 == null && object2 == null) {
            return true;
        }
        return object1 != null && object1.equals(object2);
    }

    /**
     * Nulls sort first. The branch is chosen from o1 alone, so when o1 is a String o2 must be one
     * too, and when o1 is a Number o2 must be a Number. Numbers compare by doubleValue, so Integer
     * 2 and Double 2.0 give 0. Other objects compare by their string form, ignoring case.
     */
    public static int compare(Object o1, Object o2) {
        int result = 0;
        if (o1 == null && o2 != null) {
            result = -1;
        } else if (o1 != null && o2 == null) {
            result = 1;
        } else if (o1 instanceof String) {
            String str1 = (String) o1;
            String str2 = (String) o2;
            result = str1.compareToIgnoreCase(str2);
        } else if (o1 instanceof Number) {
            Number num1 = (Number) o1;
            Number num2 = (Number) o2;
            double d1 = num1.doubleValue();
            double d2 = num2.doubleValue();
            if (d1 < d2) {
                result = -1;
            } else if (d1 > d2) {
                result = 1;
            }
        } else {
            String str1 = StringUtilities.getNonNullString(o1);
            String str2 = StringUtilities.getNonNullString(o2);
            result = str1.compareToIgnoreCase(str2);
        }
        return result;
    }

    /**
     * A null input becomes a one-element array holding null. An Object[] is returned as the same
     * array, and anything else, including a primitive array, is wrapped as a single element.
     */
    public static Object[] toArray(Object object) {
        Object[] objects = null;
        if (object == null) {
            objects = new Object[1];
            objects[0] = object;
        } else if (object instanceof Object[]) {
            objects = (Object[]) object;
        } else {
            objects = new Object[] { object };
        }
        return objects;
    }

    /**
     * values must be non-null. Matching uses equals above, so a null value is found when the array
     * holds a null.
     */
    public static boolean existsInArray(Object [] values, Object value) {        
        for (Object value1 : values) {
            if (ObjectUtilities.equals(value,value1)) {
                return true;
            }
        }
        return false;
    }
}
