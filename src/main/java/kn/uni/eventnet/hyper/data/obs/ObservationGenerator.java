package kn.uni.eventnet.hyper.data.obs;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import kn.uni.eventnet.hyper.EventnetHyper;
import kn.uni.eventnet.hyper.config.ObservationConfiguration;
import kn.uni.eventnet.hyper.data.Event;
import kn.uni.eventnet.hyper.data.EventIterator;
import kn.uni.eventnet.hyper.data.EventNetwork;
import kn.uni.eventnet.hyper.data.EventType;
import kn.uni.eventnet.hyper.data.OrderedDyad;
import kn.uni.eventnet.hyper.data.attr.Attribute;

/**
 * Base for the generators built by create. Subclasses decide which events count as observed and
 * which ordered dyads become observations. The subsequence fields are filled by create only when
 * the configuration restricts to a subsequence.
 */
public abstract class ObservationGenerator {

	
	private String name;
	protected Random rand;
	protected boolean restrictToSubsequence;
	protected long subsequenceStart;
	protected long subsequenceEnd;
	protected EventIterator.TIME_SCALE_TYPE subsequenceTimeScaleType;
	/** if true, observations are generated even when no event is observed */
	protected boolean generateObservationsOnEmptyTimeUnitEvents;
	/** if set, only events of these types are observed (null accepts all) */
	protected LinkedHashSet<EventType> eventTypes;
	/** if true, a sample of the non-events is drawn, otherwise all candidates are non-events */
	protected boolean applyCaseControlSampling;
	/** the number of non-events to draw (if applyCaseControlSampling is true) */
	protected int numberOfNonEvents;
	/** if true, numberOfNonEvents is drawn per observed item, otherwise in total */
	protected boolean nonEventsArePerObservedEvent;
	/** if set, observed events are kept with probabilityToSampleObservedEvents */
	protected boolean applySamplingFromObservedEvents;
	/** the probability to keep an observed event */
	protected double probabilityToSampleObservedEvents;
		
	/**
	 * Creates an observation generator with the given name
	 */
	public ObservationGenerator(String name) {
		this.name = name;
		// The random source is fetched once per generator. Subclasses use this field for their
		// draws.
		this.rand = EventnetHyper.getRandom();
	}
	
	/**
	 * Returns all observation types names that are implemented as bult-in
	 * 
	 * @return	The name of observation types as array of strings
	 */
	public static String[] getAvailableTypeNames() {
		// These strings are the exact keys compared in create and in the canSet methods. A new
		// type name has to be added to each of those checks as well.
		String[] sl = new String[8];
		sl[0] = "DEFAULT_DYADIC_OBS";
		sl[1] = "NODE_LEVEL_OBS";
		sl[2] = "COND_SIZE_UHE_OBS";
		sl[3] = "PERTURB_UHE_OBS";
		sl[4] = "DEFAULT_UHE_OBS";
		sl[5] = "COND_SIZE_DHE_OBS";
		sl[6] = "PERTURB_DHE_OBS";
		sl[7] = "DEFAULT_DHE_OBS";
		return sl;
	}
		
