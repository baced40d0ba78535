/*
 * Holds the settings that describe how observations are drawn from an event network. These cover
 * which event types count, case-control sampling of non-events, restriction to a subsequence,
 * random sampling of observed events, and attribute-based conditions on dyads, sources, targets,
 * nodes or hyperedges. The default constructor turns case-control sampling on with one non-event
 * per observed event. clone rebuilds an instance through the private all-fields constructor and
 * copies each event type. addEventType keeps the event-type set consistent with its first member,
 * and getErrorMessage checks attribute names against a Configuration, but only for the conditions
 * that ObservationGenerator reports the observation type can take.
 */
package kn.uni.eventnet.hyper.config;

import java.util.LinkedHashSet;

import kn.uni.eventnet.hyper.data.EventIterator;
import kn.uni.eventnet.hyper.data.EventNetwork;
import kn.uni.eventnet.hyper.data.EventType;
import kn.uni.eventnet.hyper.data.obs.ObservationGenerator;

public class ObservationConfiguration {

	private String observationName;
	private String observationTypeName;
	private String description;
	private boolean generateObservationsOnEmptyTimeUnitEvents;
	/**
	 * Kept null rather than empty by removeEventType, removeAllEventTypes and clone; insertion
	 * order decides which type addEventType and getAnyEventType treat as the first one.
	 */
	private LinkedHashSet<EventType> eventTypes;
	/**
	 * Overwritten by addEventType on every accepted type, so a value set earlier through
	 * setExcludeLoops does not survive a later addEventType call.
	 */
	private boolean excludeLoops;
	private boolean applyCaseControlSampling;
	/**
	 * Together with nonEventsArePerObservedEvent, gives the count of non-events for case-control
	 * sampling; both are set to 1 and true by the public constructor, not by their field
	 * declarations.
	 */
	private int numberOfNonEvents;
	private boolean nonEventsArePerObservedEvent;
	private boolean restrictToSubsequence;
	/**
	 * The defaults are the extreme long values, so a bound left unset spans the widest range a
	 * long can hold.
	 */
	private long subsequenceStart = Long.MIN_VALUE;
	private long subsequenceEnd = Long.MAX_VALUE;
	private EventIterator.TIME_SCALE_TYPE subsequenceTimeScaleType;
	private boolean doesPrintSparseStatistics;
	private boolean applySamplingFromObservedEvents;
	/**
	 * Left at 0.0 by the public constructor. It is clamped to [0, 1] only when set through
	 * setProbabilityToSampleObservedEvents, and is reset to 1.0 when sampling from observed events
	 * is switched off.
	 */
	private double probabilityToSampleObservedEvents;
	/**
	 * for dyadic data
	 */
	private String sourceNodeSetName;
	private String targetNodeSetName;
	/**
	 * A null attribute name in this group means no condition; a non-null one is checked by
	 * getErrorMessage against the node-level or dyad-level attribute names of a Configuration.
	 */
	private String sourceIsNonZeroOnAttrName;
	private String targetIsNonZeroOnAttrName;
	private String dyadIsNonZeroOnAttrName;
	private boolean conditionOnSource;
	private boolean conditionOnTarget;
	/**
	 * for hyperedgic data
	 */
	private String nodeSetName;
	/**
	 * Used for hyperedgic data together with nodeSetName; it is copied by reference in clone, as
	 * enum constants are shared.
	 */
	private EventNetwork.ENDPOINT endpoint;
	private String nodeIsNonZeroOnAttrName;
	private boolean conditionOnNode;
	private String hyperedgeIsNonZeroOnAttrName;
	
	private int numSteps;
	private boolean swap;

	/**
	 * Every field not set here keeps its Java default (null, false, 0 or 0.0), except the two
	 * subsequence bounds, which have their own initialisers.
	 */
	public ObservationConfiguration() {
		this.applyCaseControlSampling = true;
		this.numberOfNonEvents = 1;
		this.nonEventsArePerObservedEvent = true;
	}

