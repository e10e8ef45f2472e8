package org.torrirex.utilities.collections;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Enumeration view of an iterator.
 * 
 * @param <T>
 *            the type of the elements
 */
public class Iterator2Enumeration<T> implements Enumeration<T> {

	private final Iterator<? extends T> iterator;

	public Iterator2Enumeration(Iterator<? extends T> iterator) {
		this.iterator = iterator;
	}

	@Override
	public boolean hasMoreElements() {
		return iterator.hasNext();
	}

	/**
	 * Past the end, the iterator's NoSuchElementException is thrown.
	 */
	@Override
	public T nextElement() {
		return iterator.next();
	}

}
