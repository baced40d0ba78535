package kn.uni.eventnet.hyper.data.attr;

import java.util.HashMap;
import java.util.List;

import kn.uni.eventnet.hyper.data.Event;
import kn.uni.eventnet.hyper.data.EventIterator;
import kn.uni.eventnet.hyper.data.EventNetwork;
import kn.uni.eventnet.hyper.data.EventType;
import kn.uni.eventnet.hyper.data.Function;

/**
 * A value on the network that events of the registered types update. This class holds the
 * settings every attribute shares; the values live in {@link KeyedAttribute}.
 */
public abstract class Attribute {

	/**
	 * How an update value is applied: it replaces the old value, or it is added to it.
	 */
	public enum ATTRIBUTE_UPDATE_TYPE {
		SET_VALUE_TO, INCREMENT_VALUE_BY
	}

	private ATTRIBUTE_UPDATE_TYPE updateType;
	private String name;
	private String attributeTypeName;
	private boolean updateOnEmptyTimeUnits;
	/**
	 * A decay of 1 with a null decay scale means values never decay until setDecay is called.
	 */
	private double decay = 1;
	private EventIterator.TIME_SCALE_TYPE decayScale;

	/**
	 * The event types that update this attribute, by type name.
	 */
	protected HashMap<String, EventType> eventTypes = new HashMap<String, EventType>();

	/**
	 * The functions applied in order to the value of an event, by event type name.
	 */
	protected HashMap<String, List<Function>> eventTypeName2FunctionList = new HashMap<String, List<Function>>();

	private HashMap<String, EventIterator.TIME_SCALE_TYPE> eventTypeName2TimeScaleType = new HashMap<String, EventIterator.TIME_SCALE_TYPE>();

	/**
	 * @param updateType
	 *            whether update values replace the old values or are added to them
	 * @param name
	 *            attribute name
	 * @param updateOnEmptyTimeUnits
	 *            whether empty time unit events update this attribute
	 */
	public Attribute(ATTRIBUTE_UPDATE_TYPE updateType, String name, boolean updateOnEmptyTimeUnits) {
		// The attribute type name stays null until setAttributeTypeName is called.
		this.updateType = updateType;
		this.name = name;
		this.updateOnEmptyTimeUnits = updateOnEmptyTimeUnits;
	}

	/**
	 * Lets events of the given type update this attribute.
	 * 
	 * @param eventType
	 *            the event type
	 * @param timeScaleType
	 *            if not null, an event's value is its counter on this scale instead of its weight
	 * @param functions
	 *            if not null, applied in order to an event's value
	 */
	public void addEventType(EventType eventType, EventIterator.TIME_SCALE_TYPE timeScaleType, List<Function> functions) {
		// Everything is keyed by type name, so adding a type with an already known name replaces
		// that type.
		eventTypes.put(eventType.getName(), eventType);
		// A null time scale or function list leaves an earlier setting for the same type name in
		// place, so the time scale or function list from an earlier call for that type still
		// applies.
		if (timeScaleType != null) {
			eventTypeName2TimeScaleType.put(eventType.getName(), timeScaleType);
		}
		if (functions != null) {
			// The list itself is stored, so later changes to it by the caller change the functions
			// applied.
			eventTypeName2FunctionList.put(eventType.getName(), functions);
		}
	}

	/**
	 * Moves this attribute to the time of the given simultaneous events and applies their update
	 * values. Called by {@link EventNetwork#processEvents(List)}.
	 */
	public abstract void update(List<Event> simultaneousEvents, EventNetwork network);

	/**
	 * Brings every value of a decaying attribute to the current time and drops those that decayed
	 * to almost zero. Does nothing if this attribute does not decay.
	 */
	public abstract void doForcedDecayUpdate();

	/**
	 * Returns the attribute name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name of the attribute's type (a subclass's ATTRIBUTE_TYPE_NAME).
	 */
	public void setAttributeTypeName(String attributeTypeName) {
		this.attributeTypeName = attributeTypeName;
	}

	/**
	 * Returns the name of the attribute's type, or null if none was set.
	 */
	public String getAttributeTypeName() {
		return attributeTypeName;
	}

	/**
	 * Returns whether update values replace the old values or are added to them.
	 */
	public ATTRIBUTE_UPDATE_TYPE getUpdateType() {
		return updateType;
	}

	/**
	 * Returns whether empty time unit events update this attribute.
	 */
	public boolean updateOnEmptyTimeUnits() {
		return updateOnEmptyTimeUnits;
	}

	/**
	 * Returns the time scale whose counter is the value of events of the given type, or null if
	 * their weight is used.
	 */
	public EventIterator.TIME_SCALE_TYPE getTimeScaleType(EventType eventType) {
		// The lookup goes by name, so any type with this name, even one with other node sets, gets
		// this time scale.
		return eventTypeName2TimeScaleType.get(eventType.getName());
	}

	/**
	 * Returns the factor by which a value shrinks per unit of the decay scale; 1 means no decay.
	 */
	public double getDecay() {
		return decay;
	}

	/**
	 * Returns the time scale on which values decay, or null if they do not decay.
	 */
	public EventIterator.TIME_SCALE_TYPE getDecayScale() {
		return decayScale;
	}

	/**
	 * Lets values decay as value * decay^(elapsed time on the decay scale).
	 */
	public void setDecay(double decay, EventIterator.TIME_SCALE_TYPE decayScale) {
		// With decay 0.5, a value of 8 that is 3 units old on the decay scale becomes 8 * 0.5^3 =
		// 1.
		this.decay = decay;
		this.decayScale = decayScale;
	}
}
