package kn.uni.eventnet.hyper.data.obs;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

import kn.uni.eventnet.hyper.data.Event;
import kn.uni.eventnet.hyper.data.EventNetwork;
import kn.uni.eventnet.hyper.data.EventType;
import kn.uni.eventnet.hyper.data.OrderedDyad;
import kn.uni.eventnet.hyper.data.attr.Attribute;
import kn.uni.eventnet.hyper.data.attr.DyadLevelAttribute;
import kn.uni.eventnet.hyper.util.RandomAccessSet;
import kn.uni.eventnet.hyper.util.RandomAccessible;

/**
 * The default generator for dyadic events: the observed dyads are the (source, target) pairs of
 * the observed events, the non-events are dyads formed from candidate sources and targets.
 */
public class DefaultDyadicObservationGenerator extends ObservationGenerator {

	/**
	 * if set, restricts the candidate sources to the nodes of this node set
	 */
	private String sourceNodeSetName;

	/**
	 * if set, restricts the candidate targets to the nodes of this node set
	 */
	private String targetNodeSetName;

	/**
	 * if set, sources must be non-zero on this node-level attribute
	 */
	private String sourceIsNonZeroOnAttrName;

	/**
	 * if set, targets must be non-zero on this node-level attribute
	 */
	private String targetIsNonZeroOnAttrName;

	/**
	 * if set, dyads must be non-zero on this dyad-level attribute
	 */
	private String dyadIsNonZeroOnAttrName;

	/**
	 * if set, the candidate sources are the sources of the observed events
	 */
	private boolean conditionOnSource;

	/**
	 * if set, the candidate targets are the targets of the observed events
	 */
	private boolean conditionOnTarget;

	/**
	 * if set, loops are neither observed nor non-events
	 */
	private boolean excludeLoops;

	/**
	 * Creates a generator with the given name.
	 * 
	 * @param name	the name of this observation generator
	 */
	public DefaultDyadicObservationGenerator(String name) {
		super(name);
	}

