/*
 * Tests the configuration classes and the configuration manager. The tests compare configurations
 * through string signatures built from their getters, so a field lost while writing, reading,
 * cloning or renaming shows up as a mismatch. One test drives the manager through XML files in a
 * temporary directory while a Swing timer answers its prompts. The others check event type
 * consistency, validity messages and unsaved-change tracking.
 */
package kn.uni.eventnet.hyper.config;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kn.uni.eventnet.hyper.data.EventIterator;
import kn.uni.eventnet.hyper.data.EventNetwork;
import kn.uni.eventnet.hyper.data.EventType;

class ConfigurationTest {

	/**
	 * JUnit gives each test a fresh temporary directory, which holds the XML files the manager
	 * test writes and reads.
	 */
	@TempDir
	File dir;

	/**
	 * Every option that sig(ObservationConfiguration) reads is set here, so a round trip that
	 * drops or resets any one of them changes the signature.
	 */
	static ObservationConfiguration fullObs(String name) {
		ObservationConfiguration o = new ObservationConfiguration();
		o.setObservationName(name);
		o.setObservationTypeName("DEFAULT_DYADIC_OBS");
		o.setDescription("desc");
		o.setGenerateObservationsOnEmptyTimeUnitEvents(true);
		// Both types share node sets S and T and the loop flag, since addEventType refuses a type
		// whose source set, target set or loop flag differs from those already held, as the second
		// test checks.
		o.addEventType(new EventType("e1", "S", "T", true));
		o.addEventType(new EventType("e2", "S", "T", true));
		o.setExcludeLoops(true);
		o.setApplyCaseControlSampling(false);
		o.setNumberOfNonEvents(7);
		o.setNonEventsArePerObservedEvent(false);
		o.setRestrictToSubsequence(true);
		o.setSubsequenceStart(-5);
		o.setSubsequenceEnd(42);
		o.setSubsequenceTimeScaleType(EventIterator.TIME_SCALE_TYPE.TIME_POINT);
		o.setDoesPrintSparseStatistics(true);
		o.setApplySamplingFromObservedEvents(true);
		o.setProbabilityToSampleObservedEvents(0.25);
		o.setSourceNodeSetName("S");
		o.setTargetNodeSetName("T");
		o.setSourceIsNonZeroOnAttrName("sa");
		o.setTargetIsNonZeroOnAttrName("ta");
		o.setDyadIsNonZeroOnAttrName("da");
		o.setConditionOnSource(true);
		o.setConditionOnTarget(true);
		o.setNodeSetName("N");
		o.setEndpoint(EventNetwork.ENDPOINT.TARGET);
		o.setNodeIsNonZeroOnAttrName("na");
		o.setConditionOnNode(true);
		o.setHyperedgeIsNonZeroOnAttrName("ha");
		o.setNumSteps(3);
		o.setSwap(true);
		return o;
	}

	/**
	 * Type name and description derive from the name, so "s1" gives "s1Type" and "s1 text".
	 */
	static StatisticConfiguration stat(String name) {
		StatisticConfiguration s = new StatisticConfiguration();
		s.setStatisticName(name);
		s.setStatisticTypeName(name + "Type");
		s.setDescription(name + " text");
		return s;
	}

	/**
	 * sa, ta and da are the attribute names fullObs conditions on, which lets getErrorMessage
	 * return null for the dyadic observation; the second observation carries only a name and a
	 * type.
	 */
	static Configuration fullConfig(String name) {
		Configuration c = new DefaultConfiguration();
		c.setName(name);
		c.setInfileHasHeader(false);
		c.setAcceptInfileEnding(".txt");
		c.setIsMultiMode(true);
		c.setDecimalTimePrecision(0.5);
		c.setTimeUnit(60);
		c.addNodeLevelAttributeName("sa");
		c.addNodeLevelAttributeName("ta");
		c.addDyadLevelAttributeName("da");
		c.addObservationConfiguration(fullObs("o1"));
		ObservationConfiguration o2 = new ObservationConfiguration();
		o2.setObservationName("o2");
		o2.setObservationTypeName("NODE_LEVEL_OBS");
		c.addObservationConfiguration(o2);
		c.addStatisticConfiguration(stat("s1"));
		c.addStatisticConfiguration(stat("s2"));
		return c;
	}

