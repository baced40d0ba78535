package kn.uni.eventnet.hyper.data.stat.dhe;

import java.util.ArrayList;

import kn.uni.eventnet.hyper.data.AggregationFunction;
import kn.uni.eventnet.hyper.data.DirHyperedge;
import kn.uni.eventnet.hyper.data.EventNetwork;
import kn.uni.eventnet.hyper.data.Function;

/**
 * A {@link DirHyperedgeStatistic} for a node attribute.
 * 
 * @see DirHyperedgeNodeStat#DirHyperedgeNodeStat(String, String, double,
 *      kn.uni.eventnet.hyper.data.EventNetwork.ENDPOINT,
 *      kn.uni.eventnet.hyper.data.AggregationFunction)
 * 
 */
public class DirHyperedgeNodeStat extends DirHyperedgeStatistic {

	/**
	 * Name of the node attribute.
	 */
	private String nodeAttrName;

	/**
	 * Node values equal to this are left out of the aggregation.
	 */
	private double naValue;

	/**
	 * Endpoint to use for one-side-only effects.
	 */
	private EventNetwork.ENDPOINT endpoint;

	/**
	 * Function applied to the output.
	 */
	private Function function;

	/**
	 * Function to use for aggregating the various nodes.
	 */
	private AggregationFunction aggregationFunction;

	/**
	 * Type name of this class.
	 */
	public static final String TYPE_NAME = "DHE_NODE_STAT";

	/**
	 * @param name
	 *            Name of the variable.
	 * @param f
	 *            Aggregation function; averages if <code>null</code>.
	 */
	public DirHyperedgeNodeStat(String name, String nodeAttrName, double naValue, EventNetwork.ENDPOINT endpoint,
			AggregationFunction f) {
		super(name);
		this.nodeAttrName = nodeAttrName;
		this.naValue = naValue;
		this.endpoint = endpoint;
		this.aggregationFunction = f;
		// A null aggregation function falls back to averaging, so aggregationFunction is never
		// null after construction.
		if (f == null)
			this.aggregationFunction = new AggregationFunction(AggregationFunction.AGGREGATION_FUNCTION_TYPE.AVERAGE);
	}

	@Override
	public double getValue(DirHyperedge hyed, EventNetwork network) {
		double ret = 0;
		if (endpoint == null) {
			final ArrayList<Double> valuesSrc = new ArrayList<>();
			for (final String source : hyed.sources()) {
				final double sourceValue = network.getNodeLevelAttributeValue(nodeAttrName, source);
				// Values exactly equal to naValue are dropped before aggregation, so the
				// aggregation function may receive an empty list when every node is NA.
				if (sourceValue != naValue) {
					valuesSrc.add(sourceValue);
				}
			}
			final ArrayList<Double> valuesTrg = new ArrayList<>();
			for (final String target : hyed.targets()) {
				final double targetValue = network.getNodeLevelAttributeValue(nodeAttrName, target);
				if (targetValue != naValue) {
					valuesTrg.add(targetValue);
				}
			}
			// With no endpoint, source and target values are passed as two separate lists, letting
			// the aggregation function combine both sides.
			ret = this.aggregationFunction.valueOf(valuesSrc, valuesTrg);
		} else {
			// An endpoint other than SOURCE or TARGET matches no case and leaves the result at 0
			// before the function is applied.
			switch (endpoint) {
			case SOURCE: {
				final ArrayList<Double> valuesSrc = new ArrayList<>();
				for (final String source : hyed.sources()) {
					final double sourceValue = network.getNodeLevelAttributeValue(nodeAttrName, source);
					if (sourceValue != naValue) {
						valuesSrc.add(sourceValue);
					}
				}
				ret = this.aggregationFunction.valueOf(valuesSrc);
				break;
			}
			case TARGET: {
				final ArrayList<Double> valuesTrg = new ArrayList<>();
				for (final String target : hyed.targets()) {
					final double targetValue = network.getNodeLevelAttributeValue(nodeAttrName, target);
					if (targetValue != naValue) {
						valuesTrg.add(targetValue);
					}
				}
				ret = this.aggregationFunction.valueOf(valuesTrg);
				break;
			}
			}
		}
		if (function != null) {
			ret = function.of(ret);
		}
		return ret;
	}

	public Function getFunction() {
		return function;
	}

	public void setFunction(Function function) {
		this.function = function;
	}

}
