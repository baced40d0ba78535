package kn.uni.eventnet.hyper.config;

import kn.uni.eventnet.hyper.data.EventIterator;

/**
 * The default values for the configuration setings.
 */
public class DefaultConfiguration extends Configuration {
	
	// default configuration settings
	
	/* default value for whether the infile has header */
	private static final boolean HAS_HEADER = true;
	
	/* default value for delimiter */
	private static final CSV_DELIMITER INFILE_DELIMITER = CSV_DELIMITER.COMMA;
	
	/* default value for quote-character */
	private static final CSV_QUOTE INFILE_QUOTE_CHAR = CSV_QUOTE.DOUBLEQUOTE;
	
	/* default value for format of acceptable filenames */
	private static final String INFILE_ENDING = ".csv";
	
	/* default value for whether the infile is in multi-mode */
	private static final boolean IS_MULTIMODE = false;
	
	/* the default value for the time format type */
	private static final EventIterator.TIME_FORMAT_TYPE THE_TIME_FORMAT_TYPE = EventIterator.TIME_FORMAT_TYPE.INTEGER;
	
	/* the default value for event interval type, i.e. the shape of an event */
	private static final EventIterator.TIME_SCALE_TYPE THE_EVENT_INTERVAL_TYPE = EventIterator.TIME_SCALE_TYPE.TIME_POINT;

	/* the default decimal time precision */
	private static final double THE_DECIMAL_TIME_PRECISION = 1;
	
	/* the default time unit */
	private static final long THE_TIME_UNIT = 1L; 
	
	/* the default calendar time unit of the infile */
	private static final EventIterator.CALENDAR_TIME_UNIT THE_CALENDAR_TIME_UNIT = EventIterator.CALENDAR_TIME_UNIT.SECOND; 

	
	/**
	 * Constructor just sets the default settings. 
	 */
	public DefaultConfiguration() {
		// Every new DefaultConfiguration gets the same name, so createNewConfiguration and
		// openConfiguration have to set or load a different one before registering it, or it
		// replaces the entry.
		setName("eventnet.configuration");
		
		setInfileHasHeader(HAS_HEADER);
		setInfileDelimiter(INFILE_DELIMITER);
		setInfileQuote(INFILE_QUOTE_CHAR);
		setAcceptInfileEnding(INFILE_ENDING);
		setIsMultiMode(IS_MULTIMODE);
		setTimeFormatType(THE_TIME_FORMAT_TYPE);
		setEventIntervalType(THE_EVENT_INTERVAL_TYPE);
		// A precision of 1 and a time unit of 1 keep integer time points as they are, with no
		// scaling.
		setDecimalTimePrecision(THE_DECIMAL_TIME_PRECISION);
		setCalendarTimeUnit(THE_CALENDAR_TIME_UNIT);
		setTimeUnit(THE_TIME_UNIT);
	}
}
