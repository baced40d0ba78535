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
 * Observation generator that generates non-events for every event by 
 * perturbing the original hyperedge in numSteps random steps. Each step either adds or removes a single node, 
 * or, if swap is set, replaces one node by another. (Added nodes are sampled from the nodes of the node set to use, 
 * or if nodeIsNonZeroOnAttrName is set, from the nodes with non-zero entry on this attribute.)
 * 
 * @see DefaultUndirHyperedgeObservationGenerator
 *
 */
public class PerturbationUndirHyperedgeObservationGenerator extends UndirHyperedgeObservationGenerator {

	/**
	 * Matched against the configured observation type name in
	 * UndirHyperedgeObservationGenerator.create.
	 */
	public static final String TYPE_NAME = "PERTURB_UHE_OBS";
	
	private boolean generateObservationsOnEmptyTimeUnitEvents;
	private LinkedHashSet<EventType> eventTypes;
	
	
	private boolean applyCaseControlSampling;
	private int numberOfNonEvents;
	private boolean nonEventsArePerObservedEvent;

	private boolean applySamplingFromObservedEvents;
	private double probabilityToSampleObservedEvents;// clamped to 0-1
	
	
	private boolean conditionOnHyperedge;
	
	
	private String nodeSetName;
	private String nodeIsNonZeroOnAttrName;
	
	
	/**
	 * Number of random steps applied to each non-event; zero or less makes getObservations produce
	 * no non-events at all.
	 */
	private int numSteps;
	/**
	 * If set, each step replaces one node, so the perturbed hyperedge keeps its size; otherwise
	 * each step adds or removes one node.
	 */
	private boolean swap;
	
	public PerturbationUndirHyperedgeObservationGenerator(String name)
	{
		super(name);
	}
	
	@Override
	public boolean considersAsObservedEvent(UndirHyperevent e, EventNetwork network) 
	{
		// Empty time-unit events are never observed events, whatever the other settings are.
		if (e.isEmptyTimeUnitEvent()) return false;

		// accept only events of specified eventTypes, if eventTypes != null:
		if (!acceptsEventType(e.getType())) return false;
		
		// do not use events on the empty hyperedge as observed events:
		if (e.getHyperedge().size() == 0) return false;
		
		// do not use events out of the specified subsequence. Check only if
		// restrictToSubsequence is set
		if ( restrictToSubsequence && (
				e.getCounter(subsequenceTimeScaleType)<subsequenceStart || 
				e.getCounter(subsequenceTimeScaleType)>=subsequenceEnd) ) return false;
	
		// if nodeIsNonZeroOnAttrName is set, do not count events where one or more of the nodes in the hyperedge has zero value in this attribute.
		// note that temporal decay is not accounted for here
		if (nodeIsNonZeroOnAttrName != null) {
			Iterator<String> it = e.getHyperedge().participantsIterator();
			while(it.hasNext()) {
				// Exact comparison with 0.0 on the stored value; forced decay is only applied
				// later, in getObservations, after this check has run.
				if (network.getNodeLevelAttributeValue(nodeIsNonZeroOnAttrName, it.next()) == 0.0) return false;
			}
		} 

		// else: consider event as observed event
		return true;
	}
	
	@Override
	public LinkedList<Pair<LinkedList<UndirHyperevent>, HashSet<UndirHyperedge>>> getObservations(
			LinkedList<Event> simultaneousEvents, EventNetwork network) {
		
		
		// collect sampled hyperedges and hyperevents that represent observed cases:
		LinkedHashSet<UndirHyperedge> hyperedgesOfSampledEvents = new LinkedHashSet<UndirHyperedge>();
		LinkedList<UndirHyperevent> sampledHyperevents = new LinkedList<UndirHyperevent>();
		boolean anyEvent = false;
		
		for (UndirHyperevent e : UndirHyperevent.getHyperevents(simultaneousEvents)) {

			if (considersAsObservedEvent(e, network))
			{
				// With sampling off every accepted event is kept; otherwise each is kept
				// independently with the clamped probability, e.g. 0.25 keeps about one event in
				// four.
				if (!applySamplingFromObservedEvents || rand.nextDouble()<probabilityToSampleObservedEvents) {
					anyEvent = true;
					hyperedgesOfSampledEvents.add(e.getHyperedge());
					sampledHyperevents.add(e);
				}	
			}
		}

		// No non-events are made when nothing was sampled (unless empty time units still yield
		// observations), when conditioning on the hyperedge, or when numSteps is not positive; all
		// sampled events then share one pair with an empty non-event set.
		if ((!anyEvent && !generateObservationsOnEmptyTimeUnitEvents) || conditionOnHyperedge || numSteps<=0)
		{
			// return list with only one element containing the sampled events and no non-events.
			LinkedList<Pair<LinkedList<UndirHyperevent>, HashSet<UndirHyperedge>>> ret = new LinkedList<Pair<LinkedList<UndirHyperevent>, HashSet<UndirHyperedge>>>();
			ret.add(new Pair<LinkedList<UndirHyperevent>, HashSet<UndirHyperedge>>(sampledHyperevents, new HashSet<UndirHyperedge>()));
			return ret;
		}
		else
		{
			// Decay is forced before getObsCCS reads the non-zero nodes of
			// nodeIsNonZeroOnAttrName, so the candidate nodes match the current time.
			network.doForcedAttributeDecayUpdates();
			if (!applyCaseControlSampling) throw new IllegalArgumentException("PERTURB_UHE_OBS must not be called without case-control sampling.");
			// With no sampled events this returns an empty list.
			return getObsCCS(network, sampledHyperevents, hyperedgesOfSampledEvents);
		}
	}
	
