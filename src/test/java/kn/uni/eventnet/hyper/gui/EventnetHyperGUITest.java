/*
 * Drives the Swing main window and its observation and statistic dialogs through real clicks on
 * the event dispatch thread, then checks the effect on the current Configuration. A static
 * javax.swing.Timer, started once for the class, closes modal dialogs and copies each option-pane
 * message into msgs. It answers input prompts with answer and file choosers with saveTo, so tests
 * set those fields before a click that opens such a dialog, and dispose() clears them afterwards.
 * Widgets are located by a recursive search over the component tree, by class, component name or
 * button text.
 */
package kn.uni.eventnet.hyper.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.*;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

import kn.uni.eventnet.hyper.EventnetHyper;
import kn.uni.eventnet.hyper.config.*;
import kn.uni.eventnet.hyper.data.EventIterator;
import kn.uni.eventnet.hyper.data.EventNetwork;
import kn.uni.eventnet.hyper.gui.dialog.CreateObservationDialog;
import kn.uni.eventnet.hyper.gui.dialog.CreateStatisticDialog;

class EventnetHyperGUITest {

	/**
	 * Only the timer and code run through edt() touch msgs, so every access happens on the event
	 * dispatch thread.
	 */
	static final List<String> msgs = new ArrayList<>();
	static String answer;
	static File saveTo;
	static Timer closer;
	EventnetHyperGUI gui;
	Configuration conf;
	@TempDir
	File dir;

	// Closes every modal dialog (messages, save prompts, file choosers); answers input prompts and
	// picks saveTo in a file chooser when it is set.
	@BeforeAll
	static void startCloser() {
		// The Swing Timer fires on the event dispatch thread every 50 ms. A modal dialog opened
		// inside an edt() block runs its own event loop, which lets this timer fire and close it
		// while the click that opened it is still waiting.
		closer = new Timer(50, e -> {
			for (Window w : Window.getWindows()) {
				if (!(w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal())) continue;
				JFileChooser fc = find((JDialog) w, JFileChooser.class, x -> true);
				// With saveTo unset, a file chooser falls through and its dialog is disposed,
				// which cancels it.
				if (fc != null && saveTo != null) {
					fc.setSelectedFile(saveTo);
					fc.approveSelection();
					continue;
				}
				JOptionPane p = find((JDialog) w, JOptionPane.class, x -> true);
				if (p != null) {
					msgs.add(String.valueOf(p.getMessage()));
					if (p.getWantsInput() && answer != null) {
						// Setting the pane's value instead of disposing lets the option pane close
						// its own dialog and hand answer back to the caller.
						p.setInputValue(answer);
						p.setValue(JOptionPane.OK_OPTION);
						continue;
					}
				}
				// Message-only panes and any other modal dialog are disposed, after their text has
				// been recorded.
				w.dispose();
			}
		});
		closer.start();
	}

	@AfterAll
	static void stopCloser() {
		closer.stop();
	}

	@AfterEach
	void dispose() throws Throwable {
		// The reset keeps a later test from answering a prompt or picking a file it never asked
		// for.
		answer = null;
		saveTo = null;
		edt(() -> {
			if (gui != null) gui.dispose();
		});
	}

