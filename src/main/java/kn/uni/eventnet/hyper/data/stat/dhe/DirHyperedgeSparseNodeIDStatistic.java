package kn.uni.eventnet.hyper.data.stat.dhe;

import java.util.LinkedList;

import kn.uni.eventnet.hyper.data.DirHyperedge;
import kn.uni.eventnet.hyper.data.EventNetwork;
import kn.uni.eventnet.hyper.data.Function;
import kn.uni.eventnet.hyper.util.Pair;

/**
 * Sparse statistic with one dimension per node ID. The nodes at the
 * considered endpoint of a hyperedge share an equal value, optionally
 * multiplied by another hyperedge statistic.
 */
public class DirHyperedgeSparseNodeIDStatistic extends SparseDirHyperedgeStatistic{
	//endpoint which is considered by the statistic
	//if null -> all
	private EventNetwork.ENDPOINT endpoint;
	//name of the dimension statistic whose value
	//is multiplied in the given endpoint
	private String otherStatName;
	//function to convert the value of otherStat
	private Function function;

	public static final String TYPE_NAME = "DHE_SPARSE_NODE_ID_STAT";

	/**
	 * Creates a new DirHyperedgeSparseNodeID Statistic with the given name.
	 *
	 * @param name          name of the statistic
	 * @param endpoint      considered endpoint, null for both
	 * @param otherStatName name of the statistic used as factor, may be null
	 */
	public DirHyperedgeSparseNodeIDStatistic(final String name, final EventNetwork.ENDPOINT endpoint, final String otherStatName) {
		super(name);
		this.endpoint = endpoint;
		this.otherStatName = otherStatName;
	}

	@Override
	public double getValue(DirHyperedge hyed, EventNetwork network) {
		//check the endpoint argument
		if (endpoint == null) {
			// Checked before dividing, so an empty hyperedge scores 0 instead of dividing by zero.
			if (hyed.size() == 0) {
				return 0;
			}
			double factor = 1.0d;
			//the value is multiplied by the given dimension statistic
			if (otherStatName != null) {
				// The function only transforms this looked-up value; without otherStatName the
				// factor stays 1 and the function is ignored.
				factor = network.getDirHyperedgeStatisticsValue(otherStatName, hyed);
				//apply the function
				if (function != null) {
					factor = function.of(factor);
				}
			}
			// This is the same per-node share that getSparseDimValues assigns, e.g. factor 2 over
			// a size of 4 gives 0.5.
			return factor / hyed.size();
		}
		switch (endpoint) {
			case SOURCE:
				if (hyed.sizeSource() == 0) {
					return 0;
				}
				double factor = 1.0d;
				if (otherStatName != null) {
					factor = network.getDirHyperedgeStatisticsValue(otherStatName, hyed);
					if (function != null) {
						factor = function.of(factor);
					}
				}
				return factor / hyed.sizeSource();
			case TARGET:
				if (hyed.sizeTarget() == 0) {
					return 0;
				}
				// The switch block is one scope, so this reuses the variable declared under
				// SOURCE; it must be assigned here because that initializer does not run on this
				// path.
				factor = 1.0d;
				if (otherStatName != null) {
					factor = network.getDirHyperedgeStatisticsValue(otherStatName, hyed);
					if (function != null) {
						factor = function.of(factor);
					}
				}
				return factor / hyed.sizeTarget();
			// Any other endpoint constant scores 0.
			default:
				return 0;
		}
	}

	@Override
	public LinkedList<Pair<String, Double>> getSparseDimValues(DirHyperedge hyed, EventNetwork network) {
		LinkedList<Pair<String, Double>> ret = new LinkedList<>();

		//check the endpoint argument
		if (endpoint == null) {
			if (hyed.size() == 0) {
				return ret;
			}
			//each node gets an equal share
			double value = 1.0d / hyed.size();
			//for each node, the value is multiplied by the given dimension statistic
			if (otherStatName != null) {
				double factor = network.getDirHyperedgeStatisticsValue(otherStatName, hyed);
				//apply the function
				if (function != null) {
					factor = function.of(factor);
				}
				value *= factor;
			}

			// A zero share adds no dimensions, so a zero factor gives an empty list rather than
			// zero-valued entries.
			if (value != 0.0d) {
				//because every node activation is weighted equal
				for (String node : hyed.sources()) {
					ret.add(new Pair<>(node, value));
				}
				// A node listed as both source and target gets two pairs, one per occurrence.
				for (String node : hyed.targets()) {
					ret.add(new Pair<>(node, value));
				}
			}


			return ret;
		}
		switch (endpoint) {
			case SOURCE:
				if (hyed.sizeSource() == 0) {
					return ret;
				}
				//each source node gets an equal share
				double value = 1.0d / hyed.sizeSource();
				//for each node, the value is multiplied by the given dimension statistic
				if (otherStatName != null) {
					double factor = network.getDirHyperedgeStatisticsValue(otherStatName, hyed);
					//apply the function
					if (function != null) {
						factor = function.of(factor);
					}
					value *= factor;
				}

				if (value != 0.0d) {
					//because every node activation is weighted equal
					for (String node : hyed.sources()) {
						ret.add(new Pair<>(node, value));
					}
				}
				return ret;
			case TARGET:
				if (hyed.sizeTarget() == 0) {
					return ret;
				}
				//each target node gets an equal share
				value = 1.0d / hyed.sizeTarget();
				//for each node, the value is multiplied by the given dimension statistic
				if (otherStatName != null) {
					double factor = network.getDirHyperedgeStatisticsValue(otherStatName, hyed);
					//apply the function
					if (function != null) {
						factor = function.of(factor);
					}
					value *= factor;
				}

				if (value != 0.0d) {
					//because every node activation is weighted equal
					for (String node : hyed.targets()) {
						ret.add(new Pair<>(node, value));
					}
				}
				return ret;
			// Any other endpoint constant contributes no dimensions.
			default:
				return ret;
		}
	}

	public Function getFunction() {
		return function;
	}

	/**
	 * Null means the other statistic's value is used unchanged.
	 */
	public void setFunction(Function function) {
		this.function = function;
	}
}
