package kn.uni.eventnet.hyper.util;

/**
 * An immutable pair of two values.
 * 
 * @param <A>
 *            type of the first value
 * @param <B>
 *            type of the second value
 */
public class Pair<A, B> {

	private final A first;

	private final B second;

	/**
	 * @param first
	 *            the first value
	 * @param second
	 *            the second value
	 */
	public Pair(A first, B second) {
		// Pair defines no equals or hashCode, so two pairs compare by identity, not by their
		// values.
		this.first = first;
		this.second = second;
	}

	/**
	 * @return the first value
	 */
	public A getFirst() {
		return first;
	}

	/**
	 * @return the second value
	 */
	public B getSecond() {
		return second;
	}
}
