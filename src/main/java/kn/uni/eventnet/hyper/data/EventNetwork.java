package kn.uni.eventnet.hyper.data;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import kn.uni.eventnet.hyper.data.attr.Attribute;
import kn.uni.eventnet.hyper.data.attr.DirHyperedgeAttribute;
import kn.uni.eventnet.hyper.data.attr.DyadLevelAttribute;
import kn.uni.eventnet.hyper.data.attr.NetworkAttribute;
import kn.uni.eventnet.hyper.data.attr.NodeLevelAttribute;
import kn.uni.eventnet.hyper.data.attr.UndirHyperedgeAttribute;
import kn.uni.eventnet.hyper.data.stat.dhe.DirHyperedgeStatistic;
import kn.uni.eventnet.hyper.util.RandomAccessSet;

/**
 * The state of the network as the events are processed: its nodes and node sets, its attributes
 * by level and the directed hyperedge statistics. Time lives in the attributes: processing
 * events moves each attribute to the events' counter on its decay scale.
 */
public class EventNetwork {

	/**
	 * An endpoint of an event or a side of a directed hyperedge.
	 */
	public enum ENDPOINT {
		SOURCE, TARGET
	}

	/**
	 * How the two directions of a dyad are read or combined.
	 */
	public enum DIRECTION {
		OUT, IN, SYM, SYM_MAX, SYM_MIN, DIFF_OUT, DIFF_IN
	}

	private RandomAccessSet<String> nodes = new RandomAccessSet<String>();
	private HashMap<String, RandomAccessSet<String>> nodeSets = new HashMap<String, RandomAccessSet<String>>();

	// all attributes in the order they were added
	private LinkedList<Attribute> attributes = new LinkedList<Attribute>();
	private HashMap<String, NodeLevelAttribute> nodeLevelAttributes = new HashMap<String, NodeLevelAttribute>();
	private HashMap<String, DyadLevelAttribute> dyadLevelAttributes = new HashMap<String, DyadLevelAttribute>();
	private HashMap<String, UndirHyperedgeAttribute> undirHyperedgeAttributes = new HashMap<String, UndirHyperedgeAttribute>();
	private HashMap<String, DirHyperedgeAttribute> dirHyperedgeAttributes = new HashMap<String, DirHyperedgeAttribute>();
	private HashMap<String, NetworkAttribute> networkAttributes = new HashMap<String, NetworkAttribute>();

	private HashMap<String, DirHyperedgeStatistic> dirHyperedgeStatistics = new HashMap<String, DirHyperedgeStatistic>();

	/**
	 * Adds the attribute under its name at its level (node, dyad, undirected hyperedge, directed
	 * hyperedge or network), replacing one of the same name and level. Names of different levels
	 * do not clash.
	 */
	public void addAttribute(Attribute attr) {
		Attribute old = null;
		if (attr instanceof NodeLevelAttribute) {
			old = nodeLevelAttributes.put(attr.getName(), (NodeLevelAttribute) attr);
		} else if (attr instanceof DyadLevelAttribute) {
			old = dyadLevelAttributes.put(attr.getName(), (DyadLevelAttribute) attr);
		} else if (attr instanceof UndirHyperedgeAttribute) {
			old = undirHyperedgeAttributes.put(attr.getName(), (UndirHyperedgeAttribute) attr);
		} else if (attr instanceof DirHyperedgeAttribute) {
			old = dirHyperedgeAttributes.put(attr.getName(), (DirHyperedgeAttribute) attr);
		} else if (attr instanceof NetworkAttribute) {
			old = networkAttributes.put(attr.getName(), (NetworkAttribute) attr);
		}
		// If nothing was replaced, old is null and the list is unchanged. A replaced attribute
		// leaves its old place and is updated last from now on.
		attributes.remove(old);
		// An attribute of none of the five levels is still kept here and updated, but no getter
		// can find it by name.
		attributes.add(attr);
	}

	/**
	 * Adds the statistic under its name, replacing one of the same name.
	 */
	public void addDirHyperedgeStatistic(DirHyperedgeStatistic stat) {
		dirHyperedgeStatistics.put(stat.getName(), stat);
	}