	/**
	 * An event is observed if it is no empty-time-unit event, its type is accepted, it has a
	 * source and a target, it is no excluded loop, it lies in the subsequence and it is non-zero
	 * on the source, target and dyad attributes that are set.
	 */
	@Override
	public boolean considersAsObservedEvent(Event event, EventNetwork net) {
		if (!isAcceptedEvent(event)) {
			return false;
		}
		String source = event.getSource();
		String target = event.getTarget();
		// Empty names count as missing, as in the attributes.
		if ((source == null) || source.isEmpty() || (target == null) || target.isEmpty()) {
			return false;
		}
		if (excludeLoops && source.equals(target)) {
			return false;
		}
		if ((sourceIsNonZeroOnAttrName != null) && (net.getNodeLevelAttributeValue(sourceIsNonZeroOnAttrName, source) == 0.0)) {
			return false;
		}
		if ((targetIsNonZeroOnAttrName != null) && (net.getNodeLevelAttributeValue(targetIsNonZeroOnAttrName, target) == 0.0)) {
			return false;
		}
		// Only w(source, target) is checked, not the reverse dyad.
		if ((dyadIsNonZeroOnAttrName != null) && (net.getDyadLevelAttribute(dyadIsNonZeroOnAttrName)
				.getValue(new OrderedDyad(source, target), net, EventNetwork.DIRECTION.OUT) == 0.0)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the observed dyads first, then the non-event dyads.
	 */
	@Override
	public LinkedHashSet<OrderedDyad> getObservations(LinkedList<Event> events, EventNetwork net) {
		LinkedHashSet<OrderedDyad> observed = new LinkedHashSet<OrderedDyad>();
		RandomAccessSet<String> observedSources = new RandomAccessSet<String>();
		RandomAccessSet<String> observedTargets = new RandomAccessSet<String>();
		for (Event event : events) {
			if (!considersAsObservedEvent(event, net)) {
				continue;
			}
			// Dropped events do not enter observed, so their dyads may still come back as
			// non-events.
			if (isDroppedBySampling()) {
				continue;
			}
			// observed is a set, so a dyad seen in several events counts once, also for the
			// per-event non-event count.
			observed.add(new OrderedDyad(event.getSource(), event.getTarget()));
			observedSources.add(event.getSource());
			observedTargets.add(event.getTarget());
		}
		// A separate result keeps observed as the pure exclusion set while non-events are added.
		LinkedHashSet<OrderedDyad> result = new LinkedHashSet<OrderedDyad>(observed);
		if (observed.isEmpty() && !generateObservationsOnEmptyTimeUnitEvents) {
			return result;
		}

		// Runs before any non-zero set is read, so values decayed below the threshold are no
		// longer counted as non-zero.
		net.doForcedAttributeDecayUpdates();

		RandomAccessible<String> sources;
		if (conditionOnSource) {
			// With no observed events, this is empty and no non-events come out.
			sources = observedSources;
		} else {
			sources = getCandidateNodes(net, sourceIsNonZeroOnAttrName, sourceNodeSetName, true);
		}
		RandomAccessible<String> targets;
		if (conditionOnTarget) {
			targets = observedTargets;
		} else {
			targets = getCandidateNodes(net, targetIsNonZeroOnAttrName, targetNodeSetName, false);
		}

		int num = numberOfNonEvents;
		if (nonEventsArePerObservedEvent) {
			// Example: 2 non-events per event and 3 distinct observed dyads give 6 draws.
			num = numberOfNonEvents * observed.size();
		}

		// With a dyad attribute, candidates are listed from its non-zero out-neighbors, so the
		// cost follows the number of non-zero dyads rather than sources times targets.
		if (!applyCaseControlSampling || (dyadIsNonZeroOnAttrName != null)) {
			// list all candidates; with a dyad attribute only its non-zero dyads
			RandomAccessSet<OrderedDyad> candidates = new RandomAccessSet<OrderedDyad>();
			if (dyadIsNonZeroOnAttrName != null) {
				DyadLevelAttribute attr = net.getDyadLevelAttribute(dyadIsNonZeroOnAttrName);
				// A set, so target membership is checked without scanning the list.
				RandomAccessSet<String> targetSet = new RandomAccessSet<String>(targets);
				for (String source : sources) {
					for (String target : attr.getNonZeroNeighbors(source, EventNetwork.DIRECTION.OUT)) {
						OrderedDyad dyad = new OrderedDyad(source, target);
						if (targetSet.contains(target) && isNonEventCandidate(dyad, observed)) {
							candidates.add(dyad);
						}
					}
				}
			} else {
				for (String source : sources) {
					for (String target : targets) {
						OrderedDyad dyad = new OrderedDyad(source, target);
						if (isNonEventCandidate(dyad, observed)) {
							candidates.add(dyad);
						}
					}
				}
			}
			if (!applyCaseControlSampling) {
				result.addAll(candidates);
			} else if (candidates.size() > 0) {
				// Draws are with replacement into a set, so repeats collapse and fewer than num
				// non-events may be added.
				for (int i = 0; i < num; i++) {
					result.add(candidates.get(rand.nextInt(candidates.size())));
				}
			}
		} else {
			// draw source and target at random; a draw gives up after as many rejections as
			// there are source-target pairs
			long numPairs = (long) sources.size() * targets.size();
			for (int i = 0; i < num; i++) {
				// The bound keeps a draw from looping forever when every pair is observed or an
				// excluded loop. An accepted dyad already in result adds nothing.
				for (long attempt = 0; attempt < numPairs; attempt++) {
					OrderedDyad dyad = new OrderedDyad(sources.get(rand.nextInt(sources.size())),
							targets.get(rand.nextInt(targets.size())));
					if (isNonEventCandidate(dyad, observed)) {
						result.add(dyad);
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * A dyad may be a non-event if it is not observed and no excluded loop.
	 */
	private boolean isNonEventCandidate(OrderedDyad dyad, LinkedHashSet<OrderedDyad> observed) {
		if (excludeLoops && dyad.getSource().equals(dyad.getTarget())) {
			return false;
		}
		return !observed.contains(dyad);
	}

	/**
	 * The non-zero nodes of the attribute, else the node set, else the first event type's source
	 * (or target) node set, else all nodes.
	 */
	private RandomAccessible<String> getCandidateNodes(EventNetwork net, String attrName, String nodeSetName, boolean isSource) {
		if (attrName != null) {
			return net.getNodeLevelAttribute(attrName).getNonZeroNodes();
		}
		String nodeSetName2Use = nodeSetName;
		// Only the first event type's node set is used, whichever type iteration gives first.
		if ((nodeSetName2Use == null) && (eventTypes != null) && (eventTypes.iterator().hasNext())) {
			EventType eventType = eventTypes.iterator().next();
			if (isSource) {
				nodeSetName2Use = eventType.getSourceNodeSet();
			} else {
				nodeSetName2Use = eventType.getTargetNodeSet();
			}
		}
		if (nodeSetName2Use != null) {
			return net.getNodes(nodeSetName2Use);
		}
		return net.getNodes();
	}

	/**
	 * Lists the source, target and dyad condition attributes that decay.
	 */
	@Override
	public List<Attribute> getAttributesScheduledForForcedDecayUpdate(EventNetwork net) {
		LinkedList<Attribute> atts = new LinkedList<Attribute>();
		if (sourceIsNonZeroOnAttrName != null) {
			addIfDecaying(atts, net.getNodeLevelAttribute(sourceIsNonZeroOnAttrName));
		}
		if (targetIsNonZeroOnAttrName != null) {
			addIfDecaying(atts, net.getNodeLevelAttribute(targetIsNonZeroOnAttrName));
		}
		if (dyadIsNonZeroOnAttrName != null) {
			addIfDecaying(atts, net.getDyadLevelAttribute(dyadIsNonZeroOnAttrName));
		}
		return atts;
	}

	/**
	 * Adds the attribute if it exists, is not listed yet and decays (decay not 1, a decay scale
	 * set).
	 */
	private void addIfDecaying(List<Attribute> atts, Attribute attr) {
		// The contains check stops the same attribute from being listed twice when source and
		// target use one name. The decay test matches the case where forced decay in the
		// attributes is not a no-op.
		if ((attr != null) && (!atts.contains(attr)) && (attr.getDecay() != 1) && (attr.getDecayScale() != null)) {
			atts.add(attr);
		}
	}

	/**
	 * Sets the node set of the candidate sources (null: none).
	 * 
	 * @param sourceNodeSetName	the node set name
	 */
	public void setSourceNodeSetName(String sourceNodeSetName) {
		this.sourceNodeSetName = sourceNodeSetName;
	}

	/**
	 * Sets the node set of the candidate targets (null: none).
	 * 
	 * @param targetNodeSetName	the node set name
	 */
	public void setTargetNodeSetName(String targetNodeSetName) {
		this.targetNodeSetName = targetNodeSetName;
	}

	/**
	 * Sets the node-level attribute sources must be non-zero on (null: none).
	 * 
	 * @param sourceIsNonZeroOnAttrName	the attribute name
	 */
	public void setSourceIsNonZeroOnAttrName(String sourceIsNonZeroOnAttrName) {
		this.sourceIsNonZeroOnAttrName = sourceIsNonZeroOnAttrName;
	}

	/**
	 * Sets the node-level attribute targets must be non-zero on (null: none).
	 * 
	 * @param targetIsNonZeroOnAttrName	the attribute name
	 */
	public void setTargetIsNonZeroOnAttrName(String targetIsNonZeroOnAttrName) {
		this.targetIsNonZeroOnAttrName = targetIsNonZeroOnAttrName;
	}

	/**
	 * Sets the dyad-level attribute dyads must be non-zero on (null: none).
	 * 
	 * @param dyadIsNonZeroOnAttrName	the attribute name
	 */
	public void setDyadIsNonZeroOnAttrName(String dyadIsNonZeroOnAttrName) {
		this.dyadIsNonZeroOnAttrName = dyadIsNonZeroOnAttrName;
	}

	/**
	 * Sets whether the candidate sources are the observed events' sources.
	 * 
	 * @param conditionOnSource	true to condition on the sources
	 */
	public void setDoesConditionOnSource(boolean conditionOnSource) {
		this.conditionOnSource = conditionOnSource;
	}

	/**
	 * Sets whether the candidate targets are the observed events' targets.
	 * 
	 * @param conditionOnTarget	true to condition on the targets
	 */
	public void setDoesConditionOnTarget(boolean conditionOnTarget) {
		this.conditionOnTarget = conditionOnTarget;
	}

	/**
	 * Sets whether loops are excluded.
	 * 
	 * @param excludeLoops	true to exclude loops
	 */
	public void setExcludeLoops(boolean excludeLoops) {
		this.excludeLoops = excludeLoops;
	}
}
