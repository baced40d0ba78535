package kn.uni.eventnet.hyper.data.obs;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

import kn.uni.eventnet.hyper.data.Event;
import kn.uni.eventnet.hyper.data.EventNetwork;
import kn.uni.eventnet.hyper.data.EventType;
import kn.uni.eventnet.hyper.data.OrderedDyad;
import kn.uni.eventnet.hyper.data.attr.Attribute;
import kn.uni.eventnet.hyper.util.RandomAccessSet;
import kn.uni.eventnet.hyper.util.RandomAccessible;

/**
 * A generator for node-level observations: the observed items are the nodes at the endpoint of
 * the observed events, the non-events are other candidate nodes. Each node u is returned as the
 * dyad (u, u).
 */
public class NodeLevelObservationGenerator extends ObservationGenerator {

	/**
	 * if set, restricts the candidate nodes to the nodes of this node set
	 */
	private String nodeSetName;

	/**
	 * the endpoint of the events whose nodes are observed; null means both
	 */
	private EventNetwork.ENDPOINT endpoint;

	/**
	 * if set, observed and candidate nodes must be non-zero on this node-level attribute
	 */
	private String nodeIsNonZeroOnAttrName;

	/**
	 * if set, no non-events are generated
	 */
	private boolean conditionOnNode;

	/**
	 * Creates a generator with the given name.
	 * 
	 * @param name	the name of this observation generator
	 */
	public NodeLevelObservationGenerator(String name) {
		super(name);
	}

	/**
	 * An event is observed if it is no empty-time-unit event, its type is accepted, it lies in the
	 * subsequence and it has a node at the endpoint that is non-zero on the node attribute when
	 * that is set.
	 */
	@Override
	public boolean considersAsObservedEvent(Event event, EventNetwork net) {
		if (!isAcceptedEvent(event)) {
			return false;
		}
		// Observed only if at least one endpoint node passes the checks of addIfObserved.
		return !getObservedNodes(event, net).isEmpty();
	}

	/**
	 * Returns the observed nodes first, then the non-event nodes, each as the dyad (u, u).
	 */
	@Override
	public LinkedHashSet<OrderedDyad> getObservations(LinkedList<Event> events, EventNetwork net) {
		LinkedHashSet<OrderedDyad> result = new LinkedHashSet<OrderedDyad>();
		for (Event event : events) {
			if (!considersAsObservedEvent(event, net)) {
				continue;
			}
			if (isDroppedBySampling()) {
				continue;
			}
			for (String node : getObservedNodes(event, net)) {
				// A node appears at most once, even when it is both source and target of events.
				result.add(new OrderedDyad(node, node));
			}
		}
		// Counts distinct observed nodes, which is the basis of the per-event non-event count.
		int numObserved = result.size();
		// Conditioning on the node returns only the observed nodes, even when case-control
		// sampling is set.
		if ((numObserved == 0 && !generateObservationsOnEmptyTimeUnitEvents) || conditionOnNode) {
			return result;
		}

		// Runs before the attribute's non-zero nodes are read, so nodes decayed below the
		// threshold are no longer candidates.
		net.doForcedAttributeDecayUpdates();

		// candidates are the nodes not observed
		RandomAccessSet<OrderedDyad> candidates = new RandomAccessSet<OrderedDyad>();
		for (String node : getCandidateNodes(net)) {
			OrderedDyad dyad = new OrderedDyad(node, node);
			// At this point, result holds only observed nodes, so this excludes exactly those.
			if (!result.contains(dyad)) {
				candidates.add(dyad);
			}
		}
		if (!applyCaseControlSampling) {
			result.addAll(candidates);
		} else if (candidates.size() > 0) {
			int num = numberOfNonEvents;
			if (nonEventsArePerObservedEvent) {
				// Example: 2 non-events per event and 4 observed nodes give 8 draws.
				num = numberOfNonEvents * numObserved;
			}
			for (int i = 0; i < num; i++) {
				// Draws are with replacement into a set, so repeats collapse and fewer than num
				// may be added.
				result.add(candidates.get(rand.nextInt(candidates.size())));
			}
		}
		return result;
	}

