package kn.uni.eventnet.hyper.config;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import kn.uni.eventnet.hyper.data.EventIterator;

/**
 * A named configuration: the infile settings, the observations and statistics by name (in the
 * order they were added) and the names of the node-level and dyad-level attributes. Every change
 * marks the configuration as having unsaved changes until <code>hasBeenSaved</code> is called.
 */
public class Configuration {

	/**
	 * The delimiters of an infile.
	 */
	public enum CSV_DELIMITER {
		/** a comma */
		COMMA
	}

	/**
	 * The quote characters of an infile.
	 */
	public enum CSV_QUOTE {
		/** a double quote */
		DOUBLEQUOTE
	}

	/**
	 * Reference fields start null and primitive fields start false or 0 until set.
	 */
	private String name;

	private boolean infileHasHeader;
	private CSV_DELIMITER infileDelimiter;
	private CSV_QUOTE infileQuote;
	private String acceptInfileEnding;
	private boolean isMultiMode;
	private EventIterator.TIME_FORMAT_TYPE timeFormatType;
	private EventIterator.TIME_SCALE_TYPE eventIntervalType;
	private double decimalTimePrecision;
	private EventIterator.CALENDAR_TIME_UNIT calendarTimeUnit;
	private long timeUnit;

	/**
	 * Insertion order is kept. It is the order in which ConfigurationIO writes entries and loads
	 * them back. Putting under an existing key keeps that key's position.
	 */
	private LinkedHashMap<String, ObservationConfiguration> observations = new LinkedHashMap<String, ObservationConfiguration>();
	private LinkedHashMap<String, StatisticConfiguration> statistics = new LinkedHashMap<String, StatisticConfiguration>();
	/**
	 * Duplicate names are ignored by the set.
	 */
	private LinkedHashSet<String> nodeLevelAttributeNames = new LinkedHashSet<String>();
	private LinkedHashSet<String> dyadLevelAttributeNames = new LinkedHashSet<String>();

	/* true after any change since the last call of hasBeenSaved */
	private boolean unsavedChanges = false;

	/**
	 * Returns whether the configuration has changed since <code>hasBeenSaved</code> was last
	 * called (or ever, if it was never called).
	 * @return	true if there are unsaved changes
	 */
	public boolean hasUnsavedChanges() {
		return this.unsavedChanges;
	}

	/**
	 * Marks the configuration as saved, i.e., without unsaved changes.
	 */
	public void hasBeenSaved() {
		this.unsavedChanges = false;
	}

	/**
	 * Returns the name of the configuration.
	 * @return	the name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Sets the name of the configuration.
	 * @param name	the name
	 */
	public void setName(String name) {
		// Every setter marks a change, even when the new value equals the old one.
		this.name = name;
		this.unsavedChanges = true;
	}

	/**
	 * Returns whether the infile has a header line.
	 * @return	true if the infile has a header
	 */
	public boolean getInfileHasHeader() {
		return this.infileHasHeader;
	}

	/**
	 * Sets whether the infile has a header line.
	 * @param infileHasHeader	true if the infile has a header
	 */
	public void setInfileHasHeader(boolean infileHasHeader) {
		this.infileHasHeader = infileHasHeader;
		this.unsavedChanges = true;
	}

	/**
	 * Returns the delimiter of the infile.
	 * @return	the delimiter
	 */
	public CSV_DELIMITER getInfileDelimiter() {
		return this.infileDelimiter;
	}

	/**
	 * Sets the delimiter of the infile.
	 * @param infileDelimiter	the delimiter
	 */
	public void setInfileDelimiter(CSV_DELIMITER infileDelimiter) {
		this.infileDelimiter = infileDelimiter;
		this.unsavedChanges = true;
	}

	/**
	 * Returns the quote character of the infile.
	 * @return	the quote character
	 */
	public CSV_QUOTE getInfileQuote() {
		return this.infileQuote;
	}

