package kn.uni.eventnet.hyper.data;

import java.util.LinkedList;
import java.util.List;

/**
 * An undirected hyperevent: the events of one event interval seen as one event on the hyperedge
 * of all their sources and targets.
 */
public class UndirHyperevent {

	/**
	 * the first event of the interval; gives type, counter and the empty-time-unit flag
	 */
	private Event firstEvent;

	/**
	 * all non-empty sources and targets of the interval's events
	 */
	private UndirHyperedge hyperedge = new UndirHyperedge();

	private UndirHyperevent(Event firstEvent) {
		// The first event stands for the whole hyperevent: its type, counter and empty-time-unit
		// flag.
		this.firstEvent = firstEvent;
	}

	/**
	 * Groups consecutive events with equal, non-null event interval ids into one hyperevent; an
	 * event with a null id forms a hyperevent of its own.
	 * 
	 * @param events
	 *            the events in their order
	 * @return the hyperevents in the order of their first events
	 */
	public static LinkedList<UndirHyperevent> getHyperevents(List<Event> events) {
		LinkedList<UndirHyperevent> ret = new LinkedList<UndirHyperevent>();
		UndirHyperevent current = null;
		String currentId = null;
		for (Event e : events) {
			// A null current id starts a new hyperevent for the next event, so events with null
			// ids are never grouped. Equal ids are grouped only while they are consecutive; the
			// same id later starts another hyperevent.
			if (currentId == null || !currentId.equals(e.getEventIntervalId())) {
				current = new UndirHyperevent(e);
				currentId = e.getEventIntervalId();
				ret.add(current);
			}
			// Null or empty endpoints are skipped, so an interval of empty-time-unit events can
			// have an empty hyperedge.
			if (e.getSource() != null && e.getSource().length() > 0) {
				current.hyperedge.add(e.getSource());
			}
			if (e.getTarget() != null && e.getTarget().length() > 0) {
				current.hyperedge.add(e.getTarget());
			}
		}
		return ret;
	}

	/**
	 * @return the hyperedge of all participants
	 */
	public UndirHyperedge getHyperedge() {
		return hyperedge;
	}

	/**
	 * @return the type of the first event
	 */
	public EventType getType() {
		return firstEvent.getType();
	}

	/**
	 * @return whether the first event marks an empty time unit
	 */
	public boolean isEmptyTimeUnitEvent() {
		return firstEvent.isEmptyTimeUnitEvent();
	}

	/**
	 * @param timeScaleType
	 *            the time scale
	 * @return the first event's time on this scale
	 */
	public long getCounter(EventIterator.TIME_SCALE_TYPE timeScaleType) {
		return firstEvent.getCounter(timeScaleType);
	}
}
