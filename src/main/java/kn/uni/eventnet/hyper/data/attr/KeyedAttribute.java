package kn.uni.eventnet.hyper.data.attr;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kn.uni.eventnet.hyper.data.DirHyperedge;
import kn.uni.eventnet.hyper.data.Event;
import kn.uni.eventnet.hyper.data.EventNetwork;
import kn.uni.eventnet.hyper.data.Function;
import kn.uni.eventnet.hyper.util.Pair;
import kn.uni.eventnet.hyper.util.RandomAccessSet;

/**
 * An attribute with one value per key (node, dyad, hyperedge, ...). Holds the value store, the
 * decay and the set/increment update that all level classes share. Only non-zero values are
 * stored; an unknown key has value 0.
 *
 * @param <K>
 *            the key type
 */
public abstract class KeyedAttribute<K> extends Attribute {

	/**
	 * Values whose absolute value decayed below this are dropped by a forced decay update.
	 */
	private static final double MIN_ABS_VALUE = 1.0E-8;

	/**
	 * Invariant: never holds a zero, and holds exactly the keys of times and of the indexes.
	 */
	private HashMap<K, Double> values = new HashMap<K, Double>();

	// time on the decay scale at which each value was stored
	private HashMap<K, Long> times = new HashMap<K, Long>();

	// current time on the decay scale
	private long time;

	// keys by the nodes that getIndexNodes gives for them
	private HashMap<String, HashSet<K>> outIndex = new HashMap<String, HashSet<K>>();
	private HashMap<String, HashSet<K>> inIndex = new HashMap<String, HashSet<K>>();

	/**
	 * @see Attribute#Attribute(Attribute.ATTRIBUTE_UPDATE_TYPE, String, boolean)
	 */
	public KeyedAttribute(ATTRIBUTE_UPDATE_TYPE updateType, String name, boolean updateOnEmptyTimeUnits) {
		super(updateType, name, updateOnEmptyTimeUnits);
	}

	/**
	 * Returns the new values (SET_VALUE_TO) or increments (INCREMENT_VALUE_BY) that the given
	 * simultaneous events cause, by key.
	 */
	protected abstract Map<K, Double> getUpdateValues(List<Event> simultaneousEvents, EventNetwork network);

	/**
	 * Returns the nodes under which a key is indexed, for {@link #getIndexed(String, boolean)};
	 * null (the default) indexes nothing.
	 * 
	 * @param out
	 *            whether the out side (else the in side) is asked for
	 */
	protected Collection<String> getIndexNodes(K key, boolean out) {
		return null;
	}

	/**
	 * Moves this attribute to the counter of the first event on its decay scale, then sets or
	 * increments the values by {@link #getUpdateValues(List, EventNetwork)}.
	 */
	@Override
	public void update(List<Event> simultaneousEvents, EventNetwork network) {
		// An empty batch leaves the current time where it was.
		if (getDecayScale() != null && !simultaneousEvents.isEmpty()) {
			// The counter of the first event stands for the whole batch of simultaneous events.
			time = simultaneousEvents.get(0).getCounter(getDecayScale());
		}
		// The time is moved first so that stored values read during the update are already decayed
		// to the new time.
		Map<K, Double> updates = getUpdateValues(simultaneousEvents, network);
		for (Map.Entry<K, Double> entry : updates.entrySet()) {
			double value = entry.getValue();
			if (getUpdateType() == ATTRIBUTE_UPDATE_TYPE.INCREMENT_VALUE_BY) {
				// The old value is decayed before adding. Example: decay 0.5, value 4 stored at
				// time 2, now time 3, increment 1 gives 4 * 0.5 + 1 = 3.
				value += getStoredValue(entry.getKey());
			}
			// A result of exactly 0 removes the key, for example a +2 increment on a value of -2.
			put(entry.getKey(), value);
		}
	}

	@Override
	public void doForcedDecayUpdate() {
		// Without decay, the stored values are already current, so nothing needs restamping.
		if (getDecay() == 1 || getDecayScale() == null) {
			return;
		}
		// Iterates over a copy because put removes keys, which would break iteration over the live
		// key set.
		for (K key : new LinkedList<K>(values.keySet())) {
			double value = getStoredValue(key);
			// Values that decayed below the threshold become zero, so put drops them and they
			// leave the non-zero sets and indexes.
			if (Math.abs(value) < MIN_ABS_VALUE) {
				value = 0;
			}
			// Restamps the decayed value at the current time, so a later read decays only from now
			// on and not twice.
			put(key, value);
		}
	}

	/**
	 * Returns the value of the key decayed to the current time, 0 if unknown.
	 */
	protected double getStoredValue(K key) {
		Double value = values.get(key);
		if (value == null) {
			return 0;
		}
		if (getDecay() == 1 || getDecayScale() == null) {
			return value;
		}
		// Example: decay 0.5, stored at time 3, current time 5 gives value * 0.25. times holds an
		// entry for every key in values.
		return value * Math.pow(getDecay(), time - times.get(key));
	}

	/**
	 * Returns a new set of the keys with a non-zero value.
	 */
	protected RandomAccessSet<K> getNonZeroKeys() {
		return new RandomAccessSet<K>(values.keySet());
	}

