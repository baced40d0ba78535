package kn.uni.eventnet.hyper.data;

/**
 * An ordered pair of nodes (source, target).
 */
public class OrderedDyad {

	private final String source;

	private final String target;

	/**
	 * @param source
	 *            the first node
	 * @param target
	 *            the second node
	 */
	public OrderedDyad(String source, String target) {
		this.source = source;
		this.target = target;
	}

	/**
	 * @return the first node
	 */
	public String getSource() {
		return source;
	}

	/**
	 * @return the second node
	 */
	public String getTarget() {
		return target;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof OrderedDyad)) {
			return false;
		}
		OrderedDyad d = (OrderedDyad) o;
		// Order matters: (a,b) does not equal (b,a). A null source or target throws a
		// NullPointerException here and in hashCode.
		return source.equals(d.source) && target.equals(d.target);
	}

	@Override
	public int hashCode() {
		return 31 * source.hashCode() + target.hashCode();
	}

	@Override
	public String toString() {
		return "(" + source + "," + target + ")";
	}
}