	/**
	 * Takes every field in declaration order and stores the eventTypes reference as given; within
	 * this class only clone calls it, so argument order must match the clone call exactly or
	 * values land in the wrong fields.
	 */
	private ObservationConfiguration(String observationName,
			String observationTypeName, String description,
			boolean generateObservationsOnEmptyTimeUnitEvents,
			LinkedHashSet<EventType> eventTypes,
			boolean excludeLoops, boolean applyCaseControlSampling,
			int numberOfNonEvents, boolean nonEventsArePerObservedEvent,
			boolean restrictToSubsequence, long subsequenceStart,
			long subsequenceEnd, EventIterator.TIME_SCALE_TYPE subsequenceTimeScaleType,
			boolean doesPrintSparseStatistics, boolean applySamplingFromObservedEvents,
			double probabilityToSampleObservedEvents,
			String sourceNodeSetName, String targetNodeSetName,
			String sourceIsNonZeroOnAttrName,
			String targetIsNonZeroOnAttrName,
			String dyadIsNonZeroOnAttrName,
			boolean conditionOnSource,
			boolean conditionOnTarget,
			String nodeSetName,
			EventNetwork.ENDPOINT endpoint,
			String nodeIsNonZeroOnAttrName,
			boolean conditionOnNode,
			String hyperedgeIsNonZeroOnAttrName, int numSteps, boolean swap) {
		super();
		this.observationName = observationName;
		this.observationTypeName = observationTypeName;
		this.description = description;
		this.generateObservationsOnEmptyTimeUnitEvents = generateObservationsOnEmptyTimeUnitEvents;
		this.eventTypes = eventTypes;
		this.excludeLoops = excludeLoops;
		this.applyCaseControlSampling = applyCaseControlSampling;
		this.numberOfNonEvents = numberOfNonEvents;
		this.nonEventsArePerObservedEvent = nonEventsArePerObservedEvent;
		this.restrictToSubsequence = restrictToSubsequence;
		this.subsequenceStart = subsequenceStart;
		this.subsequenceEnd = subsequenceEnd;
		this.subsequenceTimeScaleType = subsequenceTimeScaleType;
		this.doesPrintSparseStatistics = doesPrintSparseStatistics;
		this.applySamplingFromObservedEvents = applySamplingFromObservedEvents;
		this.probabilityToSampleObservedEvents = probabilityToSampleObservedEvents;
		this.sourceNodeSetName = sourceNodeSetName;
		this.targetNodeSetName = targetNodeSetName;
		this.sourceIsNonZeroOnAttrName = sourceIsNonZeroOnAttrName;
		this.targetIsNonZeroOnAttrName = targetIsNonZeroOnAttrName;
		this.dyadIsNonZeroOnAttrName = dyadIsNonZeroOnAttrName;
		this.conditionOnSource = conditionOnSource;
		this.conditionOnTarget = conditionOnTarget;
		this.nodeSetName = nodeSetName;
		this.endpoint = endpoint;
		this.nodeIsNonZeroOnAttrName = nodeIsNonZeroOnAttrName;
		this.conditionOnNode = conditionOnNode;
		this.hyperedgeIsNonZeroOnAttrName = hyperedgeIsNonZeroOnAttrName;
		this.numSteps = numSteps;
		this.swap = swap;
	}

	@Override
	public ObservationConfiguration clone() {
		// A null or empty source set both yield null here, so a clone never holds an empty set.
		LinkedHashSet<EventType> types = null;
		if (this.eventTypes != null && !this.eventTypes.isEmpty()) {
			types = new LinkedHashSet<EventType>();
			for (EventType et : this.eventTypes) {
				// Each event type is copied through its own clone rather than shared, so adding to
				// or removing from the copy's set leaves the original set untouched.
				types.add(et.clone());
			}
		}
		return new ObservationConfiguration(this.observationName,
				this.observationTypeName, this.description,
				this.generateObservationsOnEmptyTimeUnitEvents, types,
				this.excludeLoops, this.applyCaseControlSampling,
				this.numberOfNonEvents, this.nonEventsArePerObservedEvent,
				this.restrictToSubsequence, this.subsequenceStart,
				this.subsequenceEnd, this.subsequenceTimeScaleType,
				this.doesPrintSparseStatistics,
				this.applySamplingFromObservedEvents,
				this.probabilityToSampleObservedEvents,
				this.sourceNodeSetName, this.targetNodeSetName,
				this.sourceIsNonZeroOnAttrName,
				this.targetIsNonZeroOnAttrName, this.dyadIsNonZeroOnAttrName,
				this.conditionOnSource, this.conditionOnTarget,
				this.nodeSetName, this.endpoint, this.nodeIsNonZeroOnAttrName,
				this.conditionOnNode, this.hyperedgeIsNonZeroOnAttrName, this.numSteps, this.swap);
	}

