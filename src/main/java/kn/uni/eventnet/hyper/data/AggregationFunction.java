package kn.uni.eventnet.hyper.data;

import java.util.Collections;
import java.util.List;

/**
 * Aggregates a list of values into one value.
 */
public class AggregationFunction {

	/**
	 * the available ways to aggregate
	 */
	public enum AGGREGATION_FUNCTION_TYPE {
		/** the arithmetic mean */
		AVERAGE
	}

	/**
	 * how this function aggregates
	 */
	private final AGGREGATION_FUNCTION_TYPE type;

	/**
	 * @param type
	 *            how to aggregate
	 */
	public AggregationFunction(AGGREGATION_FUNCTION_TYPE type) {
		this.type = type;
	}

	/**
	 * @param values
	 *            the values to aggregate
	 * @return the aggregated value; 0 for an empty list
	 */
	public double valueOf(List<Double> values) {
		// An empty second list lets both overloads share one loop.
		return valueOf(values, Collections.<Double>emptyList());
	}

	/**
	 * Aggregates the values of both lists together, e.g. the average over all of them.
	 * 
	 * @param values1
	 *            the first values
	 * @param values2
	 *            the second values
	 * @return the aggregated value; 0 if both are empty
	 */
	public double valueOf(List<Double> values1, List<Double> values2) {
		// Both lists form one pool. For example, [1, 2] and [3] give 6 / 3 = 2, not the mean of
		// the two means (1.5 and 3, giving 2.25).
		double sum = 0;
		int count = 0;
		// Unboxing a null element throws NullPointerException.
		for (double v : values1) {
			sum += v;
			count++;
		}
		for (double v : values2) {
			sum += v;
			count++;
		}
		// Returning 0 for empty input avoids the NaN of 0 / 0.
		if (count == 0) {
			return 0;
		}
		// AVERAGE is the only type
		return sum / count;
	}
}
