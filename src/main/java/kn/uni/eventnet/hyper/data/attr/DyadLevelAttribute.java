package kn.uni.eventnet.hyper.data.attr;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kn.uni.eventnet.hyper.data.Event;
import kn.uni.eventnet.hyper.data.EventNetwork;
import kn.uni.eventnet.hyper.data.OrderedDyad;

/**
 * An attribute with a value w(u,v) per ordered dyad (u, v).
 */
public class DyadLevelAttribute extends KeyedAttribute<OrderedDyad> {

	/**
	 * @see Attribute#Attribute(Attribute.ATTRIBUTE_UPDATE_TYPE, String, boolean)
	 */
	public DyadLevelAttribute(ATTRIBUTE_UPDATE_TYPE updateType, String name, boolean updateOnEmptyTimeUnits) {
		super(updateType, name, updateOnEmptyTimeUnits);
	}

	/**
	 * Returns the value of the dyad (u, v) at the current time in the given direction: OUT
	 * w(u,v), IN w(v,u), SYM their sum, SYM_MAX and SYM_MIN their maximum and minimum, DIFF_OUT
	 * w(u,v) - w(v,u) and DIFF_IN w(v,u) - w(u,v).
	 */
	public double getValue(OrderedDyad dyad, EventNetwork network, EventNetwork.DIRECTION direction) {
		double out = getStoredValue(dyad);
		// The reverse dyad is looked up even for OUT, where it goes unused.
		double in = getStoredValue(new OrderedDyad(dyad.getTarget(), dyad.getSource()));
		switch (direction) {
		case IN:
			return in;
		case SYM:
			return out + in;
		case SYM_MAX:
			return Math.max(out, in);
		case SYM_MIN:
			return Math.min(out, in);
		case DIFF_OUT:
			return out - in;
		case DIFF_IN:
			return in - out;
		default:
			// OUT and any direction not listed above give w(u,v).
			return out;
		}
	}

	/**
	 * Returns the neighbors v of the node u: for OUT those with w(u,v) != 0, for IN those with
	 * w(v,u) != 0, for the other directions both.
	 */
	public HashSet<String> getNonZeroNeighbors(String node, EventNetwork.DIRECTION direction) {
		HashSet<String> ret = new HashSet<String>();
		// For every direction but IN and OUT, both sides are merged. A node with both w(u,v) and
		// w(v,u) non-zero appears once because the result is a set.
		if (direction != EventNetwork.DIRECTION.IN) {
			for (OrderedDyad dyad : getIndexed(node, true)) {
				ret.add(dyad.getTarget());
			}
		}
		if (direction != EventNetwork.DIRECTION.OUT) {
			for (OrderedDyad dyad : getIndexed(node, false)) {
				ret.add(dyad.getSource());
			}
		}
		return ret;
	}

	/**
	 * Indexes a dyad under its source (out) and its target (in).
	 */
	@Override
	protected Collection<String> getIndexNodes(OrderedDyad dyad, boolean out) {
		// Each dyad is indexed under exactly one node per side.
		return Collections.singleton(out ? dyad.getSource() : dyad.getTarget());
	}

	/**
	 * By default, each accepted event with a source and a target gives its value to the dyad
	 * (source, target).
	 */
	@Override
	protected Map<OrderedDyad, Double> getUpdateValues(List<Event> simultaneousEvents, EventNetwork network) {
		HashMap<OrderedDyad, Double> ret = new HashMap<OrderedDyad, Double>();
		for (Event e : simultaneousEvents) {
			String source = nonEmpty(e.getSource());
			String target = nonEmpty(e.getTarget());
			// Events missing either endpoint are dropped before the acceptance check.
			if (source != null && target != null && accepts(e)) {
				addUpdate(ret, new OrderedDyad(source, target), getEventValue(e));
			}
		}
		return ret;
	}
}
