package kn.uni.eventnet.hyper.data;

/**
 * One event: a typed, weighted relation from a source to a target at a time point. Events that
 * share an event interval id belong to one hyperevent.
 */
public class Event {

	private EventType type;

	private String source;

	private String target;

	private long timePoint;

	private double weight;

	/**
	 * A null id makes the event a hyperevent of its own when events are grouped into hyperevents.
	 */
	private String eventIntervalId;

	/**
	 * Empty-time-unit events may have null or empty endpoints; the network then adds no node for
	 * them.
	 */
	private boolean isEmptyTimeUnitEvent;

	/**
	 * @param type
	 *            the event's type
	 * @param source
	 *            the source node (may be null or empty)
	 * @param target
	 *            the target node (may be null or empty)
	 * @param timePoint
	 *            the time point
	 * @param weight
	 *            the weight
	 * @param eventIntervalId
	 *            the id of the event interval (hyperevent) it belongs to; null if none
	 * @param isEmptyTimeUnitEvent
	 *            whether it only marks a time unit without events
	 */
	public Event(EventType type, String source, String target, long timePoint, double weight, String eventIntervalId,
			boolean isEmptyTimeUnitEvent) {
		this.type = type;
		this.source = source;
		this.target = target;
		this.timePoint = timePoint;
		this.weight = weight;
		this.eventIntervalId = eventIntervalId;
		this.isEmptyTimeUnitEvent = isEmptyTimeUnitEvent;
	}

	/**
	 * @return the event's type
	 */
	public EventType getType() {
		return type;
	}

	/**
	 * @return the source node
	 */
	public String getSource() {
		return source;
	}

	/**
	 * @return the target node
	 */
	public String getTarget() {
		return target;
	}

	/**
	 * @return the weight
	 */
	public double getWeight() {
		return weight;
	}

	/**
	 * @return the id of the event interval, or null
	 */
	public String getEventIntervalId() {
		return eventIntervalId;
	}

	/**
	 * @return whether this event only marks an empty time unit
	 */
	public boolean isEmptyTimeUnitEvent() {
		return isEmptyTimeUnitEvent;
	}

	/**
	 * @param timeScaleType
	 *            the time scale
	 * @return the event's time on this scale (TIME_POINT: the time point)
	 */
	public long getCounter(EventIterator.TIME_SCALE_TYPE timeScaleType) {
		// The scale is not consulted: TIME_POINT is the only scale, so the counter is always the
		// time point.
		return timePoint;
	}
}
