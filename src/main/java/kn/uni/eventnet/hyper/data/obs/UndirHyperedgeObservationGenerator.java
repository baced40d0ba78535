/*
 * Defines the shared base for observation generators and a static factory that builds one from an
 * ObservationConfiguration. create picks the subclass by type name, copies the settings that
 * subclass takes, then sets the subsequence window and the sparse-statistics flag on the base.
 * Subclasses supply the event filter, the pairing of observed events with sampled non-events, and
 * the attributes that need forced decay updates. They also share the random source and the
 * subsequence fields held here.
 */
package kn.uni.eventnet.hyper.data.obs;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import kn.uni.eventnet.hyper.EventnetHyper;
import kn.uni.eventnet.hyper.config.ObservationConfiguration;
import kn.uni.eventnet.hyper.data.Event;
import kn.uni.eventnet.hyper.data.EventIterator;
import kn.uni.eventnet.hyper.data.EventNetwork;
import kn.uni.eventnet.hyper.data.UndirHyperedge;
import kn.uni.eventnet.hyper.data.UndirHyperevent;
import kn.uni.eventnet.hyper.data.attr.Attribute;
import kn.uni.eventnet.hyper.util.Pair;

/**
 * This is an abstract class modeling an Observation generator. 
 * An instantiation of this class generates observations, i.e., observed events 
 * paired with sampled non-events.
 */

public abstract class UndirHyperedgeObservationGenerator {

	private String name;
	/**
	 * Taken from EventnetHyper.getRandom() once per instance; subclasses draw all their sampling
	 * from it.
	 */
	protected Random rand;
	
	/**
	 * When set, the perturbation generator keeps only events whose counter on
	 * subsequenceTimeScaleType lies in the half-open range [subsequenceStart, subsequenceEnd). For
	 * example, start 10 and end 20 keep counters 10 to 19.
	 */
	protected boolean restrictToSubsequence;
	protected long subsequenceStart;
	protected long subsequenceEnd;
	protected EventIterator.TIME_SCALE_TYPE subsequenceTimeScaleType;

	protected boolean doesPrintSparseStats;

	public UndirHyperedgeObservationGenerator(String name)
	{
		this.name=name;
		rand=EventnetHyper.getRandom();
	}
	