	/**
	 * Returns null when every checked attribute name exists. Otherwise it returns one
	 * newline-terminated line per missing attribute, in the order dyad, source, target, node. For
	 * example, with the type supporting source conditions and sourceIsNonZeroOnAttrName "deg"
	 * unknown to config, the result is: observation "obs1" references inexistent node-level
	 * attribute "deg", followed by a newline. A name set for a condition that the type does not
	 * support is not checked at all.
	 */
	public String getErrorMessage(Configuration config) {
		String message = null;
		if (ObservationGenerator.canSetConditionsOnDyads(
				this.observationTypeName)) {
			if (this.dyadIsNonZeroOnAttrName != null && config
					.hasDyadLevelAttributeName(
							this.dyadIsNonZeroOnAttrName) == false) {
				// The message starts as null and becomes an empty string only at the first
				// problem, so callers can treat a null result as no error.
				if (message == null) {
					message = "";
				}
				message += "observation \"" + this.observationName
						+ "\" references inexistent dyad-level attribute \""
						+ this.dyadIsNonZeroOnAttrName + "\"\n";
			}
		}
		if (ObservationGenerator.canSetConditionsOnSources(
				this.observationTypeName)) {
			if (this.sourceIsNonZeroOnAttrName != null && config
					.hasNodeLevelAttributeName(
							this.sourceIsNonZeroOnAttrName) == false) {
				if (message == null) {
					message = "";
				}
				message += "observation \"" + this.observationName
						+ "\" references inexistent node-level attribute \""
						+ this.sourceIsNonZeroOnAttrName + "\"\n";
			}
		}
		if (ObservationGenerator.canSetConditionsOnTargets(
				this.observationTypeName)) {
			if (this.targetIsNonZeroOnAttrName != null && config
					.hasNodeLevelAttributeName(
							this.targetIsNonZeroOnAttrName) == false) {
				if (message == null) {
					message = "";
				}
				message += "observation \"" + this.observationName
						+ "\" references inexistent node-level attribute \""
						+ this.targetIsNonZeroOnAttrName + "\"\n";
			}
		}
		if (ObservationGenerator.canSetConditionsOnNodes(
				this.observationTypeName)) {
			if (this.nodeIsNonZeroOnAttrName != null && config
					.hasNodeLevelAttributeName(
							this.nodeIsNonZeroOnAttrName) == false) {
				if (message == null) {
					message = "";
				}
				message += "observation \"" + this.observationName
						+ "\" references inexistent node-level attribute \""
						+ this.nodeIsNonZeroOnAttrName + "\"\n";
			}
		}
		return message;
	}
	
	
	/**
	 * Checks only that the observation name and the observation type name are non-null and
	 * non-empty; event types, sampling values and attribute names are not examined.
	 */
	public boolean isValid() {
		if (this.observationName == null
				|| this.observationName.length() <= 0 || 
				this.observationTypeName == null || 
				this.observationTypeName.length() <=0) {
			return false;
		}
		return true;
	}

	public String getObservationName() {
		return this.observationName;
	}

	public void setObservationName(String observationName) {
		this.observationName = observationName;
	}

	public String getObservationTypeName() {
		return this.observationTypeName;
	}

