/*
 * Builds the Swing tab that lists every observation of the current configuration as a grid of
 * rows, each with type, name, a shortened description and edit, remove and edit-copy buttons.
 * create() must run before update(), because update() swaps the inner grid inside the wrapper that
 * create() builds. One GridBagConstraints object is shared by all helpers: each places a component
 * at the current gridx/gridy and then moves that cursor, so the order of calls fixes the layout.
 */
package kn.uni.eventnet.hyper.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import kn.uni.eventnet.hyper.config.ConfigurationManager;
import kn.uni.eventnet.hyper.config.ObservationConfiguration;
import kn.uni.eventnet.hyper.gui.dialog.CreateObservationDialog;

public class ObservationsTabContent {

	private EventnetHyperGUI gui;
	private final ConfigurationManager configManager;
	/**
	 * Shared layout cursor; createContent resets gridx and gridy to 0, so every rebuild starts
	 * from the top row again.
	 */
	private GridBagConstraints gbc;
	private JPanel contentWrapper;
	private JPanel content;
	
	ObservationsTabContent(EventnetHyperGUI gui) {
		this.gui = gui;
		this.configManager = ConfigurationManager.getInstance();
		this.gbc = new GridBagConstraints();
	} 
	
	Component create() {
		this.contentWrapper = new JPanel(new BorderLayout(5,5));
		this.content = createContent();
		contentWrapper.add(content, BorderLayout.CENTER);
		return contentWrapper;
	}

	public void update() {
		contentWrapper.remove(content);
		content = createContent();
		contentWrapper.add(content, BorderLayout.CENTER);
		// The wrapper's children changed after it was shown, so validate lays it out again and the
		// new grid appears.
		contentWrapper.validate();
	}
	
	private JPanel createContent() {
		JPanel panel = new JPanel(new GridBagLayout());
		// These settings stay on the shared object across rebuilds; gridwidth needs no reset here
		// because addBoldWideLabel restores it to 1.
		gbc.ipadx = 5;
		gbc.ipady = 5;
		gbc.insets = new Insets(5,5,5,5);
		gbc.anchor = GridBagConstraints.WEST;
		

		gbc.gridx = 0;gbc.gridy = 0;
		JButton createObservationButton = new JButton("create observation");
		createObservationButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A blank configuration with a null name opens the dialog for creating a new
				// observation.
				CreateObservationDialog.getInstance(gui.getFrame()).createAndOpen(ObservationsTabContent.this,new ObservationConfiguration(),null);
			}
		});
		panel.add(createObservationButton, gbc);

		
		// Rows are button at 0, title at 1 (addBoldWideLabel then moves to 2), header labels at
		// columns 0 to 2 of row 2, and the first observation at row 3.
		gbc.gridy++; // next line
		// HEADER
		addBoldWideLabel(panel, "OBSERVATIONS:");
		addBoldLabel(panel, "type");
		addBoldLabel(panel, "name");
		addBoldLabel(panel, "description");
		
		// next line after header elements
		gbc.gridx = 0; gbc.gridy++;
		// Rows appear in the order getObservationNames returns them, each looked up again by name.
		for(String obsName:configManager.getCurrentConfiguration().getObservationNames()) {
			ObservationConfiguration oc = configManager.getCurrentConfiguration().getObservationConfiguration(obsName);
			addObservationRow(panel,oc);
		}
		
		return panel;
	}

	@SuppressWarnings("serial")
	private void addObservationRow(JPanel panel, final ObservationConfiguration obsConfig) {


		//type
		addLabel(panel, obsConfig.getObservationTypeName());
		
		// name
		addLabel(panel, obsConfig.getObservationName());
		
		// description
		String desc = obsConfig.getDescription();
		// A null description becomes an empty label and an empty tooltip.
		if (desc==null) desc="";
		String short_desc=desc;
		// A 25-character description shows as its first 20 characters plus " ...", while the
		// tooltip keeps the full text.
		if (short_desc.length()>20) {
			short_desc=short_desc.substring(0, 20)+" ...";
		}
		JLabel descLabel = addLabel(panel, short_desc);
		descLabel.setToolTipText(desc);
		
		// control stuff
		JButton editObservationButton = new JButton("edit");
		editObservationButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes a clone rather than the stored object, along with the current name.
				CreateObservationDialog.getInstance(gui.getFrame()).createAndOpen(ObservationsTabContent.this, obsConfig.clone(), obsConfig.getObservationName());
			}
		});
		// After the three labels gridx is 3, so this increment puts edit at column 4, remove at 5
		// and edit copy at 6.
		gbc.gridx++;
		panel.add(editObservationButton, gbc);
		JButton removeObservationButton = new JButton("remove");
		removeObservationButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Removes by name, then rebuilds the whole grid so the row disappears.
				configManager.getCurrentConfiguration().removeObservationConfiguration(obsConfig.getObservationName());
				update();
			}
		});
		gbc.gridx++;
		panel.add(removeObservationButton, gbc);
		JButton copyObservationButton = new JButton("edit copy");
		copyObservationButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A clone with a null name, the same null the create button passes.
				CreateObservationDialog.getInstance(gui.getFrame()).createAndOpen(ObservationsTabContent.this, obsConfig.clone(), null);
			}
		});
		gbc.gridx++;
		panel.add(copyObservationButton, gbc);
		
		// Back to column 0 of the next row for the following observation.
		gbc.gridx = 0; gbc.gridy++;
		
		
	}

	private void addBoldLabel(JPanel panel, String label) {
		JLabel jl = new JLabel(label); 
		panel.add(jl, gbc);
		jl.setFont(getBoldLabelFont());
		gbc.gridx++;
	}
	
	private JLabel addLabel(JPanel panel, String label) {
		JLabel jl = new JLabel(label);
		panel.add(jl, gbc);
		gbc.gridx++;
		return jl;
	}

	/**
	 * Spans all remaining columns, then restores single-cell width and moves to the next row; the
	 * next cell goes in column 0.
	 */
	private void addBoldWideLabel(JPanel panel, String label) {
		gbc.gridx = 0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		JLabel jl = new JLabel(label);
		panel.add(jl, gbc);
		jl.setFont(getBoldLabelFont());
		gbc.gridwidth = 1;
		gbc.gridy++;
	}
	
	private Font getBoldLabelFont() {
		// Two points larger than the GUI font, so a 12-point font gives a 14-point bold one.
		return new Font(gui.getFont().getFontName(), Font.BOLD, gui.getFont().getSize()+2);
	}
	
}