	/**
	 * Event types come first as name, node sets and loop flag, then every getter in a fixed order;
	 * when getEventTypes returns null the prefix is empty, which the clone checks rely on.
	 */
	static String sig(ObservationConfiguration o) {
		String s = "";
		if (o.getEventTypes() != null) {
			for (EventType t : o.getEventTypes()) {
				s += t.getName() + t.getSourceNodeSet() + t.getTargetNodeSet() + t.admitsLoops() + ";";
			}
		}
		return s + Arrays.asList(o.getObservationName(), o.getObservationTypeName(), o.getDescription(),
				o.getDoesGenerateObservationsOnEmptyTimeUnitEvents(), o.getDoesExcludeLoops(),
				o.getDoesApplyCaseControlSampling(), o.getNumberOfNonEvents(), o.getNonEventsArePerObservedEvent(),
				o.getRestrictToSubsequence(), o.getSubsequenceStart(), o.getSubsequenceEnd(),
				o.getSubsequenceTimeScaleType(), o.getDoesPrintSparseStatistics(),
				o.getApplySamplingFromObservedEvents(), o.getProbabilityToSampleObservedEvents(),
				o.getSourceNodeSetName(), o.getTargetNodeSetName(), o.getSourceIsNonZeroOnAttrName(),
				o.getTargetIsNonZeroOnAttrName(), o.getDyadIsNonZeroOnAttrName(), o.getDoesConditionOnSource(),
				o.getDoesConditionOnTarget(), o.getNodeSetName(), o.getEndpoint(), o.getNodeIsNonZeroOnAttrName(),
				o.getDoesConditionOnNode(), o.getHyperedgeIsNonZeroOnAttrName(), o.getNumSteps(), o.getSwap());
	}

	/**
	 * Observations and statistics are appended in the order the name lists return, so the
	 * comparison sees their order as well as their content.
	 */
	static String sig(Configuration c) {
		String s = Arrays.asList(c.getName(), c.getInfileHasHeader(), c.getInfileDelimiter(), c.getInfileQuote(),
				c.getAcceptInfileEnding(), c.getIsMultiMode(), c.getTimeFormatType(), c.getEventIntervalType(),
				c.getDecimalTimePrecision(), c.getCalendarTimeUnit(), c.getTimeUnit(), c.getNodeLevelAttributeNames(),
				c.getDyadLevelAttributeNames(), c.getObservationNames(), c.getStatisticNames()).toString();
		for (String n : c.getObservationNames()) {
			s += sig(c.getObservationConfiguration(n));
		}
		for (String n : c.getStatisticNames()) {
			StatisticConfiguration t = c.getStatisticConfiguration(n);
			s += t.getStatisticName() + t.getStatisticTypeName() + t.getDescription();
		}
		return s;
	}

