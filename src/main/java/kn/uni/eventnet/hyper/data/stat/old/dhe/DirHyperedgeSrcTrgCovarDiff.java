package kn.uni.eventnet.hyper.data.stat.old.dhe;

import kn.uni.eventnet.hyper.data.DirHyperedge;
import kn.uni.eventnet.hyper.data.EventNetwork;
import kn.uni.eventnet.hyper.data.Function;
import kn.uni.eventnet.hyper.data.stat.dhe.DirHyperedgeStatistic;

/**
 * This statistic holds for each DirHyperedge the average absolute difference of
 * continuous variables over source target pairs.
 * Pairs where one of the variables is kept at NA are ignored.
 * @see kn.uni.eventnet.hyper.data.stat.dhe
 * @see kn.uni.eventnet.hyper.data.stat.dha
 * @see kn.uni.eventnet.hyper.data.stat
 * 
 */
public class DirHyperedgeSrcTrgCovarDiff extends DirHyperedgeStatistic {

    private String nodeAttrName;
    private double naValue;
    private Function function;
    
    /**
     * Stores the type name of this kind of DirHyperedgeStatistics. <br>
     * See {@link DirHyperedgeStatistic#TYPE_NAME}
     */
    public static final String TYPE_NAME = "DIR_HYPEREDGE_SRC_TRG_COVAR_DIFF_STATISTIC";
    /**
     * Constructor of a DirHyperedgeSrcTrgCovarDiff statistic. For pairs of 
     * (source, target) where one of them has NA as the value of this attribute,
     * the corresponding pair is not used in computing the value for the
     * related DirHyperedge.
     * @param name Name of this statistic.
     * @param nodeAttrName Name of the node attribute.
     * @param naValue Value for missing data.
     */
    public DirHyperedgeSrcTrgCovarDiff(String name, String nodeAttrName, double naValue) {
        super(name);
        this.nodeAttrName = nodeAttrName;
        this.naValue = naValue;
    }
        
    @Override
    public double getValue(DirHyperedge hyed, EventNetwork network) {
    	// A hyperedge with no sources or no targets, or with no usable pair, gives 0 before the
    	// function is applied.
    	double ret=0;
        if (hyed.sizeSource()>=1&&hyed.sizeTarget()>=1) {
        	int count_non_missing_pairs = 0;
        	double sumAbsDiff = 0.0;
        	for (String source: hyed.sources()) {
        		double sourceValue = network.getNodeLevelAttributeValue(nodeAttrName, source);
        		// A source with the NA value is skipped with all its targets, so neither the sum
        		// nor the count grows.
        		if (sourceValue != this.naValue) {
        			for (String target: hyed.targets()) {
        				double targetValue = network.getNodeLevelAttributeValue(nodeAttrName, target);
        				if (targetValue != this.naValue) {
        					// Example: source 2 with targets 5 and 1 gives |2-5| + |2-1| = 4 over
        					// 2 pairs, an average of 2.0.
        					sumAbsDiff += Math.abs(sourceValue - targetValue);
        					count_non_missing_pairs ++;
        				}
        			}
        		}
        	}
        	// The guard keeps the value at 0 when every pair involves NA, instead of dividing by
        	// zero.
        	if (count_non_missing_pairs>0){
        		ret = sumAbsDiff / count_non_missing_pairs;
        	}

        	if (function != null) {
        		ret = function.of(ret);
        	}
        	return ret;
        } else {
            if (function != null) {
            	ret = function.of(ret);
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
