package kn.uni.eventnet.hyper.data;

/**
 * Holds the settings for reading events and their times.
 */
public class EventIterator {

	/**
	 * how times are written in the input
	 */
	public enum TIME_FORMAT_TYPE {
		/** whole numbers */
		INTEGER
	}

	/**
	 * the scale on which event times are counted
	 */
	public enum TIME_SCALE_TYPE {
		/** the event's time point */
		TIME_POINT
	}

	/**
	 * the unit of calendar times
	 */
	public enum CALENDAR_TIME_UNIT {
		/** seconds */
		SECOND
	}
}