	public void setObservationTypeName(String observationTypeName) {
		this.observationTypeName = observationTypeName;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean getDoesGenerateObservationsOnEmptyTimeUnitEvents() {
		return this.generateObservationsOnEmptyTimeUnitEvents;
	}

	public void setGenerateObservationsOnEmptyTimeUnitEvents(
			boolean generateObservationsOnEmptyTimeUnitEvents) {
		this.generateObservationsOnEmptyTimeUnitEvents = generateObservationsOnEmptyTimeUnitEvents;
	}

	public LinkedHashSet<EventType> getEventTypes() {
		return this.eventTypes;
	}
	
	/**
	 * Returns the first type in insertion order, or null when there are none; with several types,
	 * which one comes back depends on the order in which they were added.
	 */
	public EventType getAnyEventType() {
		if (this.eventTypes != null && !this.eventTypes.isEmpty()) {
			return this.eventTypes.iterator().next();
		} else {
			return null;
		}
	}

	/**
	 * Accepts any type unconditionally while the set is null or empty. Otherwise it compares the
	 * new type only with the first member: the source node set is compared only if the first type
	 * has one, and likewise the target node set, and loop admission must match. A rejected type
	 * returns false without changing the set or excludeLoops. Adding a type equal to one already
	 * present leaves the set unchanged but still returns true and resets excludeLoops.
	 */
	public boolean addEventType(EventType eventType) {
		if (this.eventTypes != null && !this.eventTypes.isEmpty()) {
			// Calls on eventType below mean it must be non-null whenever the set already has a
			// member.
			EventType et = this.eventTypes.iterator().next();
			if (et.hasSourceNodeSet() &&
					!et.getSourceNodeSet().equals(eventType.getSourceNodeSet())) {
				return false;
			} else if (et.hasTargetNodeSet() && !et.getTargetNodeSet()
					.equals(eventType.getTargetNodeSet())) {
				return false;
			} else {
				if (et.admitsLoops() != eventType.admitsLoops()) {
					return false;
				}
			}
		}
		if (this.eventTypes == null) {
			this.eventTypes = new LinkedHashSet<EventType>();
		}
		this.eventTypes.add(eventType);
		// An accepted type admits loops exactly when the first member does, so this flag reflects
		// the loop admission of the set's first member, not only of the type just added.
		this.excludeLoops = !eventType.admitsLoops();
		return true;
	}

	/**
	 * Removing a type that is absent leaves the set as it is, while removing the last one sets the
	 * field back to null, matching the null-when-empty rule.
	 */
	public void removeEventType(EventType eventType) {
		if (this.eventTypes != null) {
			this.eventTypes.remove(eventType);
			if (this.eventTypes.isEmpty()) {
				this.eventTypes = null;
			}
		}
	}

	/**
	 * Any set returned earlier by getEventTypes keeps its contents, since only the reference held
	 * here is dropped.
	 */
	public void removeAllEventTypes() {
		this.eventTypes = null;
	}

	public boolean getDoesExcludeLoops() {
		return this.excludeLoops;
	}

	public void setExcludeLoops(boolean excludeLoops) {
		this.excludeLoops = excludeLoops;
	}

	public boolean getDoesApplyCaseControlSampling() {
		return this.applyCaseControlSampling;
	}

	public void setApplyCaseControlSampling(boolean applyCaseControlSampling) {
		this.applyCaseControlSampling = applyCaseControlSampling;
	}

	public int getNumberOfNonEvents() {
		return this.numberOfNonEvents;
	}

	public void setNumberOfNonEvents(int numberOfNonEvents) {
		this.numberOfNonEvents = numberOfNonEvents;
	}

	public boolean getNonEventsArePerObservedEvent() {
		return this.nonEventsArePerObservedEvent;
	}

	public void setNonEventsArePerObservedEvent(
			boolean nonEventsArePerObservedEvent) {
		this.nonEventsArePerObservedEvent = nonEventsArePerObservedEvent;
	}

	public boolean getRestrictToSubsequence() {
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
		return subsequenceTimeScaleType;
	}

	public void setSubsequenceTimeScaleType(
			EventIterator.TIME_SCALE_TYPE subsequenceTimeScaleType) {
		this.subsequenceTimeScaleType = subsequenceTimeScaleType;
	}

	public boolean getDoesPrintSparseStatistics() {
		return this.doesPrintSparseStatistics;
	}

	public void setDoesPrintSparseStatistics(boolean doesPrintSparseStatistics) {
		this.doesPrintSparseStatistics = doesPrintSparseStatistics;
	}
	
	public boolean getApplySamplingFromObservedEvents() {
		return this.applySamplingFromObservedEvents;
	}
	
	public void setApplySamplingFromObservedEvents(
			boolean applySamplingFromObservedEvents) {
		this.applySamplingFromObservedEvents =
				applySamplingFromObservedEvents;
		// Switching sampling off forces the probability to 1.0, while switching it on keeps
		// whatever probability was stored before, so set the probability after enabling sampling.
		if (!applySamplingFromObservedEvents) {
			this.setProbabilityToSampleObservedEvents(1.0);
		}
	}
	
	public double getProbabilityToSampleObservedEvents() {
		return this.probabilityToSampleObservedEvents;
	}
	
	public void setProbabilityToSampleObservedEvents(
			double probabilityToSampleObservedEvents) {
		// Clamps into [0, 1], e.g. 1.5 becomes 1.0 and -0.2 becomes 0.0; a NaN argument passes
		// through both Math.min and Math.max unchanged.
		this.probabilityToSampleObservedEvents = 
				Math.max(0, Math.min(1, probabilityToSampleObservedEvents)); 
	}

	public String getSourceNodeSetName() {
		return this.sourceNodeSetName;
	}

	public void setSourceNodeSetName(String sourceNodeSetName) {
		this.sourceNodeSetName = sourceNodeSetName;
	}

	public String getTargetNodeSetName() {
		return this.targetNodeSetName;
	}

	public void setTargetNodeSetName(String targetNodeSetName) {
		this.targetNodeSetName = targetNodeSetName;
	}

	public String getSourceIsNonZeroOnAttrName() {
		return this.sourceIsNonZeroOnAttrName;
	}

	public void setSourceIsNonZeroOnAttrName(String sourceIsNonZeroOnAttrName) {
		this.sourceIsNonZeroOnAttrName = sourceIsNonZeroOnAttrName;
	}

	public String getTargetIsNonZeroOnAttrName() {
		return this.targetIsNonZeroOnAttrName;
	}

	public void setTargetIsNonZeroOnAttrName(String targetIsNonZeroOnAttrName) {
		this.targetIsNonZeroOnAttrName = targetIsNonZeroOnAttrName;
	}

	public String getDyadIsNonZeroOnAttrName() {
		return this.dyadIsNonZeroOnAttrName;
	}

	public void setDyadIsNonZeroOnAttrName(String dyadIsNonZeroOnAttrName) {
		this.dyadIsNonZeroOnAttrName = dyadIsNonZeroOnAttrName;
	}

	public boolean getDoesConditionOnSource() {
		return this.conditionOnSource;
	}

	public void setConditionOnSource(boolean conditionOnSource) {
		this.conditionOnSource = conditionOnSource;
	}

	public boolean getDoesConditionOnTarget() {
		return this.conditionOnTarget;
	}

	public void setConditionOnTarget(boolean conditionOnTarget) {
		this.conditionOnTarget = conditionOnTarget;
	}

	public String getNodeSetName() {
		return nodeSetName;
	}

	public void setNodeSetName(String nodeSetName) {
		this.nodeSetName = nodeSetName;
	}

	public EventNetwork.ENDPOINT getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(EventNetwork.ENDPOINT endpoint) {
		this.endpoint = endpoint;
	}

	public String getNodeIsNonZeroOnAttrName() {
		return nodeIsNonZeroOnAttrName;
	}

	public void setNodeIsNonZeroOnAttrName(
			String nodeIsNonZeroOnAttrName) {
		this.nodeIsNonZeroOnAttrName = nodeIsNonZeroOnAttrName;
	}

	/**
	 * Read alongside nodeIsNonZeroOnAttrName, the node-level counterpart of the source and target
	 * flags used for dyadic data.
	 */
	public boolean getDoesConditionOnNode() {
		return conditionOnNode;
	}

	public void setConditionOnNode(boolean conditionOnNode) {
		this.conditionOnNode = conditionOnNode;
	}

	public String getHyperedgeIsNonZeroOnAttrName() {
		return hyperedgeIsNonZeroOnAttrName;
	}

	public void setHyperedgeIsNonZeroOnAttrName(String hyperedgeIsNonZeroOnAttrName) {
		this.hyperedgeIsNonZeroOnAttrName = hyperedgeIsNonZeroOnAttrName;
	}

	/**
	 * Carried unchanged through clone like every other scalar field; nothing in this class reads
	 * or constrains it.
	 */
	public int getNumSteps() {
		return this.numSteps;
	}

	public void setNumSteps(int numSteps) {
		this.numSteps = numSteps;
	}

	public boolean getSwap() {
		return this.swap;
	}

	public void setSwap(boolean swap) {
		this.swap = swap;
	}

}