	private LinkedList<Pair<LinkedList<UndirHyperevent>, HashSet<UndirHyperedge>>> getObsCCS(EventNetwork network, LinkedList<UndirHyperevent> sampledHyperevents, LinkedHashSet<UndirHyperedge> hyperedgesOfSampledEvents)
	{
		LinkedList<Pair<LinkedList<UndirHyperevent>, HashSet<UndirHyperedge>>> ret = new LinkedList<Pair<LinkedList<UndirHyperevent>, HashSet<UndirHyperedge>>>();
		
		// determine set of nodes that may be added by perturbations
		UndirHyperedge nodesToInclude = new UndirHyperedge(getNodesToInclude(network));
		
		for (UndirHyperevent hyev : sampledHyperevents) 
		{
			// A set, so identical perturbations collapse: with numberOfNonEvents = 5 and two equal
			// results, at most 4 non-events remain.
			LinkedHashSet<UndirHyperedge> sampledNonEvents = new LinkedHashSet<UndirHyperedge>();
			
			// add some sampled non-events ...
			for (int i=0; i<numberOfNonEvents; i++)
			{
				// Perturb a clone so the observed event's hyperedge is not changed.
				UndirHyperedge sampledHyed = hyev.getHyperedge().clone();
				// A result equal to any hyperedge sampled in this time unit, including one that
				// returns to the original, is dropped.
				perturbHyed(nodesToInclude,sampledHyed);
				
				// add only non-events that don't coincide with sampled events
				if (!hyperedgesOfSampledEvents.contains(sampledHyed)) 
					sampledNonEvents.add(sampledHyed);
			}

			// add observed event
			LinkedList<UndirHyperevent> listOfOneEvent = new LinkedList<UndirHyperevent>();
			// Each observation pairs exactly one observed event with its own non-events.
			listOfOneEvent.add(hyev);
			
			// add observation to result list
			ret.add(new Pair<LinkedList<UndirHyperevent>, HashSet<UndirHyperedge>>(listOfOneEvent, sampledNonEvents)); 
		}
		return ret;
	}

	/**
	 * Applies numSteps random steps to hyedToPerturb in place. Added nodes come from
	 * nodesToInclude minus the current participants, so an add step never picks a node already
	 * present.
	 */
	private void perturbHyed(UndirHyperedge nodesToInclude, UndirHyperedge hyedToPerturb)
	{
		// repeat for each step:
		for (int j=0; j<numSteps; j++) {
			
			if (!swap) {
				// randomly either add or remove a single node ...
				if (rand.nextBoolean()) {
					hyedToPerturb.addAll(nodesToInclude.getRandomSubHyperedgeExceptOfSize(hyedToPerturb.participants(), rand, 1).participants());
				} else {
					hyedToPerturb.removeAll(hyedToPerturb.getRandomSubHyperedgeOfSize(rand, 1).participants());
				}
			}
			else {
				
				UndirHyperedge toAdd = nodesToInclude.getRandomSubHyperedgeExceptOfSize(hyedToPerturb.participants(), rand, 1);
				UndirHyperedge toRemove = hyedToPerturb.getRandomSubHyperedgeOfSize(rand, 1);
				
				// If either draw did not yield exactly one node, the step leaves the hyperedge
				// unchanged, so swap steps never alter its size.
				if (toAdd.size() == 1 && toRemove.size() == 1) {
					// toAdd excludes current participants, so it never equals toRemove and the
					// order of add and remove does not matter.
					hyedToPerturb.addAll(toAdd.participants());
					hyedToPerturb.removeAll(toRemove.participants());
				} 
				// else: do nothing
			}
			
		} //finished perturbations of hyedToPerturb 

	}
	
