package kn.uni.eventnet.hyper.data;

/**
 * A type of events: its name, the node sets its sources and targets belong to, and whether its
 * events may be loops. Two types are equal when their names are.
 */
public class EventType {

	private String name;

	private String sourceNodeSet;

	private String targetNodeSet;

	private boolean admitsLoops;

	/**
	 * @param name
	 *            the type's name
	 * @param sourceNodeSet
	 *            the node set of the sources; null for none
	 * @param targetNodeSet
	 *            the node set of the targets; null for none
	 * @param admitsLoops
	 *            whether events with equal source and target are allowed
	 */
	public EventType(String name, String sourceNodeSet, String targetNodeSet, boolean admitsLoops) {
		this.name = name;
		this.sourceNodeSet = sourceNodeSet;
		this.targetNodeSet = targetNodeSet;
		this.admitsLoops = admitsLoops;
	}

	/**
	 * @return the type's name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return whether the sources belong to a node set
	 */
	public boolean hasSourceNodeSet() {
		return sourceNodeSet != null;
	}

	/**
	 * @return the node set of the sources, or null
	 */
	public String getSourceNodeSet() {
		return sourceNodeSet;
	}

	/**
	 * @return whether the targets belong to a node set
	 */
	public boolean hasTargetNodeSet() {
		return targetNodeSet != null;
	}

	/**
	 * @return the node set of the targets, or null
	 */
	public String getTargetNodeSet() {
		return targetNodeSet;
	}

	/**
	 * @return whether events of this type may be loops
	 */
	public boolean admitsLoops() {
		return admitsLoops;
	}

	/**
	 * @param source
	 *            an event's source
	 * @param target
	 *            an event's target
	 * @return true if both are non-null and equal
	 */
	public boolean isLoop(String source, String target) {
		// This does not consult admitsLoops, and a null endpoint never makes a loop.
		return source != null && target != null && source.equals(target);
	}

	/**
	 * @return a copy of this type
	 */
	@Override
	public EventType clone() {
		// The names are shared with the copy; strings cannot change, so the copy is independent.
		return new EventType(name, sourceNodeSet, targetNodeSet, admitsLoops);
	}

	@Override
	public boolean equals(Object o) {
		// Only names are compared, so types with the same name but different node sets or loop
		// settings are equal and share one hash key.
		return (o instanceof EventType) && name.equals(((EventType) o).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