	/**
	 * Returns a new set of the non-zero keys indexed under the node.
	 * 
	 * @param out
	 *            whether the out side (else the in side) index is used
	 */
	protected HashSet<K> getIndexed(String node, boolean out) {
		HashSet<K> keys = (out ? outIndex : inIndex).get(node);
		if (keys == null) {
			return new HashSet<K>();
		}
		return new HashSet<K>(keys);
	}

	// stores the value at the current time; a zero value removes the key
	private void put(K key, double value) {
		// Only a change between zero and non-zero touches the index. Overwriting a non-zero value
		// keeps the entries.
		boolean known = values.containsKey(key);
		if (value == 0) {
			values.remove(key);
			times.remove(key);
			if (known) {
				index(key, false);
			}
		} else {
			values.put(key, value);
			times.put(key, time);
			if (!known) {
				index(key, true);
			}
		}
	}

	/**
	 * Removal relies on getIndexNodes giving the same nodes for a key as when it was added.
	 */
	private void index(K key, boolean add) {
		index(outIndex, getIndexNodes(key, true), key, add);
		index(inIndex, getIndexNodes(key, false), key, add);
	}

	private void index(HashMap<String, HashSet<K>> index, Collection<String> nodes, K key, boolean add) {
		if (nodes == null) {
			return;
		}
		for (String node : nodes) {
			HashSet<K> keys = index.get(node);
			if (keys == null) {
				keys = new HashSet<K>();
				index.put(node, keys);
			}
			if (add) {
				keys.add(key);
			} else {
				keys.remove(key);
				// Empty sets are dropped, so the indexes only hold nodes that still have a
				// non-zero key.
				if (keys.isEmpty()) {
					index.remove(node);
				}
			}
		}
	}

	// ---- helpers for the default getUpdateValues of the level classes ----

	/**
	 * Returns the node name, or null if it is null or empty.
	 */
	static String nonEmpty(String node) {
		if (node == null || node.length() == 0) {
			return null;
		}
		return node;
	}

	/**
	 * Returns whether the event updates this attribute: not an empty time unit event (unless
	 * those update it), of a registered type and no loop unless the type admits loops.
	 */
	boolean accepts(Event e) {
		// The loop test uses the same null-for-empty node names as the level classes.
		return (!e.isEmptyTimeUnitEvent() || updateOnEmptyTimeUnits()) && eventTypes.containsKey(e.getType().getName())
				&& (e.getType().admitsLoops() || !e.getType().isLoop(nonEmpty(e.getSource()), nonEmpty(e.getTarget())));
	}

	/**
	 * Returns the event's weight, or its counter where its type has a time scale, passed through
	 * the type's functions in order.
	 */
	double getEventValue(Event e) {
		double value = e.getWeight();
		// Where the type has a time scale, the counter replaces the weight entirely.
		if (getTimeScaleType(e.getType()) != null) {
			value = e.getCounter(getTimeScaleType(e.getType()));
		}
		List<Function> functions = eventTypeName2FunctionList.get(e.getType().getName());
		if (functions != null) {
			for (Function f : functions) {
				// Each function applies to the result of the previous one.
				value = f.of(value);
			}
		}
		return value;
	}

	/**
	 * Puts the value for the key into the update map: replacing with SET_VALUE_TO, summing with
	 * INCREMENT_VALUE_BY.
	 */
	void addUpdate(Map<K, Double> updates, K key, double value) {
		// With SET_VALUE_TO, the last event for a key in the batch wins.
		if (getUpdateType() == ATTRIBUTE_UPDATE_TYPE.INCREMENT_VALUE_BY && updates.containsKey(key)) {
			value += updates.get(key);
		}
		updates.put(key, value);
	}

	/**
	 * Returns the directed hyperedge of each event interval with the interval's value: accepted
	 * consecutive events with equal non-null interval ids form one interval, whose value is that
	 * of its first accepted event; an event with a null id stands alone. Sources and targets are
	 * the non-empty ones of the interval's events.
	 */
	LinkedList<Pair<DirHyperedge, Double>> getIntervalHyperedges(List<Event> simultaneousEvents) {
		LinkedList<Pair<DirHyperedge, Double>> ret = new LinkedList<Pair<DirHyperedge, Double>>();
		DirHyperedge hyed = null;
		String evId = null;
		for (Event e : simultaneousEvents) {
			String source = nonEmpty(e.getSource());
			String target = nonEmpty(e.getTarget());
			// An event with only a source or only a target still joins or opens an interval.
			if (accepts(e) && (source != null || target != null)) {
				// A new interval starts at the first accepted event, when the current id is null,
				// or when the id changes. Events skipped here do not split an interval.
				if (hyed == null || evId == null || !evId.equals(e.getEventIntervalId())) {
					hyed = new DirHyperedge();
					evId = e.getEventIntervalId();
					// Only the first event gives the interval's value; later events in it only add
					// nodes.
					ret.add(new Pair<DirHyperedge, Double>(hyed, getEventValue(e)));
				}
				if (source != null) {
					hyed.addSource(source);
				}
				if (target != null) {
					hyed.addTarget(target);
				}
			}
		}
		return ret;
	}
}