	/**
	 * Generates an Observation object with parameters given in a observation configuration object
	 * 
	 * @param oc	the configuration file for the new observation object
	 * @return	an observation
	 */
	public static ObservationGenerator create(ObservationConfiguration oc) {
		ObservationGenerator obs = null;
		// A null or invalid configuration yields null instead of throwing, so callers must check
		// the result.
		if(oc != null && oc.isValid()) {
			// The literal comes first in the equals call, so a null type name simply fails to
			// match. The two type checks are separate ifs, but the names differ, so at most one
			// branch runs.
			if("DEFAULT_DYADIC_OBS".equals(oc.getObservationTypeName())) {
				DefaultDyadicObservationGenerator o = new DefaultDyadicObservationGenerator(oc.getObservationName());
				o.setGenerateObservationsOnEmptyTimeUnitEvents(
						oc.getDoesGenerateObservationsOnEmptyTimeUnitEvents());
				o.setEventTypes(oc.getEventTypes());
				// Sampling is either set with its non-event count or removed explicitly. This
				// keeps the generator's state matching the configuration flag in both cases.
				if(oc.getDoesApplyCaseControlSampling())
					o.setApplyCaseControlSampling(oc.getNumberOfNonEvents(), oc.getNonEventsArePerObservedEvent());
				else o.removeApplyCaseControlSampling();
				o.setApplySamplingFromObservedEvents(oc.getApplySamplingFromObservedEvents());
				o.setProbabilityToSampleObservedEvents(oc.getProbabilityToSampleObservedEvents());
				o.setSourceNodeSetName(oc.getSourceNodeSetName());
				o.setTargetNodeSetName(oc.getTargetNodeSetName());
				o.setSourceIsNonZeroOnAttrName(oc.getSourceIsNonZeroOnAttrName());
				o.setTargetIsNonZeroOnAttrName(oc.getTargetIsNonZeroOnAttrName());
				o.setDyadIsNonZeroOnAttrName(oc.getDyadIsNonZeroOnAttrName());
				o.setDoesConditionOnSource(oc.getDoesConditionOnSource());
				o.setDoesConditionOnTarget(oc.getDoesConditionOnTarget());
				o.setExcludeLoops(oc.getDoesExcludeLoops());
				obs = o;
			}

			if("NODE_LEVEL_OBS".equals(oc.getObservationTypeName())) {
				NodeLevelObservationGenerator o = new NodeLevelObservationGenerator(oc.getObservationName());
				o.setGenerateObservationsOnEmptyTimeUnitEvents(
						oc.getDoesGenerateObservationsOnEmptyTimeUnitEvents());
				o.setEventTypes(oc.getEventTypes());
				if(oc.getDoesApplyCaseControlSampling())
					o.setApplyCaseControlSampling(oc.getNumberOfNonEvents(), oc.getNonEventsArePerObservedEvent());
				else o.removeApplyCaseControlSampling();
				o.setApplySamplingFromObservedEvents(oc.getApplySamplingFromObservedEvents());
				o.setProbabilityToSampleObservedEvents(oc.getProbabilityToSampleObservedEvents());
				o.setNodeSetName(oc.getNodeSetName());
				o.setEndpoint(oc.getEndpoint());
				o.setNodeIsNonZeroOnAttrName(oc.getNodeIsNonZeroOnAttrName());
				o.setConditionOnNode(oc.getDoesConditionOnNode());
				obs = o;
			}
			// Only DEFAULT_DYADIC_OBS and NODE_LEVEL_OBS are built above. Any other type name,
			// including the six hyperedge names from getAvailableTypeNames, returns null here
			// before any subsequence setup.
			if(obs == null) return obs;
			
			// Start, end and time scale type are copied only in this branch. Otherwise a fresh
			// generator keeps start and end at 0 and the time scale type at null.
			if(oc.getRestrictToSubsequence()) {
				obs.setRestrictToSubsequence(true);
				obs.setSubsequenceStart(oc.getSubsequenceStart());
				obs.setSubsequenceEnd(oc.getSubsequenceEnd());
				obs.setSubsequenceTimeScaleType(oc.getSubsequenceTimeScaleType());
			} else obs.setRestrictToSubsequence(false);
			return obs;
		} else return obs;
	}
	
	/**
	 * Returns whether the observation type is able to set conditions on the sources of events (e.g. conditions concerning the source node
	 * of a dyadic event)
	 * 
	 * @param typeName	the name of the type of the observation
	 * @return	whether conditions on the sources of events can be set
	 */
	public static boolean canSetConditionsOnSources(String typeName) {
		// Sources and targets are accepted for the same four type names, so the two lists are kept
		// identical.
		if("DEFAULT_DYADIC_OBS".equals(typeName)) return true;
		if("PERTURB_DHE_OBS".equals(typeName)) return true;
		if("COND_SIZE_DHE_OBS".equals(typeName)) return true;
		if("DEFAULT_DHE_OBS".equals(typeName)) return true;
		return false;
	}
	
	/**
	 * Returns whether the observation type is able to set conditions on the targets of events (e.g. conditions concerning the target node
	 * of a dyadic event)
	 * 
	 * @param typeName	the name of the type of the observation
	 * @return	whether conditions on the targets of events can be set
	 */
	public static boolean canSetConditionsOnTargets(String typeName) {
		if("DEFAULT_DYADIC_OBS".equals(typeName)) return true;
		if("PERTURB_DHE_OBS".equals(typeName)) return true;
		if("COND_SIZE_DHE_OBS".equals(typeName)) return true;
		if("DEFAULT_DHE_OBS".equals(typeName)) return true;
		return false;
	}
	
