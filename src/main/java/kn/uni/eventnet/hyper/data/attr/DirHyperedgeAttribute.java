package kn.uni.eventnet.hyper.data.attr;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kn.uni.eventnet.hyper.data.DirHyperedge;
import kn.uni.eventnet.hyper.data.Event;
import kn.uni.eventnet.hyper.data.EventNetwork;
import kn.uni.eventnet.hyper.util.Pair;

/**
 * An attribute with a value per directed hyperedge.
 */
public class DirHyperedgeAttribute extends KeyedAttribute<DirHyperedge> {

	/**
	 * @see Attribute#Attribute(Attribute.ATTRIBUTE_UPDATE_TYPE, String, boolean)
	 */
	public DirHyperedgeAttribute(ATTRIBUTE_UPDATE_TYPE updateType, String name, boolean updateOnEmptyTimeUnits) {
		super(updateType, name, updateOnEmptyTimeUnits);
	}

	/**
	 * Returns the value of the hyperedge at the current time, 0 if unknown.
	 */
	public double getValue(DirHyperedge hyed, EventNetwork network) {
		// The network is not used; the value depends only on the stored value decayed to the
		// current time.
		return getStoredValue(hyed);
	}

	/**
	 * Returns the hyperedges with a non-zero value that have the node among their sources.
	 */
	public HashSet<DirHyperedge> getNonZeroOutHyperedges(String node) {
		// Returns a new set on each call, so the caller may change it without touching the index.
		return getIndexed(node, true);
	}

	/**
	 * Returns the hyperedges with a non-zero value that have the node among their targets.
	 */
	public HashSet<DirHyperedge> getNonZeroInHyperedges(String node) {
		return getIndexed(node, false);
	}

	/**
	 * Indexes a hyperedge under its sources (out) and its targets (in).
	 */
	@Override
	protected Collection<String> getIndexNodes(DirHyperedge hyed, boolean out) {
		// A hyperedge with several sources is listed under each of them, so it shows up in the out
		// set of every source.
		return out ? hyed.sources() : hyed.targets();
	}

	/**
	 * By default, each event interval gives its value to the hyperedge from its non-empty sources
	 * to its non-empty targets.
	 */
	@Override
	protected Map<DirHyperedge, Double> getUpdateValues(List<Event> simultaneousEvents, EventNetwork network) {
		HashMap<DirHyperedge, Double> ret = new HashMap<DirHyperedge, Double>();
		// Each interval is one update. With INCREMENT_VALUE_BY, equal hyperedges from several
		// intervals in the same batch are summed. With SET_VALUE_TO, the last one wins.
		for (Pair<DirHyperedge, Double> interval : getIntervalHyperedges(simultaneousEvents)) {
			addUpdate(ret, interval.getFirst(), interval.getSecond());
		}
		return ret;
	}
}