	static void edt(Runnable r) throws Throwable {
		try {
			// invokeAndWait wraps errors thrown on the EDT; rethrowing the cause lets an assertion
			// failure there fail the test directly.
			SwingUtilities.invokeAndWait(r);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/**
	 * The order is pre-order and depth-first, and find returns the first match in that order, so
	 * with duplicates the earliest in the tree wins.
	 */
	static List<Component> all(Container c) {
		List<Component> l = new ArrayList<>();
		for (Component x : c.getComponents()) {
			l.add(x);
			if (x instanceof Container) l.addAll(all((Container) x));
		}
		return l;
	}

	static <T> T find(Container c, Class<T> t, Predicate<T> p) {
		return all(c).stream().filter(t::isInstance).map(t::cast).filter(p).findFirst().orElse(null);
	}

	static Component named(Container c, String n) {
		return find(c, Component.class, x -> n.equals(x.getName()));
	}

	static void set(Container d, String n, String text) {
		((JTextField) named(d, n)).setText(text);
	}

	static void select(Container d, String n, String item) {
		((JComboBox<?>) named(d, n)).setSelectedItem(item);
	}

	static void click(Container c, String text) {
		// This matches either the visible text or the component name; an absent button makes find
		// return null and the call throws a NullPointerException.
		find(c, AbstractButton.class, b -> text.equals(b.getText()) || text.equals(b.getName())).doClick(0);
	}

	/**
	 * Counts labels with exactly this text, which shows whether a row for a given name is listed.
	 */
	static long labels(Container c, String text) {
		return all(c).stream().filter(x -> x instanceof JLabel && text.equals(((JLabel) x).getText())).count();
	}

	void open() throws Throwable {
		// nanoTime makes the name unique, because ConfigurationManager.getInstance() is shared
		// across tests and a fixed name could clash with one made earlier.
		String name = "gui-test-" + System.nanoTime();
		edt(() -> {
			ConfigurationManager.getInstance().createNewConfiguration(name);
			conf = ConfigurationManager.getInstance().getCurrentConfiguration();
			gui = new EventnetHyperGUI();
			gui.setVisible(true);
		});
		assertEquals(name, conf.getName());
	}

	Container tab(int i) {
		// Index 0 is the observations tab and index 1 the statistics tab, as
		// mainShowsWindowWithTabsMenuAndTitle checks.
		return (Container) find(gui.getContentPane(), JTabbedPane.class, x -> true).getComponentAt(i);
	}

	CreateObservationDialog obs(String button) {
		click(tab(0), button);
		CreateObservationDialog d = CreateObservationDialog.getInstance(gui);
		// The click returns with the dialog still showing only if the dialog is not modal; the
		// closer would have disposed a modal one first.
		assertTrue(d.isShowing());
		return d;
	}

	CreateStatisticDialog stat(String button) {
		click(tab(1), button);
		CreateStatisticDialog d = CreateStatisticDialog.getInstance(gui);
		assertTrue(d.isShowing());
		return d;
	}

	static List<String> items(JMenu m) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < m.getItemCount(); i++) l.add(m.getItem(i).getText());
		return l;
	}

	JMenu menu() {
		// The first menu is configuration, and tests click its items by index in the asserted
		// order: 0 new, 4 save as, 5 rename, 6 switch.
		return gui.getJMenuBar().getMenu(0);
	}

	@Test
	void mainShowsWindowWithTabsMenuAndTitle() throws Throwable {
		EventnetHyper.main(new String[0]);
		edt(() -> {
			gui = EventnetHyperGUI.getInstanceOrNull();
			assertTrue(gui.isShowing());
			assertEquals("configuration: " + ConfigurationManager.getInstance().getCurrentConfigurationName(),
					gui.getTitle());
			JTabbedPane tabs = find(gui.getContentPane(), JTabbedPane.class, x -> true);
			assertEquals(2, tabs.getTabCount());
			assertEquals("observations", tabs.getTitleAt(0));
			assertEquals("statistics", tabs.getTitleAt(1));
			assertEquals("configuration", menu().getText());
			assertEquals(Arrays.asList("new", "open", "load", "save", "save as", "rename", "switch"), items(menu()));
		});
	}

	@Test
	void menuCreatesRenamesAndSwitchesConfigurations() throws Throwable {
		open();
		String first = conf.getName(), made = first + "-new", renamed = first + "-ren";
		edt(() -> {
			// A blank answer to new must leave the title on the first configuration.
			answer = "  ";
			menu().getItem(0).doClick(0);
			assertEquals("configuration: " + first, gui.getTitle());
			answer = made;
			menu().getItem(0).doClick(0);
			assertEquals("configuration: " + made, gui.getTitle());
			answer = renamed;
			// Rename acts on the current configuration, made, so the switch submenu afterwards
			// lists first and renamed but no longer made.
			menu().getItem(5).doClick(0);
			assertEquals("configuration: " + renamed, gui.getTitle());
			List<String> names = items((JMenu) menu().getItem(6));
			assertTrue(names.contains(first) && names.contains(renamed) && !names.contains(made));
			JMenu sw = (JMenu) menu().getItem(6);
			sw.getItem(names.indexOf(first)).doClick(0);
			assertEquals("configuration: " + first, gui.getTitle());
			// save as copies a configuration even without unsaved changes
			conf.hasBeenSaved();
			// saveTo makes the closer approve the file chooser with this path; the file existing
			// afterwards shows the write happened.
			saveTo = new File(dir, "copy.xml");
			menu().getItem(4).doClick(0);
			assertTrue(saveTo.isFile());
		});
	}