	/**
	 * Sets the quote character of the infile.
	 * @param infileQuote	the quote character
	 */
	public void setInfileQuote(CSV_QUOTE infileQuote) {
		this.infileQuote = infileQuote;
		this.unsavedChanges = true;
	}

	/**
	 * Returns the file name ending accepted for infiles.
	 * @return	the ending, e.g. ".csv"
	 */
	public String getAcceptInfileEnding() {
		return this.acceptInfileEnding;
	}

	/**
	 * Sets the file name ending accepted for infiles.
	 * @param acceptInfileEnding	the ending, e.g. ".csv"
	 */
	public void setAcceptInfileEnding(String acceptInfileEnding) {
		this.acceptInfileEnding = acceptInfileEnding;
		this.unsavedChanges = true;
	}

	/**
	 * Returns whether the infile is in multi-mode.
	 * @return	true if the infile is in multi-mode
	 */
	public boolean getIsMultiMode() {
		return this.isMultiMode;
	}

	/**
	 * Sets whether the infile is in multi-mode.
	 * @param isMultiMode	true if the infile is in multi-mode
	 */
	public void setIsMultiMode(boolean isMultiMode) {
		this.isMultiMode = isMultiMode;
		this.unsavedChanges = true;
	}

	/**
	 * Returns the time format type of the infile.
	 * @return	the time format type
	 */
	public EventIterator.TIME_FORMAT_TYPE getTimeFormatType() {
		return this.timeFormatType;
	}

	/**
	 * Sets the time format type of the infile.
	 * @param timeFormatType	the time format type
	 */
	public void setTimeFormatType(EventIterator.TIME_FORMAT_TYPE timeFormatType) {
		this.timeFormatType = timeFormatType;
		this.unsavedChanges = true;
	}

	/**
	 * Returns the event interval type, i.e. the shape of an event.
	 * @return	the event interval type
	 */
	public EventIterator.TIME_SCALE_TYPE getEventIntervalType() {
		return this.eventIntervalType;
	}

	/**
	 * Sets the event interval type, i.e. the shape of an event.
	 * @param eventIntervalType	the event interval type
	 */
	public void setEventIntervalType(EventIterator.TIME_SCALE_TYPE eventIntervalType) {
		this.eventIntervalType = eventIntervalType;
		this.unsavedChanges = true;
	}

	/**
	 * Returns the decimal time precision.
	 * @return	the decimal time precision
	 */
	public double getDecimalTimePrecision() {
		return this.decimalTimePrecision;
	}

	/**
	 * Sets the decimal time precision.
	 * @param decimalTimePrecision	the decimal time precision
	 */
	public void setDecimalTimePrecision(double decimalTimePrecision) {
		this.decimalTimePrecision = decimalTimePrecision;
		this.unsavedChanges = true;
	}

	/**
	 * Returns the calendar time unit of the infile.
	 * @return	the calendar time unit
	 */
	public EventIterator.CALENDAR_TIME_UNIT getCalendarTimeUnit() {
		return this.calendarTimeUnit;
	}

	/**
	 * Sets the calendar time unit of the infile.
	 * @param calendarTimeUnit	the calendar time unit
	 */
	public void setCalendarTimeUnit(EventIterator.CALENDAR_TIME_UNIT calendarTimeUnit) {
		this.calendarTimeUnit = calendarTimeUnit;
		this.unsavedChanges = true;
	}

	/**
	 * Returns the time unit.
	 * @return	the time unit
	 */
	public long getTimeUnit() {
		return this.timeUnit;
	}

	/**
	 * Sets the time unit.
	 * @param timeUnit	the time unit
	 */
	public void setTimeUnit(long timeUnit) {
		this.timeUnit = timeUnit;
		this.unsavedChanges = true;
	}

	/**
	 * Returns the names of the observations in the order they were added (a live view).
	 * @return	the observation names
	 */
	public Set<String> getObservationNames() {
		// Removing through this view drops the observation without marking a change.
		return this.observations.keySet();
	}

	/**
	 * Returns the observation configuration with the given name, or null if there is none.
	 * @param name	the observation name
	 * @return	the observation configuration or null
	 */
	public ObservationConfiguration getObservationConfiguration(String name) {
		return this.observations.get(name);
	}

