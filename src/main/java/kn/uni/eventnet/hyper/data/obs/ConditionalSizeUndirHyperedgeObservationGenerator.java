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
import kn.uni.eventnet.hyper.util.RandomAccessible;

/**
 * similar to {@link DefaultUndirHyperedgeObservationGenerator}, but is meant
 * for {@link #getDoesConditionOnHyperedge() conditional} hyperedge size models and
 * can only make use of {@link #getNodeIsNonZeroOnAttrName()
 * nodeIsNonZeroOnAttrName} for reducing the comparison hyperedges for sampling
 * or applying various sampling approaches
 */
public class ConditionalSizeUndirHyperedgeObservationGenerator extends UndirHyperedgeObservationGenerator {
	public static final String TYPE_NAME = "COND_SIZE_UHE_OBS";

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
	 * if set, only those events are considered "observed" for which this node
	 * attribute is non-zero on all participating nodes (at the current time);
	 * comparison hyperedges are then formed from these nodes only
	 */
	private String nodeIsNonZeroOnAttrName;

	/**
	 * the constructor; sets this observation generator's name
	 * 
	 * @param name
	 */
	public ConditionalSizeUndirHyperedgeObservationGenerator(String name) {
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
			// The window is half-open: with start 10 and end 20, counters 10 through 19 are
			// observed and 20 is not.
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
				// A single participant with value exactly 0.0 rejects the whole event. Comparisons
				// are later formed from the same non-zero nodes.
				if (network.getNodeLevelAttributeValue(nodeIsNonZeroOnAttrName, participants.next()) == 0.0) {
					return false;
				}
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
				continue;
			}
			// sampling of observed events desired?
			if (applySamplingFromObservedEvents && rand.nextDouble() >= probabilityToSampleObservedEvents) {
				continue;
			}
			anyEvent = true;
			hyperedgesOfSampledEvents.add(e.getHyperedge());
			sampledHyperevents.add(e);
		}

		// The result depends on this test. With no sampled event but the flag set, the helpers
		// below loop zero times and return an empty list, not a pair. When conditioning on the
		// hyperedge, the sampled events are still returned, only with an empty comparison set.
		if ((anyEvent || (generateObservationsOnEmptyTimeUnitEvents)) && (!conditionOnHyperedge)) {
			// some events meet the criteria or observations are generated
			// anyway
			network.doForcedAttributeDecayUpdates();

			// The decay updates have just run, so the non-zero nodes read by the helpers belong to
			// the current time.
			if (!applyCaseControlSampling) {
				// generate observations for all possible non-hyperevents which are not equal to
				// an observed event
				return getObsNoCCS(network, sampledHyperevents);
			} else { // applyCaseControlSampling
				return getObsCCS(network, sampledHyperevents);
			}
		} else {
			// no value must be generated
			LinkedList<Pair<LinkedList<UndirHyperevent>, HashSet<UndirHyperedge>>> ret = new LinkedList<Pair<LinkedList<UndirHyperevent>, HashSet<UndirHyperedge>>>();
			ret.add(new Pair<LinkedList<UndirHyperevent>, HashSet<UndirHyperedge>>(sampledHyperevents, new HashSet<UndirHyperedge>()));
			return ret;
		}
	}

	/**
	 * Returns one pair per sampled event: that event alone, plus up to numberOfNonEvents random
	 * hyperedges of exactly its size. The count applies to each event separately.
	 */
	private LinkedList<Pair<LinkedList<UndirHyperevent>, HashSet<UndirHyperedge>>> getObsCCS(EventNetwork network,
			LinkedList<UndirHyperevent> sampledHyperevents) {
		LinkedList<Pair<LinkedList<UndirHyperevent>, HashSet<UndirHyperedge>>> ret = new LinkedList<Pair<LinkedList<UndirHyperevent>, HashSet<UndirHyperedge>>>();

		// nodes to include
		UndirHyperedge allNodes = new UndirHyperedge(getNodesToInclude(network));

		// hyperedges of observed events are excluded from the comparisons
		HashSet<UndirHyperedge> excludeSet = new HashSet<UndirHyperedge>();
		// Every sampled hyperedge is excluded from every event's comparisons, not only from its
		// own. Two simultaneous events therefore never serve as each other's comparisons.
		for (UndirHyperevent e : sampledHyperevents) {
			excludeSet.add(e.getHyperedge());
		}

		for (UndirHyperevent hyev : sampledHyperevents) {

			// sample comparison hyperedges of the same size as the current hyperevent
			int hyperedgeSize = hyev.getHyperedge().size();
			// Because this is a set, a hyperedge returned twice is kept once, so it can hold fewer
			// than numberOfNonEvents entries.
			LinkedHashSet<UndirHyperedge> tmp = new LinkedHashSet<UndirHyperedge>();
			for (UndirHyperedge nullHyed : allNodes.getRandomSubsetExceptOfSubHyperedgesOfSize(excludeSet, rand, numberOfNonEvents, hyperedgeSize)) {
				tmp.add(nullHyed);
			}
			// create a new list for this current event only
			LinkedList<UndirHyperevent> listOfOneEvent = new LinkedList<UndirHyperevent>();
			listOfOneEvent.add(hyev);
			ret.add(new Pair<LinkedList<UndirHyperevent>, HashSet<UndirHyperedge>>(listOfOneEvent, tmp));
		}

		return ret;
	}

	/**
	 * The attribute filter takes precedence: when nodeIsNonZeroOnAttrName is set, nodeSetName and
	 * the event type node sets are ignored.
	 */
	private RandomAccessible<String> getNodesToInclude(EventNetwork network) {
		// nodes to include (non-zero on attribute, given node set, or all)
		if (nodeIsNonZeroOnAttrName != null) {
			return network.getNodeLevelAttribute(nodeIsNonZeroOnAttrName).getNonZeroNodes();
		} else {
			RandomAccessSet<String> nodesToInclude = new RandomAccessSet<String>();

			String nodeSetName2Use = getNodeSetName2Use();

			if (nodeSetName2Use != null) {
				nodesToInclude = network.getNodes(nodeSetName2Use);
			} else {
				nodesToInclude = network.getNodes();
			}
			return nodesToInclude;
		}
	}

	/**
	 * Precedence is the explicit nodeSetName, then the source node set of the first accepted event
	 * type in insertion order. Otherwise the result is null, which selects all nodes, and an event
	 * type without a source node set also yields null.
	 */
	private String getNodeSetName2Use() {
		String nodeSetName2Use = null;
		// if node set name is set directly for this generator, use this
		if (nodeSetName != null) {
			nodeSetName2Use = nodeSetName;
		} else {
			// otherwise check if there is some indication
			// from the accepted event type sets
			if ((eventTypes != null) && (eventTypes.iterator().hasNext())) {
				// assumes that if the event type is defined, the first element
				// in the event type set is representative for the whole set
				EventType eventType = eventTypes.iterator().next();
				if (eventType.hasSourceNodeSet()) {
					nodeSetName2Use = eventType.getSourceNodeSet();
				}
			}
		}
		return nodeSetName2Use;
	}

	/**
	 * Returns one pair per sampled event with every hyperedge of that event's size over the
	 * included nodes, minus the observed ones. The number grows as n choose k, so 20 nodes and
	 * size 3 give 1140 candidates for each event.
	 */
	private LinkedList<Pair<LinkedList<UndirHyperevent>, HashSet<UndirHyperedge>>> getObsNoCCS(EventNetwork network,
			LinkedList<UndirHyperevent> sampledHyperevents) {
		LinkedList<Pair<LinkedList<UndirHyperevent>, HashSet<UndirHyperedge>>> ret = new LinkedList<Pair<LinkedList<UndirHyperevent>, HashSet<UndirHyperedge>>>();

		// nodes to include
		UndirHyperedge allNodes = new UndirHyperedge(getNodesToInclude(network));

		// hyperedges of observed events are excluded from the comparisons
		HashSet<UndirHyperedge> excludeSet = new HashSet<UndirHyperedge>();
		for (UndirHyperevent e : sampledHyperevents) {
			excludeSet.add(e.getHyperedge());
		}

		for (UndirHyperevent hyev : sampledHyperevents) {

			// iterator for hyperedges (sub sets of nodes) of current hyperevent size
			int hyperedgeSize = hyev.getHyperedge().size();
			Iterator<UndirHyperedge> it = allNodes.getSubHyperedgesOfSize(hyperedgeSize);

			// all hyperedges of this size that are not observed are comparisons
			LinkedHashSet<UndirHyperedge> tmp = new LinkedHashSet<UndirHyperedge>();
			while (it.hasNext()) {
				UndirHyperedge nullHyed = it.next();
				if (!excludeSet.contains(nullHyed)) {
					tmp.add(nullHyed);
				}
			}

			// create a new list for this current event only
			LinkedList<UndirHyperevent> listOfOneEvent = new LinkedList<UndirHyperevent>();
			listOfOneEvent.add(hyev);
			ret.add(new Pair<LinkedList<UndirHyperevent>, HashSet<UndirHyperedge>>(listOfOneEvent, tmp));
		}

		return ret;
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
		this.nodeIsNonZeroOnAttrName = nodeIsNonZeroOnAttrName;
	}

	public boolean getDoesConditionOnHyperedge() {
		return conditionOnHyperedge;
	}

	public void setConditionOnHyperedge(boolean conditionOnHyperedge) {
		this.conditionOnHyperedge = conditionOnHyperedge;

	}

	public boolean getApplyCaseControlSampling() {
		return applyCaseControlSampling;
	}

	public void removeApplyCaseControlSampling() {
		this.applyCaseControlSampling = false;
	}

	/**
	 * This enables sampling and stores the count. removeApplyCaseControlSampling only clears the
	 * flag, so the count stays readable afterwards.
	 */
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
	 * Disabling resets the probability to 1. Enabling leaves it as it is, and the field starts at
	 * 0, so enabling without setting a probability drops every event.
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

	public void setProbabilityToSampleObservedEvents(double probabilityToSampleObservedEvents) {
		// The value is clamped into [0, 1]: 1.5 becomes 1 and -0.2 becomes 0.
		this.probabilityToSampleObservedEvents = Math.max(0, Math.min(1, probabilityToSampleObservedEvents));
	}

	/**
	 * The node filter attribute is listed only when its decay is not 1 and a decay scale is set.
	 * Other attributes are never scheduled for a forced update.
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
		return atts;
	}
}
