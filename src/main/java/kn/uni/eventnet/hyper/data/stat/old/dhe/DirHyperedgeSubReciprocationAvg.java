package kn.uni.eventnet.hyper.data.stat.old.dhe;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import kn.uni.eventnet.hyper.data.DirHyperedge;
import kn.uni.eventnet.hyper.data.EventNetwork;
import kn.uni.eventnet.hyper.data.Function;
import kn.uni.eventnet.hyper.data.attr.DirHyperedgeAttribute;
import kn.uni.eventnet.hyper.data.stat.dhe.DirHyperedgeStatistic;
import kn.uni.eventnet.hyper.util.RandomAccessSet;

/**
 * Averages, over all sub-hyperedges of the given size, the weight of hyperedges whose sources are
 * this hyperedge's targets and whose targets are its sources.
 */
public class DirHyperedgeSubReciprocationAvg extends DirHyperedgeStatistic {
	
	private String attrName;
	private int sourceSize;
	private int targetSize;
	private Function function;
	
	/**
	 * Stores the type name of this kind of DirHyperedgeStatistics. <br>
	 * See {@link DirHyperedgeStatistic#TYPE_NAME}
	 */
	public static final String TYPE_NAME = "DIR_HYPEREDGE_SUB_RECIPROCATION_STATISTIC_AVG";
	/**
	 * Constructor of a DirHyperedgeSubReciprocation statistic. 
	 * For each sub-hyperedge of a given <code>DirHyperedge</code>,
	 * the value at an incident <code>DirHyperedge</code> with opposite
	 * source and target sets is taken and added up; the sum is divided
	 * by the number of sub-hyperedges.
	 * @param name Name of this statistic.
	 * @param hyperedgeAttrName Name of the hyperedge attribute.
	 * @param sourceSize Size of cardinal sub sets of sources.
	 * @param targetSize Size of cardinal sub sets of targets.
	 */
	public DirHyperedgeSubReciprocationAvg(String name, String hyperedgeAttrName, 
			int sourceSize, int targetSize) {
		super(name);
		this.attrName = hyperedgeAttrName;
		this.sourceSize = sourceSize;
		this.targetSize = targetSize;
	}

	@Override
	public double getValue(DirHyperedge hyed, EventNetwork network) {
		double ret = 0;
		// If a sub-size is larger than the matching side of the hyperedge, there is no
		// sub-hyperedge, and the value is 0 before the function is applied.
		if (!(this.sourceSize > hyed.sizeSource() || this.targetSize > hyed.sizeTarget())) {
			DirHyperedgeAttribute attr = network
					.getDirHyperedgeAttribute(this.attrName);
			HashMap<DirHyperedge, Integer> incInHyedsOfCurrent = new HashMap<DirHyperedge, Integer>();
			// A key's count is the number of this hyperedge's sources that are targets of that
			// incident hyperedge.
			if (this.sourceSize>0){
				Iterator<String> sources = hyed.sourcesIterator();
				while (sources.hasNext()) {
					String source =  sources.next();
					// The set is copied before it is iterated.
					for(DirHyperedge incInHyed : new RandomAccessSet<DirHyperedge>(attr.getNonZeroInHyperedges(source))){
						// Hyperedges whose attribute value is 0 add nothing, so they are left out
						// of both maps.
						if( attr.getValue(incInHyed,network) != 0 ){
							if (!incInHyedsOfCurrent.containsKey(incInHyed)){
								incInHyedsOfCurrent.put(incInHyed,0);
							}
							incInHyedsOfCurrent.put(incInHyed, incInHyedsOfCurrent.get(incInHyed)+1);
						}
					}
				}
			}
			HashMap<DirHyperedge, Integer> incOutHyedsOfCurrent = new HashMap<DirHyperedge, Integer>();
			// A key's count is the number of this hyperedge's targets that are sources of that
			// incident hyperedge.
			if (this.targetSize>0){
				Iterator<String> targets = hyed.targetsIterator();
				while (targets.hasNext()) {
					String target = targets.next();
					for(DirHyperedge incOutHyed : new RandomAccessSet<DirHyperedge>(attr.getNonZeroOutHyperedges(target))){
						if( attr.getValue(incOutHyed,network) != 0 ){
							if (!incOutHyedsOfCurrent.containsKey(incOutHyed)){
								incOutHyedsOfCurrent.put(incOutHyed,0);
							}
							incOutHyedsOfCurrent.put(incOutHyed, incOutHyedsOfCurrent.get(incOutHyed)+1);
						}
					}
				}
			}
			// Hyperedges seen in the first map are recorded here so that the second loop does not
			// count them twice.
			HashSet<DirHyperedge> processedHyperedges = new HashSet<DirHyperedge>();
			for (DirHyperedge incHyed : incInHyedsOfCurrent.keySet()) {
				processedHyperedges.add(incHyed);
				int sizeSources = incInHyedsOfCurrent.get(incHyed);
				int sizeTargets = 0;
				if (incOutHyedsOfCurrent.containsKey(incHyed)){
					sizeTargets = incOutHyedsOfCurrent.get(incHyed);
				}
				// Each hyperedge is weighted by prodBinom of its overlap counts and the sub-sizes,
				// the number of sub-hyperedges it covers.
				if (sizeSources >= this.sourceSize && sizeTargets >= this.targetSize) {
					ret += attr.getValue(incHyed,network) * 
							DirHyperedge.prodBinom(sizeSources,
									this.sourceSize,
									sizeTargets,
									this.targetSize);
				}
			}
			for (DirHyperedge incHyed : incOutHyedsOfCurrent.keySet()) {
				if (!processedHyperedges.contains(incHyed)){
					int sizeSources = 0;
					int sizeTargets = incOutHyedsOfCurrent.get(incHyed);
					// sizeSources is 0 here, so this term only adds when sourceSize is 0.
					if (sizeSources >= this.sourceSize && sizeTargets >= this.targetSize) {
						ret += attr.getValue(incHyed,network) * 
								DirHyperedge.prodBinom(sizeSources,
										this.sourceSize,
										sizeTargets,
										this.targetSize);
					}
				}
			}
			// The sum is divided by the number of sub-hyperedges of the requested size to give an
			// average.
			ret = ret / hyed.numSubHyperedgesOfSize(this.sourceSize, this.targetSize);
			if (this.function!=null){
				return this.function.of(ret);
			}
			return ret;
		} else {
			if (this.function!=null){
				return this.function.of(ret);
			}
			return ret;	
		}
	}
	
		
	/**
	 * Returns the function, by which the statistic value is modified.
	 * @return The function, which is applied to the statistical value.
	 */
	public Function getFunction() {
		return this.function;
	}
	
	/**
	 * Sets the function, by which each statistical value of this
	 * class is modified.
	 * @param function A function.
	 */
	public void setFunction(Function function) {
		  this.function = function;
	}
	
}
