package kn.uni.eventnet.hyper.data.stat.dhe;

import kn.uni.eventnet.hyper.data.DirHyperedge;
import kn.uni.eventnet.hyper.data.EventNetwork;

/**
 * A named statistic that gives a directed hyperedge a value in the current state of the network.
 */
public abstract class DirHyperedgeStatistic {

	/**
	 * The name is set only by the constructor and has no setter, so a statistic keeps the name it
	 * was created with.
	 */
	private String name;

	/**
	 * @param name
	 *            name of the statistic (the variable)
	 */
	public DirHyperedgeStatistic(String name) {
		this.name = name;
	}

	/**
	 * Returns the name of the statistic.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the value of the hyperedge in the current state of the network.
	 */
	public abstract double getValue(DirHyperedge hyed, EventNetwork network);
}
