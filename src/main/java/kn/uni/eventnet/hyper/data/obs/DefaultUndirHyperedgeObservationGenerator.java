package kn.uni.eventnet.hyper.data.obs;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

import kn.uni.eventnet.hyper.data.Event;
import kn.uni.eventnet.hyper.data.EventNetwork;
import kn.uni.eventnet.hyper.data.EventType;
import kn.uni.eventnet.hyper.data.UndirHyperedge;
import kn.uni.eventnet.hyper.data.UndirHyperevent;
import kn.uni.eventnet.hyper.data.attr.Attribute;
import kn.uni.eventnet.hyper.util.Pair;
import kn.uni.eventnet.hyper.util.RandomAccessSet;
import kn.uni.eventnet.hyper.util.SubsetIterator;

/**
 * the default events observation generation class for event data, which
 * provides various sampling approaches (many of them independent from each
 * other)
 */
public class DefaultUndirHyperedgeObservationGenerator extends UndirHyperedgeObservationGenerator {
	public static final String TYPE_NAME = "DEFAULT_UHE_OBS";

	/**
	 * if true, indicates that an observation should always be
	 * generated, even when the current event is in an empty time unit
	 */
	private boolean generateObservationsOnEmptyTimeUnitEvents;

	/**
	 * if set, restricts the comparison hyperedges to hyperedges formed from
	 * the contained nodes
	 */
	private String nodeSetName;

	/**
	 * if set, only accepts event types which are part of this set
	 */
	private LinkedHashSet<EventType> eventTypes;

	/**
	 * if true, a sample of the comparison hyperedges is drawn, otherwise all
	 * hyperedges not attained are treated as comparisons
	 */
	private boolean applyCaseControlSampling;

	/**
	 * the number of comparison hyperedges to sample from all possible
	 * hyperedges (if {@link #applyCaseControlSampling} is true)
	 */
	private int numberOfNonEvents;

	/**
	 * the ratio in which comparisons are sampled FOR ALL EVENTS SUMMED at each
	 * time unit, or PER CURRENT EVENT
	 */
	private boolean nonEventsArePerObservedEvent;

	/**
	 * if set, sampling of observed events is applied
	 */
	private boolean applySamplingFromObservedEvents;

	/**
	 * the probability to sample an observed event
	 * ({@link #applySamplingFromObservedEvents} needs to be set to true)
	 */
	private double probabilityToSampleObservedEvents;

	/**
	 * if set, no comparison hyperedges are generated here
	 */
	private boolean conditionOnHyperedge;

	/**
	 * if set, only those events are considered "observed" for which the
	 * hyperedge has non-zero value on given hyperedge attribute (at the
	 * current time)
	 */
	private String hyperedgeIsNonZeroOnAttrName;

	/**
	 * if set, only those events are considered "observed" for which this node
	 * attribute is non-zero on all participating nodes (at the current time)
	 */
	private String nodeIsNonZeroOnAttrName;

	/**
	 * the constructor; sets this observation generator's name
	 * 
	 * @param name
	 */
	public DefaultUndirHyperedgeObservationGenerator(String name) {
		super(name);
	}

	@Override
	public boolean considersAsObservedEvent(UndirHyperevent e, EventNetwork network) {
		// empty time unit events are not observed
		if (e.isEmptyTimeUnitEvent()) {
			return false;
		}
		// are events of this type desired?
		if (!acceptsEventType(e.getType())) {
			return false;
		}
		// events with empty hyperedges are not observed
		if (e.getHyperedge().size() == 0) {
			return false;
		}

		// restricts the subsequence of events (as a process) to observe (e.g.
		// as defined by temporal boundaries)
		if (restrictToSubsequence) {
			// The window is half-open: with start 10 and end 20, counters 10 through 19 pass.
			if (e.getCounter(subsequenceTimeScaleType) < subsequenceStart) {
				return false;
			} else if (e.getCounter(subsequenceTimeScaleType) >= subsequenceEnd) {
				return false;
			}
		}

		if (nodeIsNonZeroOnAttrName != null) {
			// check if event is considered only if all participating nodes have
			// attribute != 0
			Iterator<String> participants = e.getHyperedge().participantsIterator();
			while (participants.hasNext()) {
				if (network.getNodeLevelAttributeValue(nodeIsNonZeroOnAttrName, participants.next()) == 0.0) {
					return false;
				}
			}
		}

		// This is checked after the node filter. A hyperedge whose value is exactly 0.0 is not
		// observed, and comparisons then come only from non-zero hyperedges.
		if (hyperedgeIsNonZeroOnAttrName != null) {
			// check if event is considered only if the hyperedge has
			// attribute != 0
			if (network.getUndirHyperedgeAttributeValue(hyperedgeIsNonZeroOnAttrName, e.getHyperedge()) == 0.0) {
				return false;
			}
		}

		return true;
	}

