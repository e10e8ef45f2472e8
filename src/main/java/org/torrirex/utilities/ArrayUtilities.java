package org.torrirex.utilities;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Utility class, contains utility methods to manage needed operations about
 * arrays.<br />
 * <br />
 * Low level class just depends on {@link ArgumentUtilities} utility class.
 */
public final class ArrayUtilities {

	private ArrayUtilities() {
	}

	/**
	 * Returns true if array is NULL or has no items.
	 */
	public static boolean isEmpty(final Object[] array) {
		// A null array counts as empty.
		return array == null || array.length == 0;
	}

	/**
	 * Returns true if array is not NULL and has any items.
	 */
	public static boolean isNotEmpty(final Object[] array) {
		return !isEmpty(array);
	}

	/**
	 * Creates new array by duplicating same class and items content of original
	 * one.
	 */
	public static <T> T[] duplicate(final T[] array) {
		ArgumentUtilities.validateIfNotNull(array, "array");
		// The component type comes from the runtime array, so a String[] copy stays a String[]
		// even though T is erased.
		T[] newArray = (T[]) Array.newInstance(array.getClass().getComponentType(), array.length);
		System.arraycopy(array, 0, newArray, 0, array.length);
		return newArray;
	}

	/**
	 * Creates new array by triggering {@link #doAddObject( Object[], Object, Comparator, int)}, this adds specified
	 * item in the last position.
	 */
	public static <T> T[] addObject(final T[] array, final Object item) {
		return (T[]) doAddObject(array, item, null, array != null ? array.length : 0);
	}

	/**
	 * Creates new array by triggering {@link #doAddObject( Object[], Object, Comparator, int)}, this adds specified
	 * item in the requested position.
	 */
	public static <T> T[] addObject(final T[] array, final Object item, final int index) {
		return (T[]) doAddObject(array, item, null, index);
	}

	/**
	 * Creates new array by triggering {@link #doAddObject( Object[], Object, Comparator, int)}, this adds specified
	 * item in the last position and sorts created array with specified
	 * comparator.
	 */
	public static <T> T[] addObject(final T[] array, final T item, final Comparator<? super T> comparator) {
		return doAddObject(array, item, comparator, array != null ? array.length : 0);
	}

	/**
	 * Creates new array by adding item or contents of one array at specified
	 * position and sorts using specified comparator.
	 */
	private static <T> T[] doAddObject(final T[] array, final T item, final Comparator<? super T> comparator,
			final int index) {
		ArgumentUtilities.validateIfNotNull(array, "array");
		ArgumentUtilities.validateIfNotNull(item, "item");
		// index == length is allowed and means append, so only indexes outside [0, length] are
		// validated.
		if (index > array.length || index < 0) {
			ArgumentUtilities.validateIfNotOutOfBonds(array, index, "index");
		}
		final int length = array.length;
		int increment = 1;
		// An array item is spliced in element by element, e.g. inserting {x,y} at 1 into {a,b}
		// gives {a,x,y,b}.
		if ((item != null) && (item.getClass().isArray())) {
			increment = ((T[]) item).length;
		}
		// An empty array item returns the input array itself, not a copy.
		if (increment == 0) {
			return array;
		}
		T[] newArray = (T[]) Array.newInstance(array.getClass().getComponentType(), length + increment);
		if (index > 0) {
			System.arraycopy(array, 0, newArray, 0, index);
		}
		if (length - index > 0) {
			// Shifts the tail right by increment to open the gap for the new items.
			System.arraycopy(array, index, newArray, index + increment, length - index);
		}
		if ((item != null) && (item.getClass().isArray())) {
			final T[] copyItems = (T[]) item;
			int insertIndex = index;
			for (T copyItem : copyItems) {
				newArray[insertIndex++] = copyItem;
			}
		}
		else {
			newArray[index] = item;
		}
		if (comparator != null) {
			// Sorting runs after insertion, so with a comparator the final position does not
			// depend on index.
			Arrays.sort(newArray, comparator);
		}
		return newArray;
	}

	/**
	 * Creates new array by removing specified item (just first matched one).<br />
	 * <br />
	 * This method triggers {@link #removeObject(Object[], int)} with the index
	 * of first item found.
	 */
	public static <T> T[] removeObject(final T[] array, final T item) {
		ArgumentUtilities.validateIfNotNull(array, "array");
		ArgumentUtilities.validateIfNotNull(item, "item");
		int index = 0;
		// Matches with item.equals, first occurrence only. With no match the same array instance
		// is returned.
		for (T arrayItem : array) {
			if (item.equals(arrayItem)) {
				return removeObject(array, index);
			}
			index++;
		}
		return array;
	}

	/**
	 * Creates new array by removing specified index.
	 */
	public static <T> T[] removeObject(final T[] array, final int index) {
		ArgumentUtilities.validateIfNotNull(array, "array");
		if (index != array.length) {
			ArgumentUtilities.validateIfNotOutOfBonds(array, index, "index");
		}
		final int length = array.length;
		T[] newArray = (T[]) Array.newInstance(array.getClass().getComponentType(), length - 1);
		if (index > 0) {
			if (index != array.length) {
				System.arraycopy(array, 0, newArray, 0, index);
			}
			else {
				System.arraycopy(array, 0, newArray, 0, index - 1);
			}
		}
		// Shifts the tail left by one over the removed slot, e.g. removing index 1 from {a,b,c}
		// gives {a,c}.
		if (length - index > 0) {
			System.arraycopy(array, index + 1, newArray, index, length - index - 1);
		}
		return newArray;
	}

	/**
	 * Compare two arrays, verifying if all position/value match.
	 */
	public static boolean compare(final byte[] firstArray, final byte[] secondArray) {
		// Null arrays are rejected rather than treated as equal. Length is compared before any
		// element.
		ArgumentUtilities.validateIfNotNull(firstArray, "firstArray");
		ArgumentUtilities.validateIfNotNull(secondArray, "secondArray");
		if (firstArray.length != secondArray.length) {
			return false;
		}
		for (int i = 0; i < firstArray.length; i++) {
			if (firstArray[i] != secondArray[i]) {
				return false;
			}
		}
		return true;
	}

}
