package kn.uni.eventnet.hyper.util;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A set that also gives access to its elements by index. Elements keep their insertion order;
 * removing one shifts the later ones down by one index.
 * 
 * @param <T>
 *            element type
 */
public class RandomAccessSet<T> extends AbstractSet<T> implements RandomAccessible<T> {

	/**
	 * the elements in insertion order
	 */
	private ArrayList<T> list = new ArrayList<T>();

	/**
	 * the index of each element in {@link #list}
	 */
	private HashMap<T, Integer> indexOf = new HashMap<T, Integer>();

	/**
	 * Creates an empty set.
	 */
	public RandomAccessSet() {
	}

	/**
	 * Creates a set holding the given elements (duplicates count once).
	 * 
	 * @param elements
	 *            the elements to copy
	 */
	public RandomAccessSet(Iterable<? extends T> elements) {
		for (T element : elements) {
			add(element);
		}
	}

	@Override
	public boolean add(T element) {
		if (indexOf.containsKey(element)) {
			return false;
		}
		// The index is read before the append, so it equals the position the element is about to
		// take, e.g. 0 for the first element.
		indexOf.put(element, list.size());
		list.add(element);
		return true;
	}

	@Override
	public boolean remove(Object element) {
		Integer index = indexOf.remove(element);
		if (index == null) {
			return false;
		}
		// intValue() picks the remove-by-position overload; passing the Integer would remove an
		// element equal to it instead.
		list.remove(index.intValue());
		// Every element after the removed one has moved down one place and needs its stored index
		// rewritten, so removal costs time proportional to the later elements.
		for (int i = index; i < list.size(); i++) {
			indexOf.put(list.get(i), i);
		}
		return true;
	}

	@Override
	public boolean contains(Object element) {
		return indexOf.containsKey(element);
	}

	@Override
	public T get(int index) {
		return list.get(index);
	}

	@Override
	public int size() {
		return list.size();
	}

	@Override
	public Iterator<T> iterator() {
		return new Iterator<T>() {
			private int next = 0;

			@Override
			public boolean hasNext() {
				return next < list.size();
			}

			@Override
			public T next() {
				if (next >= list.size()) {
					throw new NoSuchElementException();
				}
				return list.get(next++);
			}

			@Override
			public void remove() {
				// After removal the following elements shift down, so stepping back keeps next
				// pointing at the element that followed the removed one.
				next--;
				RandomAccessSet.this.remove(list.get(next));
			}
		};
	}
}