	@Override
	public LinkedList<Pair<LinkedList<UndirHyperevent>, HashSet<UndirHyperedge>>> getObservations(LinkedList<Event> simultaneousEvents,
			EventNetwork network) {
		LinkedHashSet<UndirHyperedge> hyperedgesOfSampledEvents = new LinkedHashSet<UndirHyperedge>();
		LinkedList<UndirHyperevent> sampledHyperevents = new LinkedList<UndirHyperevent>();

		boolean anyEvent = false;
		for (UndirHyperevent e : UndirHyperevent.getHyperevents(simultaneousEvents)) {
			if (!considersAsObservedEvent(e, network)) {
				// just do not store this event
				continue;
			}
			// sampling of observed events desired?
			if (applySamplingFromObservedEvents && rand.nextDouble() >= probabilityToSampleObservedEvents) {
				continue;
			}
			// hyperedgesOfSampledEvents is a set, so two events on the same hyperedge count once
			// for sampling and exclusion. Both still stay in sampledHyperevents.
			anyEvent = true;
			hyperedgesOfSampledEvents.add(e.getHyperedge());
			sampledHyperevents.add(e);
		}

		// Unlike the conditional generator, this always returns a single pair in which all sampled
		// events share one comparison set. With the flag set and no sampled event, the pair holds
		// an empty event list.
		if ((anyEvent || (generateObservationsOnEmptyTimeUnitEvents)) && (!conditionOnHyperedge)) {
			// some events meet the criteria or observations are generated
			// anyway

			network.doForcedAttributeDecayUpdates();

			// Duplicate candidates collapse here, so the final comparison set can be smaller than
			// the requested count.
			LinkedHashSet<UndirHyperedge> possibleNonEventHyperedges = new LinkedHashSet<UndirHyperedge>();
			if (!applyCaseControlSampling) {
				// generate observations for all possible non-hyperevents which are not equal to
				// an observed event

				if (hyperedgeIsNonZeroOnAttrName != null) {
					// select all non-zero hyperedges as possible non-events
					for (UndirHyperedge hyed : network.getUndirHyperedgeAttribute(hyperedgeIsNonZeroOnAttrName).getNonZeroHyperedges()) {
						possibleNonEventHyperedges.add(hyed);
					}
				} else if (nodeIsNonZeroOnAttrName != null) {
					// for all sub sets of the set of nodes with attribute
					// non-zero
					SubsetIterator<String> subsetIt = new SubsetIterator<String>(network.getNodeLevelAttribute(nodeIsNonZeroOnAttrName).getNonZeroNodes());
					// This produces one candidate per subset of the non-zero nodes, so 20 nodes
					// already give 1,048,576 before filtering.
					while (subsetIt.hasNext()) {
						possibleNonEventHyperedges.add(new UndirHyperedge(new RandomAccessSet<String>(subsetIt.next())));
					}
				} else {

					// for all sub sets of the set of nodes given here

					// use all nodes if no limitation is given
					String nodeSetName2Use = getNodeSetName2Use();
					RandomAccessSet<String> nodesToInclude;
					if (nodeSetName2Use != null) {
						nodesToInclude = network.getNodes(nodeSetName2Use);
					} else {
						nodesToInclude = network.getNodes();
					}

					SubsetIterator<String> subsetIt = new SubsetIterator<String>(nodesToInclude);
					// This is the same exhaustive enumeration over the chosen node set, so the
					// cost doubles with each node added.
					while (subsetIt.hasNext()) {
						possibleNonEventHyperedges.add(new UndirHyperedge(new RandomAccessSet<String>(subsetIt.next())));
					}

				}
			} else { // applyCaseControlSampling
				// determine number of hyperedges

				int localNumNonEventHyperedges = numberOfNonEvents;
				if (nonEventsArePerObservedEvent) {
					// The count is multiplied by the number of distinct observed hyperedges, not
					// by the number of events. For example, numberOfNonEvents 5 with three events
					// on two distinct hyperedges requests 10 comparisons, and with none sampled it
					// requests 0.
					localNumNonEventHyperedges = numberOfNonEvents * hyperedgesOfSampledEvents.size();
				}

				// The hyperedge filter is tested first. The setters reject having both filters
				// set, so the order only matters in principle.
				if (hyperedgeIsNonZeroOnAttrName != null) {
					// IF hyperedgeIsNonZeroOnAttrName is set, sample only from
					// (all edges) where this attribute is non-zero
					for (UndirHyperedge hyed : network.getUndirHyperedgeAttribute(hyperedgeIsNonZeroOnAttrName)
							.getSampleOfNonZeroHyperedges(hyperedgesOfSampledEvents, localNumNonEventHyperedges, rand)) {
						possibleNonEventHyperedges.add(hyed);
					}

				} else if (nodeIsNonZeroOnAttrName != null) {
					// uniformly sampling from sub sets of the set of nodes with
					// attribute non-zero, excluding the observed hyperedges
					UndirHyperedge allNodes = new UndirHyperedge(network.getNodeLevelAttribute(nodeIsNonZeroOnAttrName).getNonZeroNodes());

					for (UndirHyperedge hyed : allNodes.getRandomSubsetExceptOfSubHyperedges(hyperedgesOfSampledEvents, rand,
							localNumNonEventHyperedges)) {
						possibleNonEventHyperedges.add(hyed);
					}

				} else {

					// uniformly sampling from sub sets of the set of nodes given here
					String nodeSetName2Use = getNodeSetName2Use();
					RandomAccessSet<String> nodesToInclude;
					if (nodeSetName2Use != null) {
						nodesToInclude = network.getNodes(nodeSetName2Use);
					} else {
						nodesToInclude = network.getNodes();
					}

					// excluding the observed hyperedges
					UndirHyperedge allNodes = new UndirHyperedge(nodesToInclude);

					for (UndirHyperedge hyed : allNodes.getRandomSubsetExceptOfSubHyperedges(hyperedgesOfSampledEvents, rand,
							localNumNonEventHyperedges)) {
						possibleNonEventHyperedges.add(hyed);
					}

				}

			}

			// making sure that no event in list is in list of non events
			HashSet<UndirHyperedge> hyperedgesOfSampledControls = new HashSet<UndirHyperedge>();
			// hyperedgeOfSampledControls = sampled nonEventHyperedges - 
			// hyperedgesOfSampledEvents
			for (UndirHyperedge hyed : possibleNonEventHyperedges) {
				// This filter matters mainly for the exhaustive branches, whose candidates include
				// the observed hyperedges themselves. After it, no comparison equals an observed
				// hyperedge.
				if (!hyperedgesOfSampledEvents.contains(hyed)) {
					hyperedgesOfSampledControls.add(hyed);
				}
			}

			LinkedList<Pair<LinkedList<UndirHyperevent>, HashSet<UndirHyperedge>>> ret = new LinkedList<Pair<LinkedList<UndirHyperevent>, HashSet<UndirHyperedge>>>();
			ret.add(new Pair<LinkedList<UndirHyperevent>, HashSet<UndirHyperedge>>(sampledHyperevents, hyperedgesOfSampledControls));
			return ret;
		} else {
			// no value must be generated
			LinkedList<Pair<LinkedList<UndirHyperevent>, HashSet<UndirHyperedge>>> ret = new LinkedList<Pair<LinkedList<UndirHyperevent>, HashSet<UndirHyperedge>>>();
			ret.add(new Pair<LinkedList<UndirHyperevent>, HashSet<UndirHyperedge>>(sampledHyperevents, new HashSet<UndirHyperedge>()));
			return ret;
		}
	}

