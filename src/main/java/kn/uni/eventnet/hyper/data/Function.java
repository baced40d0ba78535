package kn.uni.eventnet.hyper.data;

/**
 * A function of one real value, applied to attribute and statistic values.
 */
public interface Function {

	/**
	 * @param x
	 *            the argument
	 * @return the function's value at x
	 */
	double of(double x);
}
