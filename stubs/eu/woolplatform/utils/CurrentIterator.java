/*
 * Stand-in for the WOOL platform utilities (not served by any registry): only what this project
 * calls.
 */
package eu.woolplatform.utils;

import java.util.Iterator;

/**
 * Iterator that keeps its current element. It starts before the first element: getCurrent()
 * returns null until the first call of moveNext(), and again after the end.
 */
public class CurrentIterator<T> {
	private Iterator<T> iterator;
	private T current = null;

	public CurrentIterator(Iterator<T> iterator) {
		this.iterator = iterator;
	}

	public T getCurrent() {
		return current;
	}

	public void moveNext() {
		current = iterator.hasNext() ? iterator.next() : null;
	}
}