	/**
	 * Returns whether the observation type is able to set conditions on the dyads of events (e.g. conditions concerning the dyadic event itself)
	 * 
	 * @param typeName	the name of the type of the observation
	 * @return	whether conditions on the dyads of events can be set
	 */
	public static boolean canSetConditionsOnDyads(String typeName) {
		// Only the dyadic type allows conditions on the dyad itself.
		if("DEFAULT_DYADIC_OBS".equals(typeName)) return true;
		return false;
	}

	/**
	 * Returns whether the observation type is able to set conditions on the nodes of events (e.g. conditions concerning the members of
	 * a undirected hyperedge)
	 * 
	 * @param typeName	the name of the type of the observation
	 * @return	whether conditions on the nodes of events can be set
	 */
	public static boolean canSetConditionsOnNodes(String typeName) {
		// Node conditions apply to the node-level type and the three undirected hyperedge types.
		if("NODE_LEVEL_OBS".equals(typeName)) return true;
		if("COND_SIZE_UHE_OBS".equals(typeName)) return true;
		if("PERTURB_UHE_OBS".equals(typeName)) return true;
		if("DEFAULT_UHE_OBS".equals(typeName)) return true;
		return false;
	}
	
	/**
	 * Returns whether the observation type is able to set an endpoint (endpoint meaning e.g. the sources or targets of a dyadic event or
	 * the author of a hyperedge)
	 * 
	 * @param typeName	the name of the type of the observation
	 * @return	whether an endpoint can be set
	 */
	public static boolean canSetEndpoint(String typeName) {
		// Only the node-level type takes an endpoint, which matches create setting it for
		// NODE_LEVEL_OBS alone.
		if("NODE_LEVEL_OBS".equals(typeName)) return true;
		return false;
	}

	/**
	 * Returns whether the observation type is able to set a directed hyperedge attribute (e.g. to match expressions concerning the
	 * members of a hyperedge)
	 * 
	 * @param typeName	the name of the type of the observation
	 * @return	whether a directed hyperedge attribute can be set
	 */
	public static boolean canSetDirectedHyperedgeAttribute(String typeName) {
		if("DEFAULT_DHE_OBS".equals(typeName)) return true;
		return false;
	}

	/**
	 * Returns whether the observation type is able to set a undirected hyperedge attribute (e.g. to match expressions concerning the
	 * members of a hyperedge)
	 * 
	 * @param typeName	the name of the type of the observation
	 * @return	whether a undirected hyperedge attribute can be set
	 */
	public static boolean canSetUndirectedHyperedgeAttribute(String typeName) {
		if("DEFAULT_UHE_OBS".equals(typeName)) return true;
		return false;
	}

	/**
	 * Evaluates all scheduled force decay updates arising from rate models given by attributed dependent on the observation.
	 * Important for dynamical decay rate models only.
	 * @param net
	 */
	public abstract List<Attribute> getAttributesScheduledForForcedDecayUpdate(EventNetwork net);
	
	
	/**
	 * Considers an event and returns if it is assumed to be of the defined observation type.
	 * The result depends on which types of events are set as observed events.
	 * Further there is the possibility to select those events based on attribute values of the involved nodes of each event (e.g. only those events
	 * where both sources where reliable sensors).
	 * 
	 * @param event	given event
	 * @param net	current state of the considered event network
	 * @return	whether the event is considered as an event of the type this observation handles (true means yes) 
	 */
	public abstract boolean considersAsObservedEvent(Event event, EventNetwork net);
	
	
	/**
	 * Returns the set of observations (ordered dyads as inherent elements) given an ordered list of events.
	 * Observation as ordered dyads may be generated for test data sets or if there are just dyadic observations.
	 * (The observations in an event network serve as the in-sample prediction data set in which hypotheses will be tested.)
	 * Parameters such as the sets of observed event types, non-events due to a case control design or conditioning of
	 * node sets will be considered.
	 * 
	 * @param events	the list of events as an ordered list (according to their timestamp)
	 * @param net	current state of the event network these observations belong to
	 * @return	the set of observations as ordered dyads
	 */
	public abstract LinkedHashSet<OrderedDyad> getObservations(LinkedList<Event> events, EventNetwork net);


