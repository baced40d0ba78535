/*
 * Builds a grid form from an ObservationConfiguration, lets the chosen type decide which condition
 * fields are enabled, and on OK writes every field back into that configuration. createAndOpen
 * stores tab, oc and oldName and rebuilds all widgets; ok later reads the same fields, so ok is
 * only meaningful after createAndOpen has run. Numbers are parsed first, then all setters run,
 * then two checks gate the change to the current configuration and the tab refresh. The static
 * helpers showForm, addRow and textOrNull are package-visible and are also used by
 * CreateStatisticDialog.
 */
package kn.uni.eventnet.hyper.gui.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import kn.uni.eventnet.hyper.config.Configuration;
import kn.uni.eventnet.hyper.config.ConfigurationManager;
import kn.uni.eventnet.hyper.config.ObservationConfiguration;
import kn.uni.eventnet.hyper.data.EventIterator;
import kn.uni.eventnet.hyper.data.EventNetwork;
import kn.uni.eventnet.hyper.data.obs.ObservationGenerator;
import kn.uni.eventnet.hyper.gui.ObservationsTabContent;

/**
 * Form to create or edit one observation of the current configuration. The condition fields a
 * type cannot use are disabled and written as unset. The event types of the observation are kept
 * as they are.
 */
@SuppressWarnings("serial")
public class CreateObservationDialog extends JDialog {

	/* The item of the endpoint box that stands for both endpoints (null). */
	private static final String BOTH_ENDPOINTS = "both";

	/**
	 * One dialog is reused across openings and replaced only when a different owner frame asks for
	 * it.
	 */
	private static CreateObservationDialog instance = null;

	/**
	 * Set by createAndOpen and read by ok; ok writes into oc before validating, so a rejected OK
	 * still leaves the form's values in oc.
	 */
	private ObservationsTabContent tab;
	private ObservationConfiguration oc;
	/* The name the observation had before editing, null when it is new. */
	private String oldName;

	/**
	 * Recreated on every createAndOpen; ok reads the current ones.
	 */
	private JTextField nameField;
	private JComboBox<String> typeBox;
	private JTextField descriptionField;
	private JCheckBox emptyTimeUnitsBox;
	private JCheckBox excludeLoopsBox;
	private JCheckBox caseControlBox;
	private JTextField numberOfNonEventsField;
	private JCheckBox perObservedEventBox;
	private JCheckBox samplingBox;
	private JTextField probabilityField;
	private JCheckBox subsequenceBox;
	private JTextField subsequenceStartField;
	private JTextField subsequenceEndField;
	private JCheckBox sparseBox;
	private JTextField numStepsField;
	private JCheckBox swapBox;
	private JTextField sourceNodeSetField;
	private JTextField sourceAttrField;
	private JCheckBox conditionOnSourceBox;
	private JTextField targetNodeSetField;
	private JTextField targetAttrField;
	private JCheckBox conditionOnTargetBox;
	private JTextField dyadAttrField;
	private JTextField nodeSetField;
	private JTextField nodeAttrField;
	private JCheckBox conditionOnNodeBox;
	private JComboBox<String> endpointBox;
	private JTextField hyperedgeAttrField;

	/**
	 * Returns the dialog owned by the given frame, creating it if needed.
	 * @param frame	the owner
	 * @return	the dialog
	 */
	public static CreateObservationDialog getInstance(JFrame frame) {
		// A JDialog's owner is fixed at construction, so a different frame needs a new dialog.
		if (instance == null || instance.getOwner() != frame) {
			instance = new CreateObservationDialog(frame);
		}
		return instance;
	}

	private CreateObservationDialog(JFrame frame) {
		// Not modal: createAndOpen returns as soon as the form is shown, and the outcome is
		// handled later in ok.
		super(frame, false);
		// Closing only hides the dialog, so the singleton stays usable.
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
	}

