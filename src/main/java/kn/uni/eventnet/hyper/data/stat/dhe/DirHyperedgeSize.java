package kn.uni.eventnet.hyper.data.stat.dhe;

import kn.uni.eventnet.hyper.data.DirHyperedge;
import kn.uni.eventnet.hyper.data.EventNetwork;
import kn.uni.eventnet.hyper.data.Function;

/**
 * Statistic that captures the size of the hyperedge.
 * 
 */
public class DirHyperedgeSize extends DirHyperedgeStatistic {

	/**
	 * Function applied to the output.
	 */
	private Function function;

	/**
	 * Endpoint to use for the size measurement.
	 */
	private EventNetwork.ENDPOINT endpoint;

	/**
	 * Type name of this class.
	 */
	public static final String TYPE_NAME = "DHE_SIZE_STAT";

	/**
	 * @param name
	 *            Name of the variable.
	 * @param endpoint
	 *            Endpoint to measure; both sides if <code>null</code>.
	 */
	public DirHyperedgeSize(String name, EventNetwork.ENDPOINT endpoint) {
		super(name);
		this.endpoint = endpoint;
	}

	@Override
	public double getValue(DirHyperedge hyed, EventNetwork network) {
		if (this.endpoint == null) {
			// Size counts sources plus targets; for example 2 sources and 3 targets give 5 before
			// the function is applied.
			final double ret = hyed.sizeSource() + hyed.sizeTarget();

			if (function != null) {
				return function.of(ret);
			} else
				return ret;
		} else {
			switch (this.endpoint) {
			case SOURCE:
				final double sourceSize = hyed.sizeSource();

				if (function != null) {
					return function.of(sourceSize);
				} else
					return sourceSize;
			case TARGET:
				final double targetSize = hyed.sizeTarget();

				if (function != null) {
					return function.of(targetSize);
				} else
					return targetSize;
			// Any endpoint other than SOURCE or TARGET is treated like null and counts both sides.
			default:
				final double size = hyed.sizeSource() + hyed.sizeTarget();

				if (function != null) {
					return function.of(size);
				} else
					return size;
			}
		}
	}

	public Function getFunction() {
		return function;
	}

	public void setFunction(Function function) {
		this.function = function;
	}

}
