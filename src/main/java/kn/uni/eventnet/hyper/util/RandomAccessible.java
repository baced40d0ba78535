package kn.uni.eventnet.hyper.util;

/**
 * A collection whose elements can be read by their index.
 * 
 * @param <T>
 *            element type
 */
public interface RandomAccessible<T> extends Iterable<T> {

	/**
	 * @return the number of elements
	 */
	int size();

	/**
	 * @param index
	 *            an index from 0 to size()-1
	 * @return the element at this index
	 */
	T get(int index);
}
