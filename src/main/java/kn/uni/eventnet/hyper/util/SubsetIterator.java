package kn.uni.eventnet.hyper.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over every non-empty subset of the given elements, each once. There are 2^n-1 of them
 * for n elements.
 * 
 * @param <T>
 *            element type
 */
public class SubsetIterator<T> implements Iterator<RandomAccessSet<T>> {

	/**
	 * the elements whose subsets are listed
	 */
	private RandomAccessible<T> elements;

	/**
	 * the current subset as a binary counter: chosen[i] tells whether element i is in it
	 */
	private boolean[] chosen;

	/**
	 * false once the full set has been returned
	 */
	private boolean hasNext;

	/**
	 * @param elements
	 *            the elements whose subsets are listed; must not change while iterating
	 */
	public SubsetIterator(RandomAccessible<T> elements) {
		this.elements = elements;
		this.chosen = new boolean[elements.size()];
		// With no elements there are 2^0-1 = 0 subsets, so iteration ends at once.
		this.hasNext = elements.size() > 0;
	}

	@Override
	public boolean hasNext() {
		return hasNext;
	}

	@Override
	public RandomAccessSet<T> next() {
		if (!hasNext) {
			throw new NoSuchElementException();
		}
		// add one to the binary counter
		int i = 0;
		// Clears the trailing chosen flags and sets the first unset one, e.g. [T,T,F] becomes
		// [F,F,T]. This cannot pass the array's end, because the all-true state ends iteration.
		while (chosen[i]) {
			chosen[i] = false;
			i++;
		}
		chosen[i] = true;
		RandomAccessSet<T> ret = new RandomAccessSet<T>();
		boolean all = true;
		for (int j = 0; j < chosen.length; j++) {
			if (chosen[j]) {
				ret.add(elements.get(j));
			} else {
				all = false;
			}
		}
		// The all-true counter is the last value, the full set.
		hasNext = !all;
		return ret;
	}
}
