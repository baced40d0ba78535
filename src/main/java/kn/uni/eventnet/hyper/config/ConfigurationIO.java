package kn.uni.eventnet.hyper.config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import kn.uni.eventnet.hyper.data.EventIterator;
import kn.uni.eventnet.hyper.data.EventNetwork;
import kn.uni.eventnet.hyper.data.EventType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Writes a <code>Configuration</code> to a plain XML file and loads it back.
 * The root element <code>configuration</code> holds the elements <code>name</code>,
 * <code>infile</code> (one child element per infile setting), one <code>nodeLevelAttribute</code>
 * and one <code>dyadLevelAttribute</code> element per attribute name, one <code>observation</code>
 * element per observation (one child element per setting, named as the setting, and one
 * <code>eventType</code> element per event type) and one <code>statistic</code> element per
 * statistic. Every value is the text of its element; an element is left out when its value is
 * null, so null is read back as null.
 */
public class ConfigurationIO {

	/**
	 * Writes the configuration to the file (UTF-8), replacing its content.
	 * @param config	the configuration to write
	 * @param file	the file to write to
	 * @throws XMLStreamException	if writing the XML fails
	 * @throws IOException	if the file cannot be written
	 */
	public static void writeConfiguration(Configuration config, File file) throws XMLStreamException, IOException {
		// Opening truncates the file, so a failure later on leaves it partly written.
		OutputStream out = new FileOutputStream(file);
		try {
			// The writer's encoding must match the encoding declared in writeStartDocument.
			XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
			w.writeStartDocument("UTF-8", "1.0");
			// Line breaks and tabs are written as text nodes only. children() skips them on load,
			// so the layout never affects reading.
			w.writeCharacters("\n");
			w.writeStartElement("configuration");
			writeValue(w, 1, "name", config.getName());

			start(w, 1, "infile");
			// Booleans and numbers are boxed, so they are never null and always written. On load,
			// a missing boolean reads as false and a missing number throws.
			writeValue(w, 2, "hasHeader", config.getInfileHasHeader());
			writeValue(w, 2, "delimiter", config.getInfileDelimiter());
			writeValue(w, 2, "quote", config.getInfileQuote());
			writeValue(w, 2, "acceptEnding", config.getAcceptInfileEnding());
			writeValue(w, 2, "isMultiMode", config.getIsMultiMode());
			writeValue(w, 2, "timeFormatType", config.getTimeFormatType());
			writeValue(w, 2, "eventIntervalType", config.getEventIntervalType());
			writeValue(w, 2, "decimalTimePrecision", config.getDecimalTimePrecision());
			writeValue(w, 2, "calendarTimeUnit", config.getCalendarTimeUnit());
			writeValue(w, 2, "timeUnit", config.getTimeUnit());
			end(w, 1);

			for (String name : config.getNodeLevelAttributeNames()) {
				writeValue(w, 1, "nodeLevelAttribute", name);
			}
			for (String name : config.getDyadLevelAttributeNames()) {
				writeValue(w, 1, "dyadLevelAttribute", name);
			}

			// Observations are written in insertion order. Loading adds them in document order, so
			// the order survives a round trip.
			for (String obsName : config.getObservationNames()) {
				ObservationConfiguration oc = config.getObservationConfiguration(obsName);
				start(w, 1, "observation");
				writeValue(w, 2, "observationName", oc.getObservationName());
				writeValue(w, 2, "observationTypeName", oc.getObservationTypeName());
				writeValue(w, 2, "description", oc.getDescription());
				writeValue(w, 2, "generateObservationsOnEmptyTimeUnitEvents", oc.getDoesGenerateObservationsOnEmptyTimeUnitEvents());
				// With no event-type list, no eventType element is written. The loaded
				// configuration then keeps the list of a new one.
				if (oc.getEventTypes() != null) {
					for (EventType et : oc.getEventTypes()) {
						start(w, 2, "eventType");
						writeValue(w, 3, "name", et.getName());
						writeValue(w, 3, "sourceNodeSet", et.getSourceNodeSet());
						writeValue(w, 3, "targetNodeSet", et.getTargetNodeSet());
						writeValue(w, 3, "admitsLoops", et.admitsLoops());
						end(w, 2);
					}
				}
				writeValue(w, 2, "excludeLoops", oc.getDoesExcludeLoops());
				writeValue(w, 2, "applyCaseControlSampling", oc.getDoesApplyCaseControlSampling());
				writeValue(w, 2, "numberOfNonEvents", oc.getNumberOfNonEvents());
				writeValue(w, 2, "nonEventsArePerObservedEvent", oc.getNonEventsArePerObservedEvent());
				writeValue(w, 2, "restrictToSubsequence", oc.getRestrictToSubsequence());
				writeValue(w, 2, "subsequenceStart", oc.getSubsequenceStart());
				writeValue(w, 2, "subsequenceEnd", oc.getSubsequenceEnd());
				writeValue(w, 2, "subsequenceTimeScaleType", oc.getSubsequenceTimeScaleType());
				writeValue(w, 2, "doesPrintSparseStatistics", oc.getDoesPrintSparseStatistics());
				writeValue(w, 2, "applySamplingFromObservedEvents", oc.getApplySamplingFromObservedEvents());
				writeValue(w, 2, "probabilityToSampleObservedEvents", oc.getProbabilityToSampleObservedEvents());
				writeValue(w, 2, "sourceNodeSetName", oc.getSourceNodeSetName());
				writeValue(w, 2, "targetNodeSetName", oc.getTargetNodeSetName());
				writeValue(w, 2, "sourceIsNonZeroOnAttrName", oc.getSourceIsNonZeroOnAttrName());
				writeValue(w, 2, "targetIsNonZeroOnAttrName", oc.getTargetIsNonZeroOnAttrName());
				writeValue(w, 2, "dyadIsNonZeroOnAttrName", oc.getDyadIsNonZeroOnAttrName());
				writeValue(w, 2, "conditionOnSource", oc.getDoesConditionOnSource());
				writeValue(w, 2, "conditionOnTarget", oc.getDoesConditionOnTarget());
				writeValue(w, 2, "nodeSetName", oc.getNodeSetName());
				writeValue(w, 2, "endpoint", oc.getEndpoint());
				writeValue(w, 2, "nodeIsNonZeroOnAttrName", oc.getNodeIsNonZeroOnAttrName());
				writeValue(w, 2, "conditionOnNode", oc.getDoesConditionOnNode());
				writeValue(w, 2, "hyperedgeIsNonZeroOnAttrName", oc.getHyperedgeIsNonZeroOnAttrName());
				writeValue(w, 2, "numSteps", oc.getNumSteps());
				writeValue(w, 2, "swap", oc.getSwap());
				end(w, 1);
			}

			for (String statName : config.getStatisticNames()) {
				StatisticConfiguration sc = config.getStatisticConfiguration(statName);
				start(w, 1, "statistic");
				writeValue(w, 2, "statisticName", sc.getStatisticName());
				writeValue(w, 2, "statisticTypeName", sc.getStatisticTypeName());
				writeValue(w, 2, "description", sc.getDescription());
				end(w, 1);
			}

			// Depth 0 puts the closing root tag on its own line.
			end(w, 0);
			w.writeCharacters("\n");
			w.writeEndDocument();
			// Closing the stream writer does not close the underlying stream, so the finally block
			// closes it.
			w.close();
		} finally {
			out.close();
		}
	}