	@Test
	void observationsTabCreatesEditsCopiesRemovesAndRefuses() throws Throwable {
		open();
		edt(() -> {
			CreateObservationDialog d = obs("create observation");
			set(d, "name", "o1");
			set(d, "description", "first");
			// With no type chosen, the dialog stores DEFAULT_DYADIC_OBS.
			click(d, "ok");
			assertFalse(d.isShowing());
			assertEquals("DEFAULT_DYADIC_OBS", conf.getObservationConfiguration("o1").getObservationTypeName());
			assertEquals("first", conf.getObservationConfiguration("o1").getDescription());
			assertEquals(1, labels(tab(0), "o1"));
			// Edit renames in place and keeps the description; edit copy then adds a separate
			// object for o3 and leaves o2 alone.
			d = obs("edit");
			assertEquals("o1", ((JTextField) named(d, "name")).getText());
			set(d, "name", "o2");
			click(d, "ok");
			assertEquals("[o2]", conf.getObservationNames().toString());
			assertEquals("first", conf.getObservationConfiguration("o2").getDescription());
			d = obs("edit copy");
			set(d, "name", "o3");
			click(d, "ok");
			assertEquals("[o2, o3]", conf.getObservationNames().toString());
			assertNotSame(conf.getObservationConfiguration("o2"), conf.getObservationConfiguration("o3"));
			// The first remove button in tree order belongs to the o2 row.
			click(tab(0), "remove");
			assertEquals("[o3]", conf.getObservationNames().toString());
			assertEquals(0, labels(tab(0), "o2"));
			assertEquals(1, labels(tab(0), "o3"));
			d = obs("create observation");
			msgs.clear();
			// The reopened create dialog has an empty name, so ok must be refused with a message.
			click(d, "ok");
			assertFalse(msgs.isEmpty());
			set(d, "name", "o4");
			select(d, "type", "NODE_LEVEL_OBS");
			set(d, "nodeIsNonZeroOnAttrName", "nosuch");
			msgs.clear();
			click(d, "ok");
			// A node-level observation naming an unknown attribute is refused with a message
			// naming it; the dialog stays open and nothing is added or listed.
			assertTrue(msgs.get(0).contains("nosuch"));
			assertTrue(d.isShowing());
			assertEquals("[o3]", conf.getObservationNames().toString());
			assertEquals(1, labels(tab(0), "o3") + labels(tab(0), "o4"));
			click(d, "cancel");
		});
	}