	/**
	 * Returns whether the event may be observed at all: it is no empty-time-unit event, its type
	 * is accepted and, when restricted to a subsequence, its counter lies in the half-open
	 * interval [subsequenceStart, subsequenceEnd).
	 * 
	 * @param event	the event
	 * @return	whether the event passes these filters
	 */
	protected boolean isAcceptedEvent(Event event) {
		if (event.isEmptyTimeUnitEvent()) {
			return false;
		}
		if ((eventTypes != null) && (!eventTypes.contains(event.getType()))) {
			return false;
		}
		if (restrictToSubsequence) {
			long counter = event.getCounter(subsequenceTimeScaleType);
			if ((counter < subsequenceStart) || (counter >= subsequenceEnd)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns whether an observed event is left out by the sampling of observed events.
	 * 
	 * @return	true if the event is not kept
	 */
	protected boolean isDroppedBySampling() {
		return applySamplingFromObservedEvents && rand.nextDouble() >= probabilityToSampleObservedEvents;
	}

	/**
	 * Sets whether observations are generated even when no event is observed.
	 * 
	 * @param generateObservationsOnEmptyTimeUnitEvents	true to generate them anyway
	 */
	public void setGenerateObservationsOnEmptyTimeUnitEvents(boolean generateObservationsOnEmptyTimeUnitEvents) {
		this.generateObservationsOnEmptyTimeUnitEvents = generateObservationsOnEmptyTimeUnitEvents;
	}

	/**
	 * Sets the accepted event types; null accepts all.
	 * 
	 * @param eventTypes	the accepted event types
	 */
	public void setEventTypes(LinkedHashSet<EventType> eventTypes) {
		this.eventTypes = eventTypes;
	}

	/**
	 * Turns case-control sampling off.
	 */
	public void removeApplyCaseControlSampling() {
		this.applyCaseControlSampling = false;
	}

	/**
	 * Turns case-control sampling on.
	 * 
	 * @param numberOfNonEvents	the number of non-events to draw
	 * @param nonEventsArePerObservedEvent	whether that number is per observed item
	 */
	public void setApplyCaseControlSampling(int numberOfNonEvents, boolean nonEventsArePerObservedEvent) {
		this.applyCaseControlSampling = true;
		this.numberOfNonEvents = numberOfNonEvents;
		this.nonEventsArePerObservedEvent = nonEventsArePerObservedEvent;
	}

	/**
	 * Sets whether observed events are sampled; turning it off resets the probability to 1.
	 * 
	 * @param applySamplingFromObservedEvents	true to sample observed events
	 */
	public void setApplySamplingFromObservedEvents(boolean applySamplingFromObservedEvents) {
		this.applySamplingFromObservedEvents = applySamplingFromObservedEvents;
		if (!applySamplingFromObservedEvents) {
			setProbabilityToSampleObservedEvents(1);
		}
	}

	/**
	 * Sets the probability to keep an observed event, clamped to [0, 1].
	 * 
	 * @param probabilityToSampleObservedEvents	the probability
	 */
	public void setProbabilityToSampleObservedEvents(double probabilityToSampleObservedEvents) {
		this.probabilityToSampleObservedEvents = Math.max(0, Math.min(1, probabilityToSampleObservedEvents));
	}

	/**
	 * Gets the name of this observation
	 * 
	 * @return	the observation's name
	 */
	public String getName() {
		return this.name;
	}


	/**
	 * Returns whether this generator restricts to an subsequence. If this is true, the fields subsequenceStart, subsequenceEnd and 
	 * subsequenceTimeScaleType
	 * 
	 * @return	whether this observation should restrict to an subsequence of an event network
	 */
	public boolean getRestrictToSubsequence() {
		// The start, end and time scale type are only set by create when this is true.
		return this.restrictToSubsequence;
	}

	public void setRestrictToSubsequence(boolean restrictToSubsequence) {
		this.restrictToSubsequence = restrictToSubsequence;
	}

	public long getSubsequenceStart() {
		return this.subsequenceStart;
	}

	public void setSubsequenceStart(long subsequenceStart) {
		this.subsequenceStart = subsequenceStart;
	}


	public long getSubsequenceEnd() {
		return this.subsequenceEnd;
	}


	public void setSubsequenceEnd(long subsequenceEnd) {
		this.subsequenceEnd = subsequenceEnd;
	}


	public EventIterator.TIME_SCALE_TYPE getSubsequenceTimeScaleType() {
		return this.subsequenceTimeScaleType;
	}


	public void setSubsequenceTimeScaleType(EventIterator.TIME_SCALE_TYPE subsequenceTimeScaleType) {
		this.subsequenceTimeScaleType = subsequenceTimeScaleType;
	}




}
