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
 * Averages, over sub-hyperedges, the weight of hyperedges that share the sources and targets of
 * this hyperedge in the same direction.
 */
public class DirHyperedgeSubRepetitionAvg extends DirHyperedgeStatistic {
	
	private String attrName;
	private int sourceSize;
	private int targetSize;
	private Function function;
	
	/**
	 * Stores the type name of this kind of DirHyperedgeStatistics. <br>
	 * See {@link DirHyperedgeStatistic#TYPE_NAME}
	 */
	public static final String TYPE_NAME = "DIR_HYPEREDGE_SUB_REPETITION_STATISTIC_AVG";
	/**
	 * Constructor of a DirHyperedgeSubRepetition statistic. 
	 * For each sub-hyperedge of a given <code>DirHyperedge</code>,
	 * the value of incident <code>DirHyperedge</code>s with the same
	 * source and target sets is taken and added up; the sum is divided
	 * by the number of sub-hyperedges.
	 * @param name Name of this statistic.
	 * @param hyperedgeAttrName Name of the hyperedge attribute.
	 * @param sourceSize Size of cardinal sub sets of sources.
	 * @param targetSize Size of cardinal sub sets of targets.
	 */
	public DirHyperedgeSubRepetitionAvg(String name, String hyperedgeAttrName, 
			int sourceSize, int targetSize) {
		super(name);
		this.attrName = hyperedgeAttrName;
		this.sourceSize = sourceSize;
		this.targetSize = targetSize;
	}

	@Override
	public double getValue(DirHyperedge hyed, EventNetwork network) {
		double ret = 0;
		// A sub-size larger than the matching side of the hyperedge gives 0 before the function is
		// applied.
		if (!(this.sourceSize > hyed.sizeSource() || this.targetSize > hyed.sizeTarget())) {
			DirHyperedgeAttribute attr = network
					.getDirHyperedgeAttribute(this.attrName);
			HashMap<DirHyperedge, Integer> incidentOutHyperedges = new HashMap<DirHyperedge, Integer>();
			// A key's count is the number of this hyperedge's sources that are also sources of
			// that incident hyperedge.
			if (this.sourceSize>0){
				Iterator<String> sources = hyed.sourcesIterator();
				while (sources.hasNext()) {
					String source =  sources.next();
					for(DirHyperedge incHyed : new RandomAccessSet<DirHyperedge>(attr.getNonZeroOutHyperedges(source))){
						if( attr.getValue(incHyed,network) != 0 ){
							if (!incidentOutHyperedges.containsKey(incHyed)){
								incidentOutHyperedges.put(incHyed,0);
							}
							incidentOutHyperedges.put(incHyed, incidentOutHyperedges.get(incHyed)+1);
						}
					}
				}
			}
			HashMap<DirHyperedge, Integer> incidentInHyperedges = new HashMap<DirHyperedge, Integer>();
			// A key's count is the number of this hyperedge's targets that are also targets of
			// that incident hyperedge.
			if (this.targetSize>0){
				Iterator<String> targets = hyed.targetsIterator();
				while (targets.hasNext()) {
					String target = targets.next();
					for(DirHyperedge incHyed : new RandomAccessSet<DirHyperedge>(attr.getNonZeroInHyperedges(target))){
						if( attr.getValue(incHyed,network) != 0 ){
							if (!incidentInHyperedges.containsKey(incHyed)){
								incidentInHyperedges.put(incHyed,0);
							}
							incidentInHyperedges.put(incHyed, incidentInHyperedges.get(incHyed)+1);
						}
					}
				}
			}
			// Stops the second loop from counting a hyperedge already found through its sources.
			HashSet<DirHyperedge> processedHyperedges = new HashSet<DirHyperedge>();
			for (DirHyperedge incHyed : incidentOutHyperedges.keySet()) {
				processedHyperedges.add(incHyed);
				int sizeSources = incidentOutHyperedges.get(incHyed);
				int sizeTargets = 0;
				if (incidentInHyperedges.containsKey(incHyed)){
					sizeTargets = incidentInHyperedges.get(incHyed);
				}
				// Only hyperedges that overlap at least as much as the sub-sizes contribute,
				// weighted by the number of sub-hyperedges they cover.
				if (sizeSources >= this.sourceSize && sizeTargets >= this.targetSize) {
					ret += attr.getValue(incHyed,network) * 
							DirHyperedge.prodBinom(sizeSources,
									this.sourceSize,
									sizeTargets,
									this.targetSize);
				}
			}
			for (DirHyperedge incHyed : incidentInHyperedges.keySet()) {
				if (!processedHyperedges.contains(incHyed)){
					int sizeSources = 0;
					int sizeTargets = incidentInHyperedges.get(incHyed);
					// sizeSources is 0, so this term adds only when sourceSize is 0.
					if (sizeSources >= this.sourceSize && sizeTargets >= this.targetSize) {
						ret += attr.getValue(incHyed,network) * 
								DirHyperedge.prodBinom(sizeSources,
										this.sourceSize,
										sizeTargets,
										this.targetSize);
					}
				}
			}
			// The total is divided by the number of sub-hyperedges of this size, so the result is
			// an average per sub-hyperedge.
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
