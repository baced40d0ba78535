/*
 * Counts the distinct nodes linked, through a named dyad-level attribute, to the nodes of a
 * directed hyperedge, and spreads a weight evenly across them. Neighbors are gathered from the
 * sources, the targets or both, depending on the endpoint, and kept only when the dyad value in
 * the set direction is nonzero. getValue returns the weight divided by the neighbor count, while
 * getSparseDimValues returns that same share once per neighbor, keyed by the neighbor's name. The
 * weight is 1, or another named statistic's value for the same hyperedge passed through the
 * optional function. Both methods repeat the same gathering and weighting, so a change to one must
 * be mirrored in the other.
 */
package kn.uni.eventnet.hyper.data.stat.dhe;

import java.util.HashSet;
import java.util.LinkedList;

import kn.uni.eventnet.hyper.data.DirHyperedge;
import kn.uni.eventnet.hyper.data.EventNetwork;
import kn.uni.eventnet.hyper.data.Function;
import kn.uni.eventnet.hyper.data.OrderedDyad;
import kn.uni.eventnet.hyper.data.attr.DyadLevelAttribute;
import kn.uni.eventnet.hyper.util.Pair;

public class DirHyperedgeSparseNeighborIDStatistic extends SparseDirHyperedgeStatistic {

	/**
	 * Dyadic relational event attribute to use for generating the neighbor IDs.
	 */
	private String dyadAttrName;

	/**
	 * Endpoint to use for one-side-only effects.
	 */
	private EventNetwork.ENDPOINT endpoint;

	/**
	 * Direction to use for gathering neighbors.
	 */
	private EventNetwork.DIRECTION direction;

	/**
	 * Name of the other statistic that is to be used as the base value for each
	 * sparse dimension item. If <code>null</code>, no other statistics is used.
	 */
	private String otherStatName;

	/**
	 * Function applied to the output.
	 */
	private Function function;

	/**
	 * Type name of this class.
	 */
	public static final String TYPE_NAME = "DHE_SPARSE_NEIGHBOR_ID_STAT";

	/**
	 * @param name
	 *            Name of the variable.
	 * @param dyadAttrName
	 * @param endpoint
	 * @param direction
	 */
	public DirHyperedgeSparseNeighborIDStatistic(String name, String dyadAttrName, EventNetwork.ENDPOINT endpoint,
			EventNetwork.DIRECTION direction, String otherStatName) {
		super(name);
		this.direction = direction;
		this.dyadAttrName = dyadAttrName;
		this.endpoint = endpoint;
		this.otherStatName = otherStatName;
	}

	@Override
	public double getValue(DirHyperedge hyed, EventNetwork network) {
		// A set, so a neighbor reached from several nodes counts once: if a and b both link to x,
		// x adds 1 to the count, not 2.
		final HashSet<String> neighbors = new HashSet<>();
		final DyadLevelAttribute attr = network.getDyadLevelAttribute(this.dyadAttrName);
		if (this.endpoint == null) {
			for (final String node : hyed.sources()) {
				for (final String neighbor : attr.getNonZeroNeighbors(node, this.direction)) {
					// Each neighbor from getNonZeroNeighbors is checked again against the actual
					// value in this direction; only dyads with a nonzero value add a neighbor.
					if (attr.getValue(new OrderedDyad(node, neighbor), network, this.direction) != 0) {
						neighbors.add(neighbor);
					}
				}
			}
			for (final String node : hyed.targets()) {
				for (final String neighbor : attr.getNonZeroNeighbors(node, this.direction)) {
					if (attr.getValue(new OrderedDyad(node, neighbor), network, this.direction) != 0) {
						neighbors.add(neighbor);
					}
				}
			}
		} else {
			switch (this.endpoint) {
			case SOURCE:
				for (final String node : hyed.sources()) {
					for (final String neighbor : attr.getNonZeroNeighbors(node, this.direction)) {
						if (attr.getValue(new OrderedDyad(node, neighbor), network, this.direction) != 0) {
							neighbors.add(neighbor);
						}
					}
				}
				break;
			case TARGET:
				for (final String node : hyed.targets()) {
					for (final String neighbor : attr.getNonZeroNeighbors(node, this.direction)) {
						if (attr.getValue(new OrderedDyad(node, neighbor), network, this.direction) != 0) {
							neighbors.add(neighbor);
						}
					}
				}
				break;
			// An unmatched endpoint gathers nothing, which leads to the zero result below.
			default:
				break;
			}
		}
		// Returned before the division so an empty neighbor set yields 0 instead of dividing by
		// zero.
		if (neighbors.size() == 0) {
			return 0;
		}
		double factor = 1;
		// The function is applied only to the other statistic's value; without another statistic
		// the weight stays 1 and the function is not used.
		if (otherStatName != null) {
			factor = network.getDirHyperedgeStatisticsValue(otherStatName, hyed);
			if (function != null)
				factor = function.of(factor);
		}
		// For example, 4 neighbors and a weight of 2 give 0.5.
		return factor / neighbors.size();
	}

	@Override
	public LinkedList<Pair<String, Double>> getSparseDimValues(DirHyperedge hyed, EventNetwork network) {
		final LinkedList<Pair<String, Double>> ret = new LinkedList<>();
		final HashSet<String> neighbors = new HashSet<>();
		final DyadLevelAttribute attr = network.getDyadLevelAttribute(this.dyadAttrName);
		if (this.endpoint == null) {
			for (final String node : hyed.sources()) {
				for (final String neighbor : attr.getNonZeroNeighbors(node, this.direction)) {
					if (attr.getValue(new OrderedDyad(node, neighbor), network, this.direction) != 0) {
						neighbors.add(neighbor);
					}
				}
			}
			for (final String node : hyed.targets()) {
				for (final String neighbor : attr.getNonZeroNeighbors(node, this.direction)) {
					if (attr.getValue(new OrderedDyad(node, neighbor), network, this.direction) != 0) {
						neighbors.add(neighbor);
					}
				}
			}
		} else {
			switch (this.endpoint) {
			case SOURCE:
				for (final String node : hyed.sources()) {
					for (final String neighbor : attr.getNonZeroNeighbors(node, this.direction)) {
						if (attr.getValue(new OrderedDyad(node, neighbor), network, this.direction) != 0) {
							neighbors.add(neighbor);
						}
					}
				}
				break;
			case TARGET:
				for (final String node : hyed.targets()) {
					for (final String neighbor : attr.getNonZeroNeighbors(node, this.direction)) {
						if (attr.getValue(new OrderedDyad(node, neighbor), network, this.direction) != 0) {
							neighbors.add(neighbor);
						}
					}
				}
				break;
			default:
				break;
			}
		}
		if (neighbors.size() == 0) {
			return ret;
		}
		// Same share as getValue: 4 neighbors and a weight of 2 give 0.5 per neighbor, and the
		// entries sum to the weight.
		double value = 1. / neighbors.size();
		if (otherStatName != null) {
			double factor = network.getDirHyperedgeStatisticsValue(otherStatName, hyed);
			if (function != null)
				factor = function.of(factor);
			value *= factor;
		}
		// A zero weight yields an empty list, so no neighbor gets an entry of 0.
		if (value != 0.0) {
			for (final String node : neighbors) {
				ret.add(new Pair<String, Double>(node, value));
			}
			return ret;
		} else {
			return ret;
		}
	}

	public Function getFunction() {
		return function;
	}

	public void setFunction(Function function) {
		this.function = function;
	}

}