	/**
	 * Returns the value of the named statistic for the hyperedge.
	 */
	public double getDirHyperedgeStatisticsValue(String name, DirHyperedge hyed) {
		// A name without a statistic throws a NullPointerException; the value getters below behave
		// the same for unknown names.
		return dirHyperedgeStatistics.get(name).getValue(hyed, this);
	}

	/**
	 * Moves the network to the time of the simultaneous events: adds every non-empty source and
	 * target to the nodes and to the node sets of the event's type, then updates every attribute
	 * with the events, in the order the attributes were added.
	 */
	public void processEvents(List<Event> simultaneousEvents) {
		// Nodes are added before any attribute updates, so attributes already see the nodes of the
		// events they are processing.
		for (Event e : simultaneousEvents) {
			addNode(e.getSource(), e.getType().getSourceNodeSet());
			addNode(e.getTarget(), e.getType().getTargetNodeSet());
		}
		// Attributes update in the order they were added, so an attribute that reads another sees
		// that one's values after these events.
		for (Attribute attr : attributes) {
			attr.update(simultaneousEvents, this);
		}
	}

	private void addNode(String node, String nodeSetName) {
		// Null or empty endpoints add nothing, neither to the nodes nor to any node set.
		if (node == null || node.length() == 0) {
			return;
		}
		nodes.add(node);
		// With a null node set name the node joins only the set of all nodes.
		if (nodeSetName != null) {
			if (!nodeSets.containsKey(nodeSetName)) {
				nodeSets.put(nodeSetName, new RandomAccessSet<String>());
			}
			nodeSets.get(nodeSetName).add(node);
		}
	}

	/**
	 * Returns all nodes seen so far.
	 */
	public RandomAccessSet<String> getNodes() {
		// The returned set is the live one and grows as events are processed.
		return nodes;
	}

	/**
	 * Returns the nodes of the named node set, empty if it is unknown.
	 */
	public RandomAccessSet<String> getNodes(String nodeSetName) {
		if (!nodeSets.containsKey(nodeSetName)) {
			// The empty set is new and not stored, so adding to it does not create the node set.
			return new RandomAccessSet<String>();
		}
		return nodeSets.get(nodeSetName);
	}

	/**
	 * Returns the named node-level attribute, or null.
	 */
	public NodeLevelAttribute getNodeLevelAttribute(String name) {
		return nodeLevelAttributes.get(name);
	}

	/**
	 * Returns the value of the node on the named node-level attribute.
	 */
	public double getNodeLevelAttributeValue(String name, String node) {
		return nodeLevelAttributes.get(name).getValue(node);
	}

	/**
	 * Returns the named dyad-level attribute, or null.
	 */
	public DyadLevelAttribute getDyadLevelAttribute(String name) {
		return dyadLevelAttributes.get(name);
	}

	/**
	 * Returns the named undirected hyperedge attribute, or null.
	 */
	public UndirHyperedgeAttribute getUndirHyperedgeAttribute(String name) {
		return undirHyperedgeAttributes.get(name);
	}

	/**
	 * Returns the value of the hyperedge on the named undirected hyperedge attribute.
	 */
	public double getUndirHyperedgeAttributeValue(String name, UndirHyperedge hyed) {
		return undirHyperedgeAttributes.get(name).getValue(hyed);
	}

	/**
	 * Returns the named directed hyperedge attribute, or null.
	 */
	public DirHyperedgeAttribute getDirHyperedgeAttribute(String name) {
		return dirHyperedgeAttributes.get(name);
	}

	/**
	 * Returns the value of the hyperedge on the named directed hyperedge attribute.
	 */
	public double getDirHyperedgeAttributeValue(String name, DirHyperedge hyed) {
		return dirHyperedgeAttributes.get(name).getValue(hyed, this);
	}

	/**
	 * Returns the value of the named network attribute.
	 */
	public double getNetworkAttributeValue(String name) {
		return networkAttributes.get(name).getValue();
	}

	/**
	 * Brings the values of every decaying attribute to the current time and drops those that
	 * decayed to almost zero, so that the non-zero nodes and hyperedges shrink.
	 */
	public void doForcedAttributeDecayUpdates() {
		for (Attribute attr : attributes) {
			attr.doForcedDecayUpdate();
		}
	}
}