	/**
	 * Precedence is the explicit nodeSetName, else the source node set of the first event type in
	 * insertion order. No hasSourceNodeSet check is made here, and a null result selects all
	 * nodes.
	 */
	private String getNodeSetName2Use() {
		String nodeSetName2Use = null;
		// if node set name is set directly for this generator, use this
		if (nodeSetName != null) {
			nodeSetName2Use = nodeSetName;
		} else if ((eventTypes != null) && (eventTypes.iterator().hasNext())) {
			// otherwise check if there is some indication
			// from the accepted event type sets
			// assumes that if the event type is defined, the first element
			// in the event type set is representative for the whole set
			EventType eventType = eventTypes.iterator().next();
			nodeSetName2Use = eventType.getSourceNodeSet();
		}
		return nodeSetName2Use;
	}

	public boolean getGenerateObservationsOnEmptyTimeUnitEvents() {
		return generateObservationsOnEmptyTimeUnitEvents;
	}

	public void setGenerateObservationsOnEmptyTimeUnitEvents(boolean generateObservationsOnEmptyTimeUnitEvents) {
		this.generateObservationsOnEmptyTimeUnitEvents = generateObservationsOnEmptyTimeUnitEvents;
	}

	public String getNodeSetName() {
		return nodeSetName;
	}

	public void setNodeSetName(String nodeSetName) {
		this.nodeSetName = nodeSetName;
	}