	/**
	 * Loads the file into the configuration. What the configuration held is replaced: its
	 * observations, statistics and attribute names are dropped, and its name and infile settings
	 * are set to those of the file.
	 * @param config	the configuration to load into
	 * @param file	the file to read
	 * @throws FileNotFoundException	if the file does not exist
	 * @throws SAXException	if the file is no well-formed XML
	 * @throws IOException	if the file cannot be read
	 * @throws ParserConfigurationException	if no XML parser is available
	 */
	public static void loadConfiguration(Configuration config, File file) throws FileNotFoundException, SAXException, IOException, ParserConfigurationException {
		// Parsing happens before clear, so a malformed file throws while the configuration is
		// still unchanged.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		Element root = doc.getDocumentElement();

		// From here on, an exception such as a missing number or an unknown enum name leaves the
		// configuration partly loaded.
		config.clear();
		config.setName(text(root, "name"));

		// The infile element is required. Without it, getFirst throws NoSuchElementException.
		Element infile = children(root, "infile").getFirst();
		config.setInfileHasHeader(Boolean.parseBoolean(text(infile, "hasHeader")));
		config.setInfileDelimiter(readEnum(Configuration.CSV_DELIMITER.class, infile, "delimiter"));
		config.setInfileQuote(readEnum(Configuration.CSV_QUOTE.class, infile, "quote"));
		config.setAcceptInfileEnding(text(infile, "acceptEnding"));
		config.setIsMultiMode(Boolean.parseBoolean(text(infile, "isMultiMode")));
		config.setTimeFormatType(readEnum(EventIterator.TIME_FORMAT_TYPE.class, infile, "timeFormatType"));
		config.setEventIntervalType(readEnum(EventIterator.TIME_SCALE_TYPE.class, infile, "eventIntervalType"));
		// A missing value makes parseDouble throw NullPointerException and parseLong throw
		// NumberFormatException.
		config.setDecimalTimePrecision(Double.parseDouble(text(infile, "decimalTimePrecision")));
		config.setCalendarTimeUnit(readEnum(EventIterator.CALENDAR_TIME_UNIT.class, infile, "calendarTimeUnit"));
		config.setTimeUnit(Long.parseLong(text(infile, "timeUnit")));

		for (Element e : children(root, "nodeLevelAttribute")) {
			// The text is taken as is, without trimming. writeValue puts no whitespace inside a
			// value element, so names round-trip unchanged.
			config.addNodeLevelAttributeName(e.getTextContent());
		}
		for (Element e : children(root, "dyadLevelAttribute")) {
			config.addDyadLevelAttributeName(e.getTextContent());
		}

		for (Element o : children(root, "observation")) {
			ObservationConfiguration oc = new ObservationConfiguration();
			oc.setObservationName(text(o, "observationName"));
			oc.setObservationTypeName(text(o, "observationTypeName"));
			oc.setDescription(text(o, "description"));
			oc.setGenerateObservationsOnEmptyTimeUnitEvents(Boolean.parseBoolean(text(o, "generateObservationsOnEmptyTimeUnitEvents")));
			// The types are put back as they were written: only the first goes through the
			// consistency check of addEventType, and excludeLoops, which addEventType sets, is
			// read after them.
			for (Element t : children(o, "eventType")) {
				EventType et = new EventType(text(t, "name"), text(t, "sourceNodeSet"),
						text(t, "targetNodeSet"), Boolean.parseBoolean(text(t, "admitsLoops")));
				if (oc.getEventTypes() == null) {
					oc.addEventType(et);
				} else {
					oc.getEventTypes().add(et);
				}
			}
			oc.setExcludeLoops(Boolean.parseBoolean(text(o, "excludeLoops")));
			oc.setApplyCaseControlSampling(Boolean.parseBoolean(text(o, "applyCaseControlSampling")));
			// A missing count throws NumberFormatException.
			oc.setNumberOfNonEvents(Integer.parseInt(text(o, "numberOfNonEvents")));
			oc.setNonEventsArePerObservedEvent(Boolean.parseBoolean(text(o, "nonEventsArePerObservedEvent")));
			oc.setRestrictToSubsequence(Boolean.parseBoolean(text(o, "restrictToSubsequence")));
			oc.setSubsequenceStart(Long.parseLong(text(o, "subsequenceStart")));
			oc.setSubsequenceEnd(Long.parseLong(text(o, "subsequenceEnd")));
			oc.setSubsequenceTimeScaleType(readEnum(EventIterator.TIME_SCALE_TYPE.class, o, "subsequenceTimeScaleType"));
			oc.setDoesPrintSparseStatistics(Boolean.parseBoolean(text(o, "doesPrintSparseStatistics")));
			// Switching sampling off resets the probability, so the probability is set after it.
			oc.setApplySamplingFromObservedEvents(Boolean.parseBoolean(text(o, "applySamplingFromObservedEvents")));
			oc.setProbabilityToSampleObservedEvents(Double.parseDouble(text(o, "probabilityToSampleObservedEvents")));
			oc.setSourceNodeSetName(text(o, "sourceNodeSetName"));
			oc.setTargetNodeSetName(text(o, "targetNodeSetName"));
			oc.setSourceIsNonZeroOnAttrName(text(o, "sourceIsNonZeroOnAttrName"));
			oc.setTargetIsNonZeroOnAttrName(text(o, "targetIsNonZeroOnAttrName"));
			oc.setDyadIsNonZeroOnAttrName(text(o, "dyadIsNonZeroOnAttrName"));
			oc.setConditionOnSource(Boolean.parseBoolean(text(o, "conditionOnSource")));
			oc.setConditionOnTarget(Boolean.parseBoolean(text(o, "conditionOnTarget")));
			oc.setNodeSetName(text(o, "nodeSetName"));
			oc.setEndpoint(readEnum(EventNetwork.ENDPOINT.class, o, "endpoint"));
			oc.setNodeIsNonZeroOnAttrName(text(o, "nodeIsNonZeroOnAttrName"));
			oc.setConditionOnNode(Boolean.parseBoolean(text(o, "conditionOnNode")));
			oc.setHyperedgeIsNonZeroOnAttrName(text(o, "hyperedgeIsNonZeroOnAttrName"));
			oc.setNumSteps(Integer.parseInt(text(o, "numSteps")));
			oc.setSwap(Boolean.parseBoolean(text(o, "swap")));
			// When two observations in the file share a name, the later one replaces the earlier
			// one at the earlier one's position.
			config.addObservationConfiguration(oc);
		}

		for (Element s : children(root, "statistic")) {
			StatisticConfiguration sc = new StatisticConfiguration();
			sc.setStatisticName(text(s, "statisticName"));
			sc.setStatisticTypeName(text(s, "statisticTypeName"));
			sc.setDescription(text(s, "description"));
			config.addStatisticConfiguration(sc);
		}
	}

