package kn.uni.eventnet.hyper.data.stat.dhe;

import kn.uni.eventnet.hyper.data.DirHyperedge;
import kn.uni.eventnet.hyper.data.EventNetwork;
import kn.uni.eventnet.hyper.data.Function;

/**
 * A {@link DirHyperedgeStatistic} for a network attribute.
 * 
 * @see DirHyperedgeNetworkStatistic#DirHyperedgeNetworkStatistic(String,
 *      String)
 * 
 */
public class DirHyperedgeNetworkStatistic extends DirHyperedgeStatistic {

	/**
	 * Name of the network attribute.
	 */
	private String attrName;

	/**
	 * Function to apply to the output.
	 */
	private Function function;

	/**
	 * Type name of this class.
	 */
	public static final String TYPE_NAME = "DHE_NETWORK_STAT";

	/**
	 * 
	 * @param name
	 *            Name of the variable.
	 * @param networkAttrName
	 *            Name of the network attribute.
	 */
	public DirHyperedgeNetworkStatistic(String name, String networkAttrName) {
		super(name);
		this.attrName = networkAttrName;
	}

	/**
	 * Value depends only on the network attribute, so every hyperedge gets the same value at a
	 * given network state; the hyperedge argument is ignored.
	 */
	@Override
	public double getValue(DirHyperedge hyed, EventNetwork network) {
		final double ret = network.getNetworkAttributeValue(attrName);
		// The optional function transforms the raw attribute value; with no function the attribute
		// value is returned unchanged.
		if (function != null) {
			return function.of(ret);
		} else
			return ret;
	}

	public Function getFunction() {
		return function;
	}

	public void setFunction(Function function) {
		this.function = function;
	}

}
