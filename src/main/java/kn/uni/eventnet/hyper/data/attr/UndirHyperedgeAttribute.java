package kn.uni.eventnet.hyper.data.attr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import kn.uni.eventnet.hyper.data.DirHyperedge;
import kn.uni.eventnet.hyper.data.Event;
import kn.uni.eventnet.hyper.data.EventNetwork;
import kn.uni.eventnet.hyper.data.UndirHyperedge;
import kn.uni.eventnet.hyper.util.Pair;
import kn.uni.eventnet.hyper.util.RandomAccessSet;

/**
 * An attribute with a value per undirected hyperedge.
 */
public class UndirHyperedgeAttribute extends KeyedAttribute<UndirHyperedge> {

	/**
	 * @see Attribute#Attribute(Attribute.ATTRIBUTE_UPDATE_TYPE, String, boolean)
	 */
	public UndirHyperedgeAttribute(ATTRIBUTE_UPDATE_TYPE updateType, String name, boolean updateOnEmptyTimeUnits) {
		super(updateType, name, updateOnEmptyTimeUnits);
	}

	/**
	 * Returns the value of the hyperedge at the current time, 0 if unknown.
	 */
	public double getValue(UndirHyperedge hyed) {
		return getStoredValue(hyed);
	}

	/**
	 * Returns the hyperedges with a non-zero value.
	 */
	public RandomAccessSet<UndirHyperedge> getNonZeroHyperedges() {
		return getNonZeroKeys();
	}

	/**
	 * Returns num uniform draws (with replacement) from the hyperedges with a non-zero value that
	 * are not in except; none if there are no such hyperedges.
	 */
	public LinkedList<UndirHyperedge> getSampleOfNonZeroHyperedges(Set<UndirHyperedge> except, int num, Random rand) {
		// Candidates are rebuilt on every call, at a cost linear in the number of non-zero
		// hyperedges.
		ArrayList<UndirHyperedge> candidates = new ArrayList<UndirHyperedge>();
		for (UndirHyperedge hyed : getNonZeroKeys()) {
			if (!except.contains(hyed)) {
				candidates.add(hyed);
			}
		}
		LinkedList<UndirHyperedge> ret = new LinkedList<UndirHyperedge>();
		// Draws are with replacement, so the result may repeat a hyperedge. A num of zero or below
		// gives an empty list.
		for (int i = 0; i < num && !candidates.isEmpty(); i++) {
			ret.add(candidates.get(rand.nextInt(candidates.size())));
		}
		return ret;
	}

	/**
	 * By default, each event interval gives its value to the hyperedge of all its non-empty
	 * sources and targets.
	 */
	@Override
	protected Map<UndirHyperedge, Double> getUpdateValues(List<Event> simultaneousEvents, EventNetwork network) {
		HashMap<UndirHyperedge, Double> ret = new HashMap<UndirHyperedge, Double>();
		for (Pair<DirHyperedge, Double> interval : getIntervalHyperedges(simultaneousEvents)) {
			// Sources and targets are put into one hyperedge, so the direction of the interval is
			// lost.
			UndirHyperedge hyed = interval.getFirst().sourceHyed();
			hyed.addAll(interval.getFirst().targets());
			addUpdate(ret, hyed, interval.getSecond());
		}
		return ret;
	}
}