	/**
	 * Fills the form with the settings of <code>oc</code> and shows it. OK writes the form into
	 * <code>oc</code> and puts it into the current configuration in place of <code>oldName</code>.
	 * @param tab	the tab to update after OK
	 * @param oc	the observation to edit (a new one or a clone)
	 * @param oldName	the name of the edited observation, or null to add a new one
	 */
	public void createAndOpen(ObservationsTabContent tab, ObservationConfiguration oc, String oldName) {
		// Kept in fields because the OK callback runs after this method has returned.
		this.tab = tab;
		this.oc = oc;
		this.oldName = oldName;
		setTitle(oldName == null ? "create observation" : "edit observation " + oldName);

		// Four columns: two label and value pairs per line.
		JPanel form = new JPanel(new GridLayout(0, 4, 5, 5));
		// 28 label and value pairs fill 14 lines of the four-column grid; the second name given to
		// each helper becomes the component name, not the visible label.
		nameField = addText(form, "name", "name", oc.getObservationName());
		// If oc has no type, the first type name stays selected and becomes the type on OK.
		typeBox = new JComboBox<String>(ObservationGenerator.getAvailableTypeNames());
		if (oc.getObservationTypeName() != null) {
			typeBox.setSelectedItem(oc.getObservationTypeName());
		}
		addRow(form, "type", "type", typeBox);
		descriptionField = addText(form, "description", "description", oc.getDescription());
		emptyTimeUnitsBox = addCheck(form, "observe on empty time units", "generateObservationsOnEmptyTimeUnitEvents",
				oc.getDoesGenerateObservationsOnEmptyTimeUnitEvents());
		excludeLoopsBox = addCheck(form, "exclude loops", "excludeLoops", oc.getDoesExcludeLoops());
		caseControlBox = addCheck(form, "case-control sampling", "applyCaseControlSampling",
				oc.getDoesApplyCaseControlSampling());
		// Numbers are shown as text here and parsed back in ok.
		numberOfNonEventsField = addText(form, "number of non-events", "numberOfNonEvents",
				String.valueOf(oc.getNumberOfNonEvents()));
		perObservedEventBox = addCheck(form, "non-events per observed event", "nonEventsArePerObservedEvent",
				oc.getNonEventsArePerObservedEvent());
		samplingBox = addCheck(form, "sample observed events", "applySamplingFromObservedEvents",
				oc.getApplySamplingFromObservedEvents());
		probabilityField = addText(form, "sampling probability", "probabilityToSampleObservedEvents",
				String.valueOf(oc.getProbabilityToSampleObservedEvents()));
		subsequenceBox = addCheck(form, "restrict to subsequence", "restrictToSubsequence",
				oc.getRestrictToSubsequence());
		subsequenceStartField = addText(form, "subsequence start", "subsequenceStart",
				String.valueOf(oc.getSubsequenceStart()));
		subsequenceEndField = addText(form, "subsequence end", "subsequenceEnd",
				String.valueOf(oc.getSubsequenceEnd()));
		sparseBox = addCheck(form, "print sparse statistics", "doesPrintSparseStatistics",
				oc.getDoesPrintSparseStatistics());
		numStepsField = addText(form, "number of steps", "numSteps", String.valueOf(oc.getNumSteps()));
		swapBox = addCheck(form, "swap", "swap", oc.getSwap());
		sourceNodeSetField = addText(form, "source node set", "sourceNodeSetName", oc.getSourceNodeSetName());
		sourceAttrField = addText(form, "source non-zero on attribute", "sourceIsNonZeroOnAttrName",
				oc.getSourceIsNonZeroOnAttrName());
		conditionOnSourceBox = addCheck(form, "condition on source", "conditionOnSource",
				oc.getDoesConditionOnSource());
		targetNodeSetField = addText(form, "target node set", "targetNodeSetName", oc.getTargetNodeSetName());
		targetAttrField = addText(form, "target non-zero on attribute", "targetIsNonZeroOnAttrName",
				oc.getTargetIsNonZeroOnAttrName());
		conditionOnTargetBox = addCheck(form, "condition on target", "conditionOnTarget",
				oc.getDoesConditionOnTarget());
		dyadAttrField = addText(form, "dyad non-zero on attribute", "dyadIsNonZeroOnAttrName",
				oc.getDyadIsNonZeroOnAttrName());
		nodeSetField = addText(form, "node set", "nodeSetName", oc.getNodeSetName());
		nodeAttrField = addText(form, "node non-zero on attribute", "nodeIsNonZeroOnAttrName",
				oc.getNodeIsNonZeroOnAttrName());
		conditionOnNodeBox = addCheck(form, "condition on node", "conditionOnNode", oc.getDoesConditionOnNode());
		endpointBox = new JComboBox<String>();
		// "both" is added first, so it stays selected when oc has no endpoint; the other items are
		// the exact enum names that ok passes to valueOf.
		endpointBox.addItem(BOTH_ENDPOINTS);
		for (EventNetwork.ENDPOINT endpoint : EventNetwork.ENDPOINT.values()) {
			endpointBox.addItem(endpoint.name());
		}
		if (oc.getEndpoint() != null) {
			endpointBox.setSelectedItem(oc.getEndpoint().name());
		}
		addRow(form, "endpoint", "endpoint", endpointBox);
		hyperedgeAttrField = addText(form, "hyperedge non-zero on attribute", "hyperedgeIsNonZeroOnAttrName",
				oc.getHyperedgeIsNonZeroOnAttrName());

		// Added only after the initial selection, so updateEnabled cannot run before the condition
		// fields exist.
		typeBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// Sets the enabled state for the type loaded from oc.
		updateEnabled();

		// showForm replaces the content pane, so the form of an earlier opening is discarded.
		showForm(this, form, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok();
			}
		});
	}

	/* Enables the condition fields the chosen type can use. */
	private void updateEnabled() {
		String type = (String) typeBox.getSelectedItem();
		boolean sources = ObservationGenerator.canSetConditionsOnSources(type);
		sourceNodeSetField.setEnabled(sources);
		sourceAttrField.setEnabled(sources);
		conditionOnSourceBox.setEnabled(sources);
		boolean targets = ObservationGenerator.canSetConditionsOnTargets(type);
		targetNodeSetField.setEnabled(targets);
		targetAttrField.setEnabled(targets);
		conditionOnTargetBox.setEnabled(targets);
		dyadAttrField.setEnabled(ObservationGenerator.canSetConditionsOnDyads(type));
		boolean nodes = ObservationGenerator.canSetConditionsOnNodes(type);
		nodeSetField.setEnabled(nodes);
		nodeAttrField.setEnabled(nodes);
		conditionOnNodeBox.setEnabled(nodes);
		endpointBox.setEnabled(ObservationGenerator.canSetEndpoint(type));
		// One field serves both hyperedge kinds, enabled if the type allows either.
		hyperedgeAttrField.setEnabled(ObservationGenerator.canSetDirectedHyperedgeAttribute(type)
				|| ObservationGenerator.canSetUndirectedHyperedgeAttribute(type));
	}

	/**
	 * The OK action: writes the form into the observation; if it is valid and references only
	 * existing attributes, replaces <code>oldName</code> by it in the current configuration,
	 * updates the tab and closes. Else it shows a message and stays open.
	 */
	void ok() {
		// All numbers are parsed before any setter runs, so a bad number leaves oc unchanged; for
		// example "1.5" in the steps field fails Integer.parseInt and returns with the message.
		int numberOfNonEvents;
		double probability;
		long subsequenceStart;
		long subsequenceEnd;
		int numSteps;
		try {
			numberOfNonEvents = Integer.parseInt(numberOfNonEventsField.getText().trim());
			probability = Double.parseDouble(probabilityField.getText().trim());
			subsequenceStart = Long.parseLong(subsequenceStartField.getText().trim());
			subsequenceEnd = Long.parseLong(subsequenceEndField.getText().trim());
			numSteps = Integer.parseInt(numStepsField.getText().trim());
		} catch (NumberFormatException e) {
			showError("not a number: " + e.getMessage());
			return;
		}
		oc.setObservationName(textOrNull(nameField));
		oc.setObservationTypeName((String) typeBox.getSelectedItem());
		oc.setDescription(textOrNull(descriptionField));
		oc.setGenerateObservationsOnEmptyTimeUnitEvents(isOn(emptyTimeUnitsBox));
		oc.setExcludeLoops(isOn(excludeLoopsBox));
		oc.setApplyCaseControlSampling(isOn(caseControlBox));
		oc.setNumberOfNonEvents(numberOfNonEvents);
		oc.setNonEventsArePerObservedEvent(isOn(perObservedEventBox));
		// The probability first: switching sampling off resets it to 1.
		oc.setProbabilityToSampleObservedEvents(probability);
		oc.setApplySamplingFromObservedEvents(isOn(samplingBox));
		oc.setRestrictToSubsequence(isOn(subsequenceBox));
		oc.setSubsequenceStart(subsequenceStart);
		oc.setSubsequenceEnd(subsequenceEnd);
		// The time scale type is set only when restricting; otherwise the previous value is kept.
		if (isOn(subsequenceBox)) {
			oc.setSubsequenceTimeScaleType(EventIterator.TIME_SCALE_TYPE.TIME_POINT);
		}
		oc.setDoesPrintSparseStatistics(isOn(sparseBox));
		oc.setNumSteps(numSteps);
		oc.setSwap(isOn(swapBox));
		oc.setSourceNodeSetName(textOrNull(sourceNodeSetField));
		oc.setSourceIsNonZeroOnAttrName(textOrNull(sourceAttrField));
		oc.setConditionOnSource(isOn(conditionOnSourceBox));
		oc.setTargetNodeSetName(textOrNull(targetNodeSetField));
		oc.setTargetIsNonZeroOnAttrName(textOrNull(targetAttrField));
		oc.setConditionOnTarget(isOn(conditionOnTargetBox));
		oc.setDyadIsNonZeroOnAttrName(textOrNull(dyadAttrField));
		oc.setNodeSetName(textOrNull(nodeSetField));
		oc.setNodeIsNonZeroOnAttrName(textOrNull(nodeAttrField));
		oc.setConditionOnNode(isOn(conditionOnNodeBox));
		String endpoint = (String) endpointBox.getSelectedItem();
		// A disabled box or the "both" item gives null, so valueOf only ever sees an enum name
		// from the box.
		if (endpointBox.isEnabled() && !BOTH_ENDPOINTS.equals(endpoint)) {
			oc.setEndpoint(EventNetwork.ENDPOINT.valueOf(endpoint));
		} else {
			oc.setEndpoint(null);
		}
		oc.setHyperedgeIsNonZeroOnAttrName(textOrNull(hyperedgeAttrField));

		// Checked after writing, because the check runs on oc itself.
		if (!oc.isValid()) {
			showError("an observation needs a name and a type");
			return;
		}
		Configuration config = ConfigurationManager.getInstance().getCurrentConfiguration();
		// A null message means the observation passed the configuration's checks.
		String message = oc.getErrorMessage(config);
		if (message != null) {
			showError(message);
			return;
		}
		// The configuration is changed only after both checks pass, so a rejected OK leaves it
		// untouched.
		if (oldName != null) {
			config.removeObservationConfiguration(oldName);
		}
		config.addObservationConfiguration(oc);
		// The tab is refreshed before hiding, so the list shows the new or edited observation.
		tab.update();
		setVisible(false);
	}

	private void showError(String message) {
		JOptionPane.showMessageDialog(this, message, "invalid observation", JOptionPane.ERROR_MESSAGE);
	}

	/* Shows the form in the dialog, above an OK button that runs okAction and a cancel button. */
	static void showForm(final JDialog dialog, JPanel form, ActionListener okAction) {
		// The names let the buttons be found by name; the labels are only what is shown.
		JButton okButton = new JButton("OK");
		okButton.setName("ok");
		okButton.addActionListener(okAction);
		JButton cancelButton = new JButton("cancel");
		cancelButton.setName("cancel");
		// Cancel only hides; whatever an earlier rejected OK wrote into the object stays there.
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);

		JPanel content = new JPanel(new BorderLayout(5, 5));
		content.add(form, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		// pack sizes the dialog to the form's preferred size before it is centred on the owner.
		dialog.setContentPane(content);
		dialog.pack();
		dialog.setLocationRelativeTo(dialog.getOwner());
		dialog.setVisible(true);
	}

	static void addRow(JPanel form, String label, String name, JComponent component) {
		component.setName(name);
		form.add(new JLabel(label));
		form.add(component);
	}

	private static JTextField addText(JPanel form, String label, String name, String value) {
		// 15 is the preferred width in columns, not a length limit.
		JTextField field = new JTextField(value, 15);
		addRow(form, label, name, field);
		return field;
	}

	private static JCheckBox addCheck(JPanel form, String label, String name, boolean value) {
		JCheckBox box = new JCheckBox();
		box.setSelected(value);
		addRow(form, label, name, box);
		return box;
	}

	/* The trimmed text, or null if it is empty or the field is disabled. */
	static String textOrNull(JTextField field) {
		// Disabled fields give null even when they hold text, so settings a type cannot use are
		// written as unset.
		String text = field.getText().trim();
		if (!field.isEnabled() || text.length() == 0) {
			return null;
		}
		return text;
	}

	/* Whether the box is enabled and ticked. */
	private static boolean isOn(JCheckBox box) {
		// A ticked but disabled box counts as off, for the same reason.
		return box.isEnabled() && box.isSelected();
	}
}