	@Test
	void observationDialogKeepsOriginalOnRefusalAndWritesOnlyUsableFields() throws Throwable {
		open();
		edt(() -> {
			ObservationConfiguration a = new ObservationConfiguration();
			a.setObservationName("a");
			a.setObservationTypeName("DEFAULT_DYADIC_OBS");
			a.setSourceIsNonZeroOnAttrName("src");
			// Registering src first makes a's source attribute valid, and reCreateContent rebuilds
			// the tab so that a's row and its edit button exist.
			conf.addNodeLevelAttributeName("src");
			conf.addObservationConfiguration(a);
			gui.reCreateContent();
			CreateObservationDialog d = obs("edit");
			set(d, "name", "");
			msgs.clear();
			click(d, "ok");
			// Three refusals follow in turn: an empty name, the unknown dyad attribute dy, and a
			// non-numeric number of non-events, each adding one message.
			assertEquals(1, msgs.size());
			set(d, "name", "b");
			set(d, "dyadIsNonZeroOnAttrName", "dy");
			click(d, "ok");
			assertTrue(msgs.get(1).contains("dy"));
			set(d, "numberOfNonEvents", "x");
			click(d, "ok");
			assertEquals(3, msgs.size());
			// After the refusals, a is still the same object with its old name, so the dialog
			// writes back only when ok succeeds.
			assertSame(a, conf.getObservationConfiguration("a"));
			assertEquals("[a]", conf.getObservationNames().toString());
			assertEquals("a", a.getObservationName());
			set(d, "numberOfNonEvents", "3");
			((JCheckBox) named(d, "conditionOnSource")).setSelected(true);
			((JCheckBox) named(d, "restrictToSubsequence")).setSelected(true);
			// NODE_LEVEL_OBS disables the source field and enables endpoint. On ok, the fields
			// this type can't use are stored as null or false even though they were set, while
			// numberOfNonEvents and the endpoint are kept.
			select(d, "type", "NODE_LEVEL_OBS");
			assertFalse(named(d, "sourceIsNonZeroOnAttrName").isEnabled());
			assertTrue(named(d, "endpoint").isEnabled());
			select(d, "endpoint", "SOURCE");
			click(d, "ok");
			assertEquals("[b]", conf.getObservationNames().toString());
			ObservationConfiguration b = conf.getObservationConfiguration("b");
			assertNull(b.getSourceIsNonZeroOnAttrName());
			assertNull(b.getDyadIsNonZeroOnAttrName());
			assertFalse(b.getDoesConditionOnSource());
			assertEquals(3, b.getNumberOfNonEvents());
			assertEquals(EventNetwork.ENDPOINT.SOURCE, b.getEndpoint());
			// Ticking restrictToSubsequence without choosing a time scale stores TIME_POINT.
			assertEquals(EventIterator.TIME_SCALE_TYPE.TIME_POINT, b.getSubsequenceTimeScaleType());
			d = obs("edit");
			set(d, "name", "c");
			// Cancel leaves b untouched, both the object and its name.
			click(d, "cancel");
			assertSame(b, conf.getObservationConfiguration("b"));
			assertEquals("b", b.getObservationName());
		});
	}

	@Test
	void statisticsTabCreatesEditsCopiesRemovesAndRefuses() throws Throwable {
		open();
		edt(() -> {
			CreateStatisticDialog d = stat("create statistic");
			set(d, "name", "s1");
			select(d, "type", "DHE_SIZE_STAT");
			set(d, "description", "twenty-five characters!!");
			click(d, "ok");
			assertFalse(d.isShowing());
			StatisticConfiguration s1 = conf.getStatisticConfiguration("s1");
			assertEquals("DHE_SIZE_STAT", s1.getStatisticTypeName());
			assertEquals(1, labels(tab(1), "s1"));
			assertEquals(1, labels(tab(1), "twenty-five characte ..."));
			d = stat("edit");
			assertEquals("DHE_SIZE_STAT", ((JComboBox<?>) named(d, "type")).getSelectedItem());
			set(d, "name", "s2");
			click(d, "ok");
			assertEquals("[s2]", conf.getStatisticNames().toString());
			d = stat("edit copy");
			set(d, "name", "s3");
			set(d, "description", " ");
			click(d, "ok");
			assertEquals("[s2, s3]", conf.getStatisticNames().toString());
			assertNull(conf.getStatisticConfiguration("s3").getDescription());
			assertNotNull(conf.getStatisticConfiguration("s2").getDescription());
			click(tab(1), "remove");
			assertEquals("[s3]", conf.getStatisticNames().toString());
			assertEquals(0, labels(tab(1), "s2"));
			d = stat("edit");
			set(d, "name", "");
			msgs.clear();
			// An empty name is refused with one message and the dialog stays open; s3 keeps its
			// name, and cancel after typing s4 changes nothing.
			click(d, "ok");
			assertEquals(1, msgs.size());
			assertTrue(d.isShowing());
			assertEquals("s3", conf.getStatisticConfiguration("s3").getStatisticName());
			set(d, "name", "s4");
			click(d, "cancel");
			assertEquals("[s3]", conf.getStatisticNames().toString());
			assertEquals("s3", conf.getStatisticConfiguration("s3").getStatisticName());
		});
	}
}