	public static UndirHyperedgeObservationGenerator create(ObservationConfiguration oc)
	{
		UndirHyperedgeObservationGenerator obs = null;
		
		// A null or invalid configuration falls to the else branch and returns null before any
		// subsequence setting is read.
		if (oc!=null && oc.isValid()) 
		{
			// The three type checks are separate ifs, not else-ifs, but the names differ, so at
			// most one matches. An unknown name leaves obs null.
			if (PerturbationUndirHyperedgeObservationGenerator.TYPE_NAME.equals(oc.getObservationTypeName())) {
			
				PerturbationUndirHyperedgeObservationGenerator o = new PerturbationUndirHyperedgeObservationGenerator(oc.getObservationName());
				
				o.setGenerateObservationsOnEmptyTimeUnitEvents(oc.getDoesGenerateObservationsOnEmptyTimeUnitEvents());
						
				o.setEventTypes(oc.getEventTypes());

				// The perturbation generator throws IllegalArgumentException from getObservations
				// whenever it would build non-events without case-control sampling. Turning
				// sampling off here only fails once such a call is made.
				if (oc.getDoesApplyCaseControlSampling()) 
					o.setApplyCaseControlSampling(oc.getNumberOfNonEvents(),oc.getNonEventsArePerObservedEvent());
				else o.removeApplyCaseControlSampling();
				
				// Turning sampling off resets the probability to 1.0, but the next line stores the
				// configured value again, clamped to 0..1. With sampling off, the perturbation
				// generator never reads that probability.
				o.setApplySamplingFromObservedEvents(oc.getApplySamplingFromObservedEvents());
				o.setProbabilityToSampleObservedEvents(oc.getProbabilityToSampleObservedEvents());
				
				o.setNodeSetName(oc.getNodeSetName());
				
				o.setNodeIsNonZeroOnAttrName(oc.getNodeIsNonZeroOnAttrName());
				
				// The hyperedge condition is read from the configuration's node condition flag.
				// When true, the perturbation generator returns the sampled events with an empty
				// non-event set.
				o.setConditionOnHyperedge(oc.getDoesConditionOnNode());

				// A step count of zero or below also makes the perturbation generator return no
				// non-events.
				o.setNumSteps(oc.getNumSteps());
				o.setSwap(oc.getSwap());

				obs=o;
				
			}
			
			if ("COND_SIZE_UHE_OBS".equals(oc.getObservationTypeName())) {
				
				ConditionalSizeUndirHyperedgeObservationGenerator o = new ConditionalSizeUndirHyperedgeObservationGenerator(oc.getObservationName());
				
				o.setGenerateObservationsOnEmptyTimeUnitEvents(oc.getDoesGenerateObservationsOnEmptyTimeUnitEvents());
						
				o.setEventTypes(oc.getEventTypes());

				if (oc.getDoesApplyCaseControlSampling()) 
					o.setApplyCaseControlSampling(oc.getNumberOfNonEvents(),oc.getNonEventsArePerObservedEvent());
				else o.removeApplyCaseControlSampling();
				
				o.setApplySamplingFromObservedEvents(oc.getApplySamplingFromObservedEvents());
				o.setProbabilityToSampleObservedEvents(oc.getProbabilityToSampleObservedEvents());
				
				o.setNodeSetName(oc.getNodeSetName());
				
				o.setNodeIsNonZeroOnAttrName(oc.getNodeIsNonZeroOnAttrName());
				
				o.setConditionOnHyperedge(oc.getDoesConditionOnNode());

				obs=o;
				
			}
			
			if ("DEFAULT_UHE_OBS".equals(oc.getObservationTypeName()))
			{
				DefaultUndirHyperedgeObservationGenerator o = new DefaultUndirHyperedgeObservationGenerator(oc.getObservationName());
				
				o.setGenerateObservationsOnEmptyTimeUnitEvents(oc.getDoesGenerateObservationsOnEmptyTimeUnitEvents());
						
				o.setEventTypes(oc.getEventTypes());

				if (oc.getDoesApplyCaseControlSampling()) 
					o.setApplyCaseControlSampling(oc.getNumberOfNonEvents(),oc.getNonEventsArePerObservedEvent());
				else o.removeApplyCaseControlSampling();
				
				o.setApplySamplingFromObservedEvents(oc.getApplySamplingFromObservedEvents());
				o.setProbabilityToSampleObservedEvents(oc.getProbabilityToSampleObservedEvents());
				
				o.setNodeSetName(oc.getNodeSetName());
				
				o.setNodeIsNonZeroOnAttrName(oc.getNodeIsNonZeroOnAttrName());
				
				o.setConditionOnHyperedge(oc.getDoesConditionOnNode());
				
				// Of the three branches, only the default generator takes a hyperedge-level
				// non-zero attribute.
				o.setHyperedgeIsNonZeroOnAttrName(oc.getHyperedgeIsNonZeroOnAttrName());
				
				obs=o;

			}
		} else return obs;
		
		// Guards against a valid configuration whose type name matches none of the three
		// generators.
		if (obs==null) return obs;
		
		// set the subsequence parameters:
		if (oc.getRestrictToSubsequence()) {
			obs.setRestrictToSubsequence(true);
			obs.setSubsequenceStart(oc.getSubsequenceStart());
			obs.setSubsequenceEnd(oc.getSubsequenceEnd());
			obs.setSubsequenceTimeScaleType(oc.getSubsequenceTimeScaleType());
		} else {
			obs.setRestrictToSubsequence(false);
		}
		
		obs.setDoesPrintSparseStats(oc.getDoesPrintSparseStatistics());
		
		return obs;
	}
	
	
	/**
	 * This method returns a list of attributes, which should be given to the network for updates of forced temporal decay.
	 * @param network
	 */
	public abstract List<Attribute> getAttributesScheduledForForcedDecayUpdate(EventNetwork network);
	/**
	 * Returns true, if this observation generator considers the event e to be observed.
	 * This method does only use information considering the event. For more detailed information
	 * the {@link #getObservations} method must be used.
	 * @param e the event to check.
	 * @param network The network containing the event.
	 */
	public abstract boolean considersAsObservedEvent(UndirHyperevent e, EventNetwork network);
	
	/**
	 * This method returns a set of sampled non-events for every observed event in the list of simultaneous events.
	 * The resulting list consists of pairs (observed events, non-events).
	 * @param simultaneousEvents
	 * @param network
	 */
	public abstract LinkedList<Pair<LinkedList<UndirHyperevent>,HashSet<UndirHyperedge>>> getObservations(
			LinkedList<Event> simultaneousEvents, EventNetwork network);
	
	public String getName() {
		return name;
	}
	
	public boolean getRestrictToSubsequence() {
		return restrictToSubsequence;
	}

	public void setRestrictToSubsequence(boolean restrictToSubsequence) {
		this.restrictToSubsequence = restrictToSubsequence;
	}

	public long getSubsequenceStart() {
		return subsequenceStart;
	}

	public void setSubsequenceStart(long subsequenceStart) {
		this.subsequenceStart = subsequenceStart;
	}

	public long getSubsequenceEnd() {
		return subsequenceEnd;
	}

	public void setSubsequenceEnd(long subsequenceEnd) {
		this.subsequenceEnd = subsequenceEnd;
	}

	public EventIterator.TIME_SCALE_TYPE getSubsequenceTimeScaleType() {
		return subsequenceTimeScaleType;
	}

	public void setSubsequenceTimeScaleType(EventIterator.TIME_SCALE_TYPE subsequenceTimeScaleType) {
		this.subsequenceTimeScaleType = subsequenceTimeScaleType;
	}

	public boolean getDoesPrintSparseStats() {
		return doesPrintSparseStats;
	}

	public void setDoesPrintSparseStats(boolean doesPrintSparseStats) {
		this.doesPrintSparseStats = doesPrintSparseStats;
	}
	
}