	@Test
	void managerOpensRenamesSavesCreatesSwitchesAndLoads() throws Exception {
		// answers "yes" to a save prompt and closes any other dialog a GUI left by other tests might show
		Timer closer = new Timer(300, e -> {
			// Every 300 ms the timer scans all windows: a showing option pane gets the value
			// "yes", and any other showing dialog is disposed so the test does not block on it.
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					Component c = ((JDialog) w).getContentPane().getComponent(0);
					if (c instanceof JOptionPane) {
						((JOptionPane) c).setValue("yes");
					} else {
						w.dispose();
					}
				}
			}
		});
		closer.start();
		try {
			// The nanoTime suffix keeps names unique, as the manager from getInstance may still
			// hold configurations from earlier tests.
			String id = "cfg" + System.nanoTime();
			Configuration a = fullConfig(id + "A");
			Configuration b = new DefaultConfiguration();
			b.setName(id + "B");
			b.addNodeLevelAttributeName("old");
			b.addObservationConfiguration(fullObs("oldObs"));
			File fa = new File(dir, "a.xml"), fb = new File(dir, "b.xml");
			ConfigurationIO.writeConfiguration(a, fa);
			ConfigurationIO.writeConfiguration(b, fb);
			ConfigurationManager m = ConfigurationManager.getInstance();
			m.loadConfiguration(fb);
			Configuration cb = m.getCurrentConfiguration();
			assertEquals(sig(b), sig(cb));
			assertFalse(cb.hasUnsavedChanges());
			m.openConfiguration(fa);
			assertEquals(id + "A", m.getCurrentConfigurationName());
			assertEquals(sig(a), sig(m.getCurrentConfiguration()));
			// A blank name is tried, then a padded one; the test expects the trimmed name C, A
			// gone from the name list and B still in it.
			m.renameCurrentConfiguration(" ");
			m.renameCurrentConfiguration(" " + id + "C ");
			assertEquals(id + "C", m.getCurrentConfiguration().getName());
			assertFalse(m.getConfigurationNames().contains(id + "A"));
			assertTrue(m.getConfigurationNames().contains(id + "B"));
			m.getCurrentConfiguration().addStatisticConfiguration(stat("s3"));
			m.saveCurrentConfiguration();
			assertFalse(m.getCurrentConfiguration().hasUnsavedChanges());
			// opening a file of the current configuration's name first saves its changes
			m.getCurrentConfiguration().addStatisticConfiguration(stat("s4"));
			// a is brought to the state expected after reopening: name C with statistics s3 and
			// s4. Since s4 was only added, not saved, a match shows the pending change reached the
			// file before it was read.
			a.setName(id + "C");
			a.addStatisticConfiguration(stat("s3"));
			a.addStatisticConfiguration(stat("s4"));
			m.openConfiguration(fa);
			assertEquals(sig(a), sig(m.getCurrentConfiguration()));
			m.createNewConfiguration(id + "N");
			// After also trying the taken name B, the test expects N to stay current and empty.
			m.createNewConfiguration(id + "B");
			assertEquals(id + "N", m.getCurrentConfigurationName());
			assertTrue(m.getCurrentConfiguration().getObservationNames().isEmpty());
			m.getCurrentConfiguration().hasBeenSaved();
			// The switch must return the very object loaded at the start, not an equal copy.
			assertSame(cb, m.switchToConfiguration(id + "B"));
			// loading into the current configuration replaces all it held, and its name
			m.loadConfiguration(fa);
			// The current object stays the same instance but takes all of a's content, including
			// the name C, so B vanishes from the names.
			assertSame(cb, m.getCurrentConfiguration());
			assertEquals(sig(a), sig(cb));
			assertFalse(m.getConfigurationNames().contains(id + "B"));
		} finally {
			// Stopping in finally keeps the timer from firing into later tests even when an
			// assertion fails.
			closer.stop();
		}
	}

	@Test
	void addEventTypeKeepsTypesConsistentAndCloneCopiesThem() {
		ObservationConfiguration o = new ObservationConfiguration();
		assertTrue(o.addEventType(new EventType("a", "S", "T", false)));
		assertTrue(o.getDoesExcludeLoops());
		// Each refused type differs in one respect: source set, target set or loop flag.
		assertFalse(o.addEventType(new EventType("b", "X", "T", false)));
		assertFalse(o.addEventType(new EventType("b", "S", "X", false)));
		assertFalse(o.addEventType(new EventType("b", "S", "T", true)));
		assertEquals(1, o.getEventTypes().size());
		assertTrue(o.addEventType(new EventType("b", "S", "T", false)));
		assertEquals(2, o.getEventTypes().size());
		// a first type without node sets admits any node sets, and the loop flag follows the types
		ObservationConfiguration f = new ObservationConfiguration();
		assertTrue(f.addEventType(new EventType("a", null, null, true)));
		assertTrue(f.addEventType(new EventType("b", "X", "Y", true)));
		assertFalse(f.getDoesExcludeLoops());
		// The clone is changed while the original must still match a fresh fullObs, so the two
		// share no event type collection.
		ObservationConfiguration full = fullObs("o"), c = full.clone();
		assertEquals(sig(full), sig(c));
		// The probe type has no node sets, yet e1 goes away, so removal matches by name here.
		c.removeEventType(new EventType("e1", null, null, true));
		c.addEventType(new EventType("e3", "S", "T", true));
		assertEquals(sig(fullObs("o")), sig(full));
		c.removeEventType(new EventType("e2", null, null, true));
		c.removeEventType(new EventType("e3", null, null, true));
		// With every type removed, nothing is left to return and a clone holds null rather than an
		// empty collection, while the original keeps both types.
		assertNull(c.getAnyEventType());
		assertNull(c.clone().getEventTypes());
		assertEquals(2, full.getEventTypes().size());
	}

	@Test
	void validityAndErrorMessageForMissingAttributes() {
		ObservationConfiguration v = new ObservationConfiguration();
		assertFalse(v.isValid());
		v.setObservationName("x");
		assertFalse(v.isValid());
		v.setObservationTypeName("");
		assertFalse(v.isValid());
		v.setObservationTypeName("T");
		assertTrue(v.isValid());
		v.setObservationName("");
		assertFalse(v.isValid());
		ObservationConfiguration o = fullObs("o");
		Configuration c = new DefaultConfiguration();
		// a dyad attribute name held only at node level does not count
		c.addNodeLevelAttributeName("da");
		// The message must have three lines and quote sa, ta, da and the observation name o.
		String msg = o.getErrorMessage(c);
		assertEquals(3, msg.split("\n").length, msg);
		for (String n : new String[] { "\"sa\"", "\"ta\"", "\"da\"", "\"o\"" }) {
			assertTrue(msg.contains(n), msg);
		}
		// node and hyperedge conditions are not checked for a dyadic observation
		assertNull(o.getErrorMessage(fullConfig("x")));
		// For the node-level type only na is reported, in one line, although fullConfig holds
		// neither na nor ha.
		o.setObservationTypeName("NODE_LEVEL_OBS");
		msg = o.getErrorMessage(fullConfig("x"));
		assertEquals(1, msg.split("\n").length, msg);
		assertTrue(msg.contains("\"na\""), msg);
	}

	@Test
	void unsavedChangesAreTrackedUntilSaved() throws Exception {
		// A new configuration counts as changed until hasBeenSaved; removing absent names keeps it
		// clean, while removing an existing statistic or adding an attribute name marks it changed
		// again.
		Configuration c = fullConfig("u");
		assertTrue(c.hasUnsavedChanges());
		c.hasBeenSaved();
		assertFalse(c.hasUnsavedChanges());
		c.removeObservationConfiguration("none");
		c.removeStatisticConfiguration("none");
		assertFalse(c.hasUnsavedChanges());
		c.removeStatisticConfiguration("s1");
		assertTrue(c.hasUnsavedChanges());
		c.hasBeenSaved();
		c.addDyadLevelAttributeName("d2");
		assertTrue(c.hasUnsavedChanges());
	}
}