	/**
	 * The non-empty nodes at the endpoint of the event (both when the endpoint is null) that are
	 * non-zero on the node attribute when it is set.
	 */
	private LinkedList<String> getObservedNodes(Event event, EventNetwork net) {
		LinkedList<String> nodes = new LinkedList<String>();
		// A null endpoint passes both tests, so source and target are both checked.
		if (endpoint != EventNetwork.ENDPOINT.TARGET) {
			addIfObserved(nodes, event.getSource(), net);
		}
		if (endpoint != EventNetwork.ENDPOINT.SOURCE) {
			addIfObserved(nodes, event.getTarget(), net);
		}
		return nodes;
	}

	/**
	 * Adds the node if it is non-empty and non-zero on the node attribute when that is set.
	 */
	private void addIfObserved(LinkedList<String> nodes, String node, EventNetwork net) {
		if ((node == null) || node.isEmpty()) {
			return;
		}
		// A node that is zero on the attribute is left out. The event still counts if its other
		// endpoint passes.
		if ((nodeIsNonZeroOnAttrName != null) && (net.getNodeLevelAttributeValue(nodeIsNonZeroOnAttrName, node) == 0.0)) {
			return;
		}
		nodes.add(node);
	}

	/**
	 * The non-zero nodes of the attribute, else the node set, else the first event type's node set
	 * for the endpoint (the union of both when the endpoint is null), else all nodes.
	 */
	private RandomAccessible<String> getCandidateNodes(EventNetwork net) {
		if (nodeIsNonZeroOnAttrName != null) {
			return net.getNodeLevelAttribute(nodeIsNonZeroOnAttrName).getNonZeroNodes();
		}
		if (nodeSetName != null) {
			return net.getNodes(nodeSetName);
		}
		if ((eventTypes != null) && (eventTypes.iterator().hasNext())) {
			EventType eventType = eventTypes.iterator().next();
			String sourceSet = eventType.getSourceNodeSet();
			String targetSet = eventType.getTargetNodeSet();
			// If the endpoint's node set is null, the code falls through to all nodes.
			if ((endpoint == EventNetwork.ENDPOINT.SOURCE) && (sourceSet != null)) {
				return net.getNodes(sourceSet);
			}
			if ((endpoint == EventNetwork.ENDPOINT.TARGET) && (targetSet != null)) {
				return net.getNodes(targetSet);
			}
			// For both endpoints, the union is used only when both node sets are given.
			if ((endpoint == null) && (sourceSet != null) && (targetSet != null)) {
				RandomAccessSet<String> nodes = new RandomAccessSet<String>(net.getNodes(sourceSet));
				nodes.addAll(net.getNodes(targetSet));
				return nodes;
			}
		}
		return net.getNodes();
	}

	/**
	 * Lists the node condition attribute if it decays (decay not 1, a decay scale set).
	 */
	@Override
	public List<Attribute> getAttributesScheduledForForcedDecayUpdate(EventNetwork net) {
		LinkedList<Attribute> atts = new LinkedList<Attribute>();
		if (nodeIsNonZeroOnAttrName != null) {
			Attribute attr = net.getNodeLevelAttribute(nodeIsNonZeroOnAttrName);
			// The same decay test as in the attributes; with decay 1 or no scale, a forced update
			// does nothing.
			if ((attr != null) && (attr.getDecay() != 1) && (attr.getDecayScale() != null)) {
				atts.add(attr);
			}
		}
		return atts;
	}

	/**
	 * Sets the node set of the candidate nodes (null: none).
	 * 
	 * @param nodeSetName	the node set name
	 */
	public void setNodeSetName(String nodeSetName) {
		this.nodeSetName = nodeSetName;
	}

	/**
	 * Sets the endpoint whose nodes are observed; null means both.
	 * 
	 * @param endpoint	the endpoint
	 */
	public void setEndpoint(EventNetwork.ENDPOINT endpoint) {
		this.endpoint = endpoint;
	}

	/**
	 * Sets the node-level attribute nodes must be non-zero on (null: none).
	 * 
	 * @param nodeIsNonZeroOnAttrName	the attribute name
	 */
	public void setNodeIsNonZeroOnAttrName(String nodeIsNonZeroOnAttrName) {
		this.nodeIsNonZeroOnAttrName = nodeIsNonZeroOnAttrName;
	}

	/**
	 * Sets whether to condition on the observed nodes, that is, to make no non-events.
	 * 
	 * @param conditionOnNode	true to make no non-events
	 */
	public void setConditionOnNode(boolean conditionOnNode) {
		this.conditionOnNode = conditionOnNode;
	}
}
