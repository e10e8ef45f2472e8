package org.torrirex.utilities.collections;

import java.util.Enumeration;
import java.util.Iterator;

import org.torrirex.exception.ExceptionUtilities;

/**
 * Iterator view of an enumeration. Removal is not supported.
 * 
 * @param <T>
 *            the type of the elements
 */
public class Enumeration2Iterator<T> implements Iterator<T> {

	private final Enumeration<T> enumeration;

	public Enumeration2Iterator(Enumeration<T> enumeration) {
		this.enumeration = enumeration;
	}

	@Override
	public boolean hasNext() {
		return enumeration.hasMoreElements();
	}

	/**
	 * Past the end, the enumeration's NoSuchElementException is thrown.
	 */
	@Override
	public T next() {
		return enumeration.nextElement();
	}

	@Override
	public void remove() {
		ExceptionUtilities.throwUnsupportedOperation();
	}

}