	/**
	 * Adds the observation configuration under its observation name; one held under the same
	 * name is replaced, keeping its position.
	 * @param oc	the observation configuration
	 */
	public void addObservationConfiguration(ObservationConfiguration oc) {
		// The key is the name at the time of adding. Renaming the configuration afterwards leaves
		// it under the old key.
		this.observations.put(oc.getObservationName(), oc);
		this.unsavedChanges = true;
	}

	/**
	 * Removes the observation configuration with the given name, if any.
	 * @param name	the observation name
	 */
	public void removeObservationConfiguration(String name) {
		// An unknown name leaves the unsaved flag as it is.
		if (this.observations.remove(name) != null) {
			this.unsavedChanges = true;
		}
	}

	/**
	 * Returns the names of the statistics in the order they were added (a live view).
	 * @return	the statistic names
	 */
	public Set<String> getStatisticNames() {
		return this.statistics.keySet();
	}

	/**
	 * Returns the statistic configuration with the given name, or null if there is none.
	 * @param name	the statistic name
	 * @return	the statistic configuration or null
	 */
	public StatisticConfiguration getStatisticConfiguration(String name) {
		return this.statistics.get(name);
	}

	/**
	 * Adds the statistic configuration under its statistic name; one held under the same name is
	 * replaced, keeping its position.
	 * @param sc	the statistic configuration
	 */
	public void addStatisticConfiguration(StatisticConfiguration sc) {
		this.statistics.put(sc.getStatisticName(), sc);
		this.unsavedChanges = true;
	}

	/**
	 * Removes the statistic configuration with the given name, if any.
	 * @param name	the statistic name
	 */
	public void removeStatisticConfiguration(String name) {
		if (this.statistics.remove(name) != null) {
			this.unsavedChanges = true;
		}
	}

	/**
	 * Returns whether a node-level attribute with the given name is known.
	 * @param name	the attribute name
	 * @return	true if the name is known
	 */
	public boolean hasNodeLevelAttributeName(String name) {
		return this.nodeLevelAttributeNames.contains(name);
	}

	/**
	 * Returns the node-level attribute names in the order they were added (a live view).
	 * @return	the node-level attribute names
	 */
	public Set<String> getNodeLevelAttributeNames() {
		// This returns the set itself. Adding to it directly bypasses the unsaved flag.
		return this.nodeLevelAttributeNames;
	}

	/**
	 * Adds a node-level attribute name.
	 * @param name	the attribute name
	 */
	public void addNodeLevelAttributeName(String name) {
		// A duplicate leaves the set unchanged but still marks a change.
		this.nodeLevelAttributeNames.add(name);
		this.unsavedChanges = true;
	}

	/**
	 * Returns whether a dyad-level attribute with the given name is known.
	 * @param name	the attribute name
	 * @return	true if the name is known
	 */
	public boolean hasDyadLevelAttributeName(String name) {
		return this.dyadLevelAttributeNames.contains(name);
	}

	/**
	 * Returns the dyad-level attribute names in the order they were added (a live view).
	 * @return	the dyad-level attribute names
	 */
	public Set<String> getDyadLevelAttributeNames() {
		return this.dyadLevelAttributeNames;
	}

	/**
	 * Adds a dyad-level attribute name.
	 * @param name	the attribute name
	 */
	public void addDyadLevelAttributeName(String name) {
		this.dyadLevelAttributeNames.add(name);
		this.unsavedChanges = true;
	}

	/* Drops all observations, statistics and attribute names; used before loading. */
	void clear() {
		// The name and infile settings are kept; loadConfiguration sets them next. Because this
		// and every setter mark a change, a freshly loaded configuration reports unsaved changes
		// until hasBeenSaved is called.
		this.observations.clear();
		this.statistics.clear();
		this.nodeLevelAttributeNames.clear();
		this.dyadLevelAttributeNames.clear();
		this.unsavedChanges = true;
	}
}
