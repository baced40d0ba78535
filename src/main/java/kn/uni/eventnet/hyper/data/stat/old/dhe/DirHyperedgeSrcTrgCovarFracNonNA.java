package kn.uni.eventnet.hyper.data.stat.old.dhe;

import kn.uni.eventnet.hyper.data.DirHyperedge;
import kn.uni.eventnet.hyper.data.EventNetwork;
import kn.uni.eventnet.hyper.data.Function;
import kn.uni.eventnet.hyper.data.stat.dhe.DirHyperedgeStatistic;

/**
 * The value for a hyperedge is the share of (source, target) pairs in which neither node holds the
 * NA value.
 */
public class DirHyperedgeSrcTrgCovarFracNonNA extends DirHyperedgeStatistic {

    private String nodeAttrName;
    private double naValue;
    private Function function;
    
    /**
     * Stores the type name of this kind of DirHyperedgeStatistics. <br>
     * See {@link DirHyperedgeStatistic#TYPE_NAME}
     */
    public static final String TYPE_NAME = "DIR_HYPEREDGE_SRC_TRG_COVAR_FRAC_NON_NA_STATISTIC";
    /**
     * Constructor of a DirHyperedgeSrcTrgCovarFracNonNA statistic. The value
     * for a DirHyperedge is the fraction of (source, target) pairs where
     * neither of them has NA as the value of this attribute.
     * @param name Name of this statistic.
     * @param nodeAttrName Name of the node attribute.
     * @param naValue Value for missing data.
     */
    public DirHyperedgeSrcTrgCovarFracNonNA(String name, String nodeAttrName, double naValue) {
        super(name);
        this.nodeAttrName = nodeAttrName;
        this.naValue = naValue;
    }
        
    @Override
    public double getValue(DirHyperedge hyed, EventNetwork network) {
    	// A hyperedge with no sources or no targets gives 0 before the function is applied.
    	double ret=0;
        if (hyed.sizeSource()>=1&&hyed.sizeTarget()>=1) {
        	int count_non_missing_pairs = 0;  // Source, target pairs with non-NA attribute variable value
        	int count_pairs = 0;    // All source, target pairs
        	for (String source: hyed.sources()) {
        		double sourceValue = network.getNodeLevelAttributeValue(nodeAttrName, source);
    			// Unlike the difference statistics, every pair is counted here, so the denominator
    			// is sources times targets.
    			for (String target: hyed.targets()) {
    				double targetValue = network.getNodeLevelAttributeValue(nodeAttrName, target);
    				count_pairs ++;
    				if ((targetValue != this.naValue) && (sourceValue != this.naValue)) {
    					count_non_missing_pairs ++;
    				}
    			}
        	}
        	if (count_pairs>0){
        		// Example: 2 sources, one of them NA, and 3 targets give 3 non-NA pairs out of 6,
        		// that is 0.5.
        		ret = (double) count_non_missing_pairs / count_pairs;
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
