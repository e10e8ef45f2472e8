/*
 * Chains several iterators into one, yielding the elements of each in the order they were added.
 * hasNext moves a cursor along the list, skipping empty or exhausted iterators, and next delegates
 * to whichever iterator it stopped on.
 */
package org.torrirex.utilities.collections;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class IteratorAggregator implements Iterator {
	private List<Iterator> iterators = new ArrayList<Iterator>();
	private int index = 0;
	private Iterator current;
	private boolean nextWasCalled;

	/**
	 * Changing the list clears the current iterator and the cursor, so the next hasNext starts
	 * again from the first iterator.
	 */
	public void addIterator(Iterator iterator) {
		iterators.add(iterator);
		current = null;
		index = 0;
	}

	public void removeIterator(Iterator iterator) {
		iterators.remove(iterator);
		current = null;
		index = 0;
	}

	@Override
	public void remove() {
		if (!nextWasCalled) {
			throw new IllegalStateException("Call next before");
		}

		if (!hasNext()) {
			throw new IllegalStateException("Called after last next");
		}
	}

	private void getNextIterator() {
		if (index < iterators.size()) {
			current = iterators.get(index++);
		} else {
			current = null;
		}
	}

	@Override
	public boolean hasNext() {
		// Loops until some iterator has an element or the list runs out; with [empty, [a]] it
		// skips the first and returns true.
		while (true) {
			if (current == null) {
				getNextIterator();
				if (current == null) {
					return false;
				}
				continue;
			}

			if (current.hasNext()) {
				return true;
			}

			getNextIterator();
			if (current == null) {
				return false;
			}
		}
	}

	@Override
	public Object next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		nextWasCalled = true;
		return current.next();
	}

}
