package org.torrirex.utilities.collections;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.List;

/**
 * An unsynchronized stack backed by an array list. Index 0 of {@link #get(int)} is the bottom of
 * the stack, size() - 1 its top.
 * 
 * @param <E>
 *            the type of the elements
 */
public class ArrayStack<E> {

	private final List<E> elements;

	public ArrayStack() {
		elements = new ArrayList<E>();
	}

	/**
	 * @param initialCapacity
	 *            initial capacity of the backing list
	 */
	public ArrayStack(int initialCapacity) {
		elements = new ArrayList<E>(initialCapacity);
	}

	/**
	 * Pushes an element on top of the stack; null is allowed.
	 * 
	 * @param element
	 *            the element
	 * @return the element
	 */
	public E push(E element) {
		elements.add(element);
		return element;
	}

	/**
	 * Removes and returns the top element.
	 * 
	 * @return the top element
	 * @throws EmptyStackException
	 *             if the stack is empty
	 */
	public E pop() {
		if (elements.isEmpty()) {
			throw new EmptyStackException();
		}
		return elements.remove(elements.size() - 1);
	}

	/**
	 * Returns the top element without removing it.
	 * 
	 * @return the top element
	 * @throws EmptyStackException
	 *             if the stack is empty
	 */
	public E peek() {
		if (elements.isEmpty()) {
			throw new EmptyStackException();
		}
		return elements.get(elements.size() - 1);
	}

	/**
	 * Returns the element at an index counted from the bottom of the stack.
	 * 
	 * @param index
	 *            0 for the bottom element
	 * @return the element
	 * @throws IndexOutOfBoundsException
	 *             if the index is not between 0 and size() - 1
	 */
	public E get(int index) {
		return elements.get(index);
	}

	public int size() {
		return elements.size();
	}

	public boolean isEmpty() {
		return elements.isEmpty();
	}

}
