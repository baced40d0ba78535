package kn.uni.eventnet.hyper.data.stat.dhe;

import java.util.LinkedList;

import kn.uni.eventnet.hyper.data.DirHyperedge;
import kn.uni.eventnet.hyper.data.EventNetwork;
import kn.uni.eventnet.hyper.util.Pair;

/**
 * A statistic with many dimensions, one per ID (e.g. a node name), of which a hyperedge has
 * values on only a few.
 */
public abstract class SparseDirHyperedgeStatistic extends DirHyperedgeStatistic {

	/**
	 * @param name
	 *            name of the statistic (the variable)
	 */
	public SparseDirHyperedgeStatistic(String name) {
		// Only the name is kept here. Concrete subclasses must define both getValue and
		// getSparseDimValues.
		super(name);
	}

	/**
	 * Returns the hyperedge's non-zero dimensions as (dimension ID, value) pairs.
	 */
	public abstract LinkedList<Pair<String, Double>> getSparseDimValues(DirHyperedge hyed, EventNetwork network);
}
