package kn.uni.eventnet.hyper.data.stat.old.dhe;

import kn.uni.eventnet.hyper.data.DirHyperedge;
import kn.uni.eventnet.hyper.data.EventNetwork;
import kn.uni.eventnet.hyper.data.Function;
import kn.uni.eventnet.hyper.data.stat.dhe.DirHyperedgeStatistic;

/**
 * This statistic holds for each DirHyperedge the fraction of source target pairs
 * that are <b>not</b> equal regarding a given attribute value.
 * 
 */
public class DirHyperedgeSrcTrgCatCovarDiff extends DirHyperedgeStatistic {

    private String nodeAttrName;
    private double naValue;
    private Function function;
    
    /**
     * Stores the type name of this kind of DirHyperedgeStatistics. <br>
     * See {@link DirHyperedgeStatistic#TYPE_NAME}
     */
    public static final String TYPE_NAME = "DIR_HYPEREDGE_SRC_TRG_CAT_COVAR_DIFF_STATISTIC";
    /**
     * Constructor of a DirHyperedgeSrcTrgCatCovarDiff statistic. For pairs of 
     * (source, target) where one of them has NA as the value of this attribute,
     * the corresponding pair is not used in computing the value for the
     * related DirHyperedge.
     * @param name Name of this statistic.
     * @param nodeAttrName Name of the node attribute.
     * @param naValue Value for missing data.
     */
    public DirHyperedgeSrcTrgCatCovarDiff(String name, String nodeAttrName, double naValue) {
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
        	int count_diff_pairs=0;
        	for (String source: hyed.sources()) {
        		double sourceValue = network.getNodeLevelAttributeValue(this.nodeAttrName, source);
        		// A source with the NA value is skipped with all its targets, so it adds nothing
        		// to either count.
        		if (sourceValue != this.naValue) {
        			for (String target: hyed.targets()) {
        				double targetValue = network.getNodeLevelAttributeValue(this.nodeAttrName, target);
        				if (targetValue != this.naValue) {
        					// Values are compared exactly as doubles, so 1.0 and 1.0000001 count
        					// as different categories.
        					if (sourceValue != targetValue) {
        						count_diff_pairs++;
        					}
        					count_non_missing_pairs++;
        				}
        			}
        		}
        	}
        	// Example: 3 usable pairs of which 2 differ give 2/3; with no usable pair the value
        	// stays 0 rather than dividing by zero.
        	if (count_non_missing_pairs>0){
        		ret = (double) count_diff_pairs / count_non_missing_pairs;
        	}

        	// The function, when set, is applied on both branches, so even the empty case returns
        	// function.of(0).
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
