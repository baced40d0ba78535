package kn.uni.eventnet.hyper.data.attr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kn.uni.eventnet.hyper.data.Event;
import kn.uni.eventnet.hyper.data.EventNetwork;

/**
 * An attribute with one value for the whole network, stored under the attribute's name.
 */
public class NetworkAttribute extends KeyedAttribute<String> {

	/**
	 * @see Attribute#Attribute(Attribute.ATTRIBUTE_UPDATE_TYPE, String, boolean)
	 */
	public NetworkAttribute(ATTRIBUTE_UPDATE_TYPE updateType, String name, boolean updateOnEmptyTimeUnits) {
		super(updateType, name, updateOnEmptyTimeUnits);
	}

	/**
	 * Returns the value at the current time.
	 */
	public double getValue() {
		// The only key is the attribute's name, so renaming it would orphan the stored value.
		return getStoredValue(getName());
	}

	/**
	 * By default, each accepted event gives its value to the one key, the attribute's name.
	 */
	@Override
	protected Map<String, Double> getUpdateValues(List<Event> simultaneousEvents, EventNetwork network) {
		HashMap<String, Double> ret = new HashMap<String, Double>();
		for (Event e : simultaneousEvents) {
			if (accepts(e)) {
				// Every accepted event counts, with or without endpoints. SET_VALUE_TO keeps the
				// last one and INCREMENT_VALUE_BY sums them.
				addUpdate(ret, getName(), getEventValue(e));
			}
		}
		return ret;
	}
}
