package kn.uni.eventnet.hyper.data.attr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kn.uni.eventnet.hyper.data.Event;
import kn.uni.eventnet.hyper.data.EventNetwork;
import kn.uni.eventnet.hyper.util.RandomAccessible;

/**
 * An attribute with a value per node.
 */
public class NodeLevelAttribute extends KeyedAttribute<String> {

	/**
	 * @see Attribute#Attribute(Attribute.ATTRIBUTE_UPDATE_TYPE, String, boolean)
	 */
	public NodeLevelAttribute(ATTRIBUTE_UPDATE_TYPE updateType, String name, boolean updateOnEmptyTimeUnits) {
		super(updateType, name, updateOnEmptyTimeUnits);
	}

	/**
	 * Returns the value of the node at the current time, 0 if unknown.
	 */
	public double getValue(String node) {
		return getStoredValue(node);
	}

	/**
	 * Returns the nodes with a non-zero value.
	 */
	public RandomAccessible<String> getNonZeroNodes() {
		// A new set on each call, built from the current non-zero keys.
		return getNonZeroKeys();
	}

	/**
	 * By default, each accepted event with a source gives its value to the source.
	 */
	@Override
	protected Map<String, Double> getUpdateValues(List<Event> simultaneousEvents, EventNetwork network) {
		HashMap<String, Double> ret = new HashMap<String, Double>();
		for (Event e : simultaneousEvents) {
			String source = nonEmpty(e.getSource());
			// Only the source is credited; the target of the event is ignored.
			if (source != null && accepts(e)) {
				addUpdate(ret, source, getEventValue(e));
			}
		}
		return ret;
	}
}
