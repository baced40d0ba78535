package kn.uni.eventnet.hyper.gui.dialog;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import kn.uni.eventnet.hyper.config.Configuration;
import kn.uni.eventnet.hyper.config.ConfigurationManager;
import kn.uni.eventnet.hyper.config.StatisticConfiguration;
import kn.uni.eventnet.hyper.data.stat.dhe.DirHyperedgeNetworkStatistic;
import kn.uni.eventnet.hyper.data.stat.dhe.DirHyperedgeNodeStat;
import kn.uni.eventnet.hyper.data.stat.dhe.DirHyperedgeRepetition;
import kn.uni.eventnet.hyper.data.stat.dhe.DirHyperedgeSize;
import kn.uni.eventnet.hyper.data.stat.dhe.DirHyperedgeSparseNeighborIDStatistic;
import kn.uni.eventnet.hyper.data.stat.dhe.DirHyperedgeSparseNodeIDStatistic;
import kn.uni.eventnet.hyper.data.stat.old.dhe.DirHyperedgeSrcTrgCatCovarDiff;
import kn.uni.eventnet.hyper.data.stat.old.dhe.DirHyperedgeSrcTrgCovarDiff;
import kn.uni.eventnet.hyper.data.stat.old.dhe.DirHyperedgeSrcTrgCovarFracNonNA;
import kn.uni.eventnet.hyper.data.stat.old.dhe.DirHyperedgeSubReciprocationAvg;
import kn.uni.eventnet.hyper.data.stat.old.dhe.DirHyperedgeSubReciprocationSum;
import kn.uni.eventnet.hyper.data.stat.old.dhe.DirHyperedgeSubRepetitionAvg;
import kn.uni.eventnet.hyper.gui.StatisticsTabContent;

/**
 * Form to create or edit one statistic of the current configuration: name, type and description.
 */
@SuppressWarnings("serial")
public class CreateStatisticDialog extends JDialog {

	/* The type names offered, one for each statistic class. */
	private static final String[] TYPE_NAMES = new String[] {
			DirHyperedgeNetworkStatistic.TYPE_NAME,
			DirHyperedgeNodeStat.TYPE_NAME,
			DirHyperedgeRepetition.TYPE_NAME,
			DirHyperedgeSize.TYPE_NAME,
			DirHyperedgeSparseNeighborIDStatistic.TYPE_NAME,
			DirHyperedgeSparseNodeIDStatistic.TYPE_NAME,
			DirHyperedgeSrcTrgCatCovarDiff.TYPE_NAME,
			DirHyperedgeSrcTrgCovarDiff.TYPE_NAME,
			DirHyperedgeSrcTrgCovarFracNonNA.TYPE_NAME,
			DirHyperedgeSubReciprocationAvg.TYPE_NAME,
			DirHyperedgeSubReciprocationSum.TYPE_NAME,
			DirHyperedgeSubRepetitionAvg.TYPE_NAME };

	/**
	 * There is one dialog for each owner frame, as in CreateObservationDialog.
	 */
	private static CreateStatisticDialog instance = null;

	private StatisticsTabContent tab;
	private StatisticConfiguration sc;
	/* The name the statistic had before editing, null when it is new. */
	private String oldName;

	private JTextField nameField;
	private JComboBox<String> typeBox;
	private JTextField descriptionField;

	/**
	 * Returns the dialog owned by the given frame, creating it if needed.
	 * @param frame	the owner
	 * @return	the dialog
	 */
	public static CreateStatisticDialog getInstance(JFrame frame) {
		if (instance == null || instance.getOwner() != frame) {
			instance = new CreateStatisticDialog(frame);
		}
		return instance;
	}

	private CreateStatisticDialog(JFrame frame) {
		super(frame, false);
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
	}

	/**
	 * Fills the form with the settings of <code>sc</code> and shows it. OK writes the form into
	 * <code>sc</code> and puts it into the current configuration in place of <code>oldName</code>.
	 * @param tab	the tab to update after OK
	 * @param sc	the statistic to edit (a new one or a clone)
	 * @param oldName	the name of the edited statistic, or null to add a new one
	 */
	public void createAndOpen(StatisticsTabContent tab, StatisticConfiguration sc, String oldName) {
		this.tab = tab;
		this.sc = sc;
		this.oldName = oldName;
		setTitle(oldName == null ? "create statistic" : "edit statistic " + oldName);

		// Two columns hold one label and value pair per row, so the three settings make three
		// rows.
		JPanel form = new JPanel(new GridLayout(0, 2, 5, 5));
		nameField = new JTextField(sc.getStatisticName(), 20);
		CreateObservationDialog.addRow(form, "name", "name", nameField);
		// The list offers only the types in TYPE_NAMES.
		typeBox = new JComboBox<String>(TYPE_NAMES);
		if (sc.getStatisticTypeName() != null) {
			// A stored type that is not in TYPE_NAMES leaves the first entry selected, because the
			// box is not editable. OK then stores that entry as the type.
			typeBox.setSelectedItem(sc.getStatisticTypeName());
		}
		CreateObservationDialog.addRow(form, "type", "type", typeBox);
		descriptionField = new JTextField(sc.getDescription(), 20);
		CreateObservationDialog.addRow(form, "description", "description", descriptionField);

		// The OK and cancel buttons and the layout are shared with the observation form.
		CreateObservationDialog.showForm(this, form, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok();
			}
		});
	}

	/**
	 * The OK action: writes the form into the statistic; if it is valid, replaces
	 * <code>oldName</code> by it in the current configuration, updates the tab and closes. Else it
	 * shows a message and stays open.
	 */
	void ok() {
		// There is nothing to parse, so sc is changed at once. An invalid form leaves sc changed
		// but the configuration untouched.
		sc.setStatisticName(CreateObservationDialog.textOrNull(nameField));
		sc.setStatisticTypeName((String) typeBox.getSelectedItem());
		sc.setDescription(CreateObservationDialog.textOrNull(descriptionField));
		if (!sc.isValid()) {
			JOptionPane.showMessageDialog(this, "a statistic needs a name and a type", "invalid statistic",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		Configuration config = ConfigurationManager.getInstance().getCurrentConfiguration();
		// The old entry is removed before the edited one is added, so a renamed statistic leaves
		// no entry under its old name.
		if (oldName != null) {
			config.removeStatisticConfiguration(oldName);
		}
		config.addStatisticConfiguration(sc);
		tab.update();
		setVisible(false);
	}
}
