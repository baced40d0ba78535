/*
 * Looks up a stored hyperedge attribute for a directed hyperedge and returns it, optionally passed
 * through a function. The constructor fixes the direction once, turning null and the four
 * directions SYM_MAX, SYM_MIN, DIFF_OUT and DIFF_IN into OUT. getValue then picks which stored
 * hyperedge to read. With no endpoint, the direction chooses the edge itself, its reverse, or an
 * undirected edge over both sides. With an endpoint, it reads an undirected edge over only that
 * side.
 */
package kn.uni.eventnet.hyper.data.stat.dhe;

import kn.uni.eventnet.hyper.data.DirHyperedge;
import kn.uni.eventnet.hyper.data.EventNetwork;
import kn.uni.eventnet.hyper.data.Function;
import kn.uni.eventnet.hyper.data.UndirHyperedge;

/**
 * Models endogenous repetition effects.
 * 
 */
public class DirHyperedgeRepetition extends DirHyperedgeStatistic {

	/**
	 * Name of the hyperedge attribute.
	 */
	private String attrName;

	/**
	 * Specifies the edge direction.
	 */
	private EventNetwork.DIRECTION direction;

	/**
	 * Endpoint to use for one-side-only effects.
	 */
	private EventNetwork.ENDPOINT endpoint;

	/**
	 * Function applied to the output.
	 */
	private Function function;

	/**
	 * Type name of this class.
	 */
	public static final String TYPE_NAME = "DHE_REPETITION_STAT";

	/**
	 * @param name
	 *            Name of the variable.
	 * @param direction
	 *            Edge direction; OUT if <code>null</code> or unsupported.
	 */
	public DirHyperedgeRepetition(String name, String hyperedgeAttrName, EventNetwork.DIRECTION direction,
			EventNetwork.ENDPOINT endpoint) {
		super(name);
		this.attrName = hyperedgeAttrName;
		if (direction == null)
			direction = EventNetwork.DIRECTION.OUT;
		// These four are replaced here, so none of them reach getValue. The warning goes to
		// standard output and construction continues.
		if (direction == EventNetwork.DIRECTION.SYM_MAX || direction == EventNetwork.DIRECTION.SYM_MIN
				|| direction == EventNetwork.DIRECTION.DIFF_OUT || direction == EventNetwork.DIRECTION.DIFF_IN) {
			System.out.println(
					"WARNING: Specifying DHE_REPETITION_STAT with direction set to " + direction.toString() + " is "
							+ "unsupported.\n Changing to default direction: OUT.");
			direction = EventNetwork.DIRECTION.OUT;
		}
		this.direction = direction;
		this.endpoint = endpoint;
	}

	@Override
	public double getValue(DirHyperedge hyed, EventNetwork network) {
		double ret = 0;
		if (this.endpoint == null) {
			switch (this.direction) {
			case OUT:
				ret = network.getDirHyperedgeAttributeValue(this.attrName, hyed);
				break;
			case IN:
				ret = network.getDirHyperedgeAttributeValue(this.attrName, hyed.getReverse());
				break;
			case SYM:
				// Builds one undirected hyperedge over every node of both sides by adding the
				// targets to a clone of the source side; for sources {a,b} and targets {c} the
				// lookup key is {a,b,c}.
				final UndirHyperedge uhyed = hyed.sourceHyed().clone();
				uhyed.addAll(hyed.targets());
				ret = network.getUndirHyperedgeAttributeValue(this.attrName, uhyed);
				break;
			// The constructor already turned these into OUT, so they, like any other value, fall
			// back to the OUT lookup.
			case SYM_MAX:
			case SYM_MIN:
			case DIFF_IN:
			case DIFF_OUT:
			default:
				ret = network.getDirHyperedgeAttributeValue(this.attrName, hyed);
				break;
			}
		} else {
			switch (this.endpoint) {
			case SOURCE:
				ret = network.getUndirHyperedgeAttributeValue(this.attrName, hyed.sourceHyed());
				break;
			case TARGET:
				ret = network.getUndirHyperedgeAttributeValue(this.attrName, hyed.targetHyed());
				break;
			// Any other endpoint value is read like SOURCE.
			default:
				ret = network.getUndirHyperedgeAttributeValue(this.attrName, hyed.sourceHyed());
			}
		}
		if (function != null) {
			return function.of(ret);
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