	public LinkedHashSet<EventType> getEventTypes() {
		return eventTypes;
	}

	/**
	 * A null set accepts every type, and an empty set accepts none.
	 */
	public boolean acceptsEventType(EventType eventType) {
		if (eventTypes != null) {
			if (!eventTypes.contains(eventType)) {
				return false;
			}
		}

		return true;
	}

	public void setEventTypes(LinkedHashSet<EventType> eventTypes) {
		this.eventTypes = eventTypes;
	}

	public String getNodeIsNonZeroOnAttrName() {
		return nodeIsNonZeroOnAttrName;
	}

	public void setNodeIsNonZeroOnAttrName(String nodeIsNonZeroOnAttrName) {
		// The two non-zero filters are mutually exclusive. To switch from one to the other, first
		// set the current one to null, otherwise this throws.
		if ((nodeIsNonZeroOnAttrName != null) && (hyperedgeIsNonZeroOnAttrName != null)) {
			throw new IllegalArgumentException("nodes (participants) and hyperedges must not both be constrained");
		}
		this.nodeIsNonZeroOnAttrName = nodeIsNonZeroOnAttrName;
	}

	public boolean getDoesConditionOnHyperedge() {
		return conditionOnHyperedge;
	}

	public void setConditionOnHyperedge(boolean conditionOnHyperedge) {
		this.conditionOnHyperedge = conditionOnHyperedge;
	}

	public String getHyperedgeIsNonZeroOnAttrName() {
		return hyperedgeIsNonZeroOnAttrName;
	}

	public void setHyperedgeIsNonZeroOnAttrName(String hyperedgeIsNonZeroOnAttrName) {
		// This throws for the same reason when the node filter is still set.
		if ((nodeIsNonZeroOnAttrName != null) && (hyperedgeIsNonZeroOnAttrName != null)) {
			throw new IllegalArgumentException("nodes (participants) and hyperedges must not both be constrained");
		}
		this.hyperedgeIsNonZeroOnAttrName = hyperedgeIsNonZeroOnAttrName;
	}

	public boolean getApplyCaseControlSampling() {
		return applyCaseControlSampling;
	}

	public void removeApplyCaseControlSampling() {
		this.applyCaseControlSampling = false;
	}

	public void setApplyCaseControlSampling(int numberOfNonEvents, boolean nonEventsArePerObservedEvent) {
		this.applyCaseControlSampling = true;
		this.numberOfNonEvents = numberOfNonEvents;
		this.nonEventsArePerObservedEvent = nonEventsArePerObservedEvent;
	}

	public int getNumberOfNonEvents() {
		return numberOfNonEvents;
	}

	public boolean getNonEventsArePerObservedEvent() {
		return nonEventsArePerObservedEvent;
	}

	public boolean getApplySamplingFromObservedEvents() {
		return applySamplingFromObservedEvents;
	}

	/**
	 * Disabling resets the probability to 1. Since the field starts at 0, enabling without a
	 * probability drops every event.
	 */
	public void setApplySamplingFromObservedEvents(boolean applySamplingFromObservedEvents) {
		this.applySamplingFromObservedEvents = applySamplingFromObservedEvents;
		if (!applySamplingFromObservedEvents) {
			setProbabilityToSampleObservedEvents(1);
		}
	}

	public double getProbabilityToSampleObservedEvents() {
		return probabilityToSampleObservedEvents;
	}

	/**
	 * Values outside [0, 1] are clamped, so 1.5 becomes 1.
	 */
	public void setProbabilityToSampleObservedEvents(double probabilityToSampleObservedEvents) {
		this.probabilityToSampleObservedEvents = Math.max(0, Math.min(1, probabilityToSampleObservedEvents));
	}

	/**
	 * Each filter attribute is listed only if it decays, meaning its decay is not 1 and a decay
	 * scale is set.
	 */
	@Override
	public List<Attribute> getAttributesScheduledForForcedDecayUpdate(EventNetwork network) {
		LinkedList<Attribute> atts = new LinkedList<Attribute>();
		if (nodeIsNonZeroOnAttrName != null) {
			Attribute attr = network.getNodeLevelAttribute(nodeIsNonZeroOnAttrName);
			if ((attr != null) && (attr.getDecay() != 1) && (attr.getDecayScale() != null)) {
				atts.add(attr);
			}
		}
		if (hyperedgeIsNonZeroOnAttrName != null) {
			Attribute attr = network.getUndirHyperedgeAttribute(hyperedgeIsNonZeroOnAttrName);
			if ((attr != null) && (attr.getDecay() != 1) && (attr.getDecayScale() != null)) {
				atts.add(attr);
			}
		}
		return atts;
	}
}