	/**
	 * Returns the set of nodes that may be added to perturbed hyperedges.
	 * I.e., the non-zero nodes of nodeIsNonZeroOnAttrName if set, else the nodes of the node set to use or all nodes.
	 */
	private RandomAccessible<String> getNodesToInclude(EventNetwork network){

		RandomAccessible<String> nodesToInclude;
		
		if (nodeIsNonZeroOnAttrName != null) {
			nodesToInclude = network.getNodeLevelAttribute(nodeIsNonZeroOnAttrName).getNonZeroNodes();
		} else 
		{
			// get nodes of set 'nodeSetName2Use' or all nodes
			nodesToInclude = new RandomAccessSet<String>();
			String nodeSetName2Use = getNodeSetName2Use();
			if (nodeSetName2Use!=null) nodesToInclude = network.getNodes(nodeSetName2Use);
			else nodesToInclude = network.getNodes();
		}
		
		return nodesToInclude;
	}

	private String getNodeSetName2Use()
	{
		String nodeSetName2Use=null;
		// Precedence: explicit nodeSetName, then the source node set of the first event type in
		// insertion order; null means all nodes.
		if (nodeSetName!=null) nodeSetName2Use=nodeSetName;
		else if (eventTypes!=null && eventTypes.iterator().hasNext()) {
			EventType eventType = eventTypes.iterator().next();
			if (eventType.hasSourceNodeSet()) nodeSetName2Use = eventType.getSourceNodeSet();
		}
		return nodeSetName2Use;
	}

	public boolean getGenerateObservationsOnEmptyTimeUnitEvents() {
		return generateObservationsOnEmptyTimeUnitEvents;
	}
	public void setGenerateObservationsOnEmptyTimeUnitEvents(
			boolean generateObservationsOnEmptyTimeUnitEvents) {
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
	 * If eventTypes==null then all event types are accepted.
	 */
	public boolean acceptsEventType(EventType eventType) {
		if (eventTypes!=null && !eventTypes.contains(eventType)) return false;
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

	/**
	 * Only clears the flag; numberOfNonEvents and nonEventsArePerObservedEvent keep their last
	 * values.
	 */
	public void removeApplyCaseControlSampling() {
		this.applyCaseControlSampling = false;
	}
	
	public void setApplyCaseControlSampling(int numberOfNonEvents,
			boolean nonEventsArePerObservedEvent) {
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

	public void setApplySamplingFromObservedEvents(
			boolean applySamplingFromObservedEvents) {
		this.applySamplingFromObservedEvents = applySamplingFromObservedEvents;
		// Turning sampling off resets the probability to 1.0, matching the keep-all behaviour in
		// getObservations.
		if (!applySamplingFromObservedEvents) setProbabilityToSampleObservedEvents(1.0);	
	}

	public double getProbabilityToSampleObservedEvents() {
		return probabilityToSampleObservedEvents;
	}

	public void setProbabilityToSampleObservedEvents(double probabilityToSampleObservedEvents) {
		// Clamped into [0,1]: 1.7 becomes 1.0 and -0.2 becomes 0.0.
		this.probabilityToSampleObservedEvents = Math.max(0.0, Math.min(1.0, probabilityToSampleObservedEvents));
	}

	public int getNumSteps() {
		return numSteps;
	}

	public void setNumSteps(int numSteps) {
		this.numSteps = numSteps;
	}

	public boolean getSwap() {
		return swap;
	}

	public void setSwap(boolean swap) {
		this.swap = swap;
	}

	
	@Override
	public List<Attribute> getAttributesScheduledForForcedDecayUpdate(EventNetwork network) {
		
		LinkedList<Attribute> atts = new LinkedList<Attribute>();
		
		// if required, add nodeIsNonZeroOnAttr, if it has a decay function and a decay scale
		if (nodeIsNonZeroOnAttrName!=null)
		{
			Attribute attr = network.getNodeLevelAttribute(nodeIsNonZeroOnAttrName);
			// Only attributes that exist, have a decay other than 1.0 and have a decay scale are
			// scheduled.
			if (attr!=null && attr.getDecay()!=1.0 && attr.getDecayScale()!=null) atts.add(attr);
		}
		
		return atts;
	}

}