	/* Starts an element on a new line, indented by depth tabs. */
	private static void start(XMLStreamWriter w, int depth, String tag) throws XMLStreamException {
		indent(w, depth);
		w.writeStartElement(tag);
	}

	/* Ends the open element on a new line, indented by depth tabs. */
	private static void end(XMLStreamWriter w, int depth) throws XMLStreamException {
		indent(w, depth);
		w.writeEndElement();
	}

	/* Writes a new line and depth tabs. */
	private static void indent(XMLStreamWriter w, int depth) throws XMLStreamException {
		String s = "\n";
		for (int i = 0; i < depth; i++) {
			s += "\t";
		}
		w.writeCharacters(s);
	}

	/* Writes an element with the value as text (an enum by its name); nothing if value is null. */
	private static void writeValue(XMLStreamWriter w, int depth, String tag, Object value) throws XMLStreamException {
		if (value != null) {
			start(w, depth, tag);
			// readEnum parses with Enum.valueOf, so an enum's toString must equal its constant
			// name. Markup characters are escaped by writeCharacters.
			w.writeCharacters(value.toString());
			w.writeEndElement();
		}
	}

	/* Returns the child elements of parent with the given tag, in document order. */
	private static LinkedList<Element> children(Element parent, String tag) {
		LinkedList<Element> list = new LinkedList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			// Only direct children count. getNodeName matches the plain tag because no namespaces
			// are used.
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(tag)) {
				list.add((Element) n);
			}
		}
		return list;
	}

	/* Returns the text of the first child element of parent with the given tag, or null if none. */
	private static String text(Element parent, String tag) {
		LinkedList<Element> list = children(parent, tag);
		if (list.isEmpty()) {
			return null;
		}
		// With duplicate tags, the first one wins.
		return list.getFirst().getTextContent();
	}

	/* Returns the constant named by the text of the child element with the given tag, or null. */
	private static <E extends Enum<E>> E readEnum(Class<E> type, Element parent, String tag) {
		String s = text(parent, tag);
		if (s == null) {
			return null;
		}
		// An unknown or differently cased name throws IllegalArgumentException.
		return Enum.valueOf(type, s);
	}
}
