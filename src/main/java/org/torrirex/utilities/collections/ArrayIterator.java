/*
 * Iterates an array's elements in index order, reading the caller's array directly; removal is
 * unsupported.
 */
package org.torrirex.utilities.collections;

import java.util.Iterator;

import org.torrirex.exception.ExceptionUtilities;

public class ArrayIterator<T> implements Iterator<T> {
	private T[] values;
	private int index;

	public ArrayIterator(T[] values) {
		this.values = values;
		index = 0;
	}

	@Override
	public void remove() {
		ExceptionUtilities.throwUnsupportedOperation();
	}

	@Override
	public boolean hasNext() {
		// A null array counts as empty, so hasNext is false.
		return values != null && index < values.length;
	}

	@Override
	public T next() {
		return values[index++];
	}

}
