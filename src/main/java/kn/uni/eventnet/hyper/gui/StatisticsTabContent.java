/*
 * Builds the Swing tab that lists every statistic of the current configuration as a grid of rows
 * with type, name, a shortened description and edit, remove and edit-copy buttons. create() must
 * be called before update(), which replaces the inner grid inside the wrapper create() made. All
 * helpers share one GridBagConstraints and advance its gridx/gridy after placing a component, so
 * call order decides each cell's position.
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
import kn.uni.eventnet.hyper.config.StatisticConfiguration;
import kn.uni.eventnet.hyper.gui.dialog.CreateStatisticDialog;

public class StatisticsTabContent {

	private EventnetHyperGUI gui;
	private final ConfigurationManager configManager;
	/**
	 * Shared layout cursor; createContent resets it to row 0 and column 0 on every rebuild.
	 */
	private GridBagConstraints gbc;
	private JPanel contentWrapper;
	private JPanel content;
	
	StatisticsTabContent(EventnetHyperGUI gui) {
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
		// Needed because components changed after the wrapper was shown; without it the old layout
		// stays in effect.
		contentWrapper.validate();
	}
	
	private JPanel createContent() {
		JPanel panel = new JPanel(new GridBagLayout());
		// These values persist on the shared object between rebuilds.
		gbc.ipadx = 5;
		gbc.ipady = 5;
		gbc.insets = new Insets(5,5,5,5);
		gbc.anchor = GridBagConstraints.WEST;
		

		gbc.gridx = 0;gbc.gridy = 0;
		JButton createStatisticButton = new JButton("create statistic");
		createStatisticButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A new blank configuration and a null name open the dialog to create a statistic.
				CreateStatisticDialog.getInstance(gui.getFrame()).createAndOpen(StatisticsTabContent.this,new StatisticConfiguration(),null);
			}
		});
		panel.add(createStatisticButton, gbc);

		
		// Title row is 1, header row 2, and statistic rows start at 3.
		gbc.gridy++; // next line
		// HEADER
		addBoldWideLabel(panel, "STATISTICS:");
		addBoldLabel(panel, "type");
		addBoldLabel(panel, "name");
		addBoldLabel(panel, "description");
		
		// next line after header elements
		gbc.gridx = 0; gbc.gridy++;
		// Rows follow the order of getStatisticNames, each configuration fetched again by name.
		for(String statName:configManager.getCurrentConfiguration().getStatisticNames()) {
			StatisticConfiguration sc = configManager.getCurrentConfiguration().getStatisticConfiguration(statName);
			addStatisticRow(panel,sc);
		}
		
		return panel;
	}

	@SuppressWarnings("serial")
	private void addStatisticRow(JPanel panel, final StatisticConfiguration statConfig) {


		//type
		addLabel(panel, statConfig.getStatisticTypeName());
		
		// name
		addLabel(panel, statConfig.getStatisticName());
		
		// description
		String desc = statConfig.getDescription();
		String short_desc=desc;
		// A null description is kept as null; a JLabel with null text shows nothing and a null
		// tooltip turns the tooltip off.
		if (short_desc!=null) {
			if (short_desc.length()>20) {
				// A 30-character description shows as 20 characters plus " ...", with the full
				// text in the tooltip.
				short_desc=short_desc.substring(0, 20)+" ...";
			}		
		}
		JLabel descLabel = addLabel(panel, short_desc);
		descLabel.setToolTipText(desc);
		
		// control stuff
		JButton editStatisticButton = new JButton("edit");
		editStatisticButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes a clone instead of the stored object, together with the existing name.
				CreateStatisticDialog.getInstance(gui.getFrame()).createAndOpen(StatisticsTabContent.this, statConfig.clone(), statConfig.getStatisticName());
			}
		});
		// Labels end at gridx 3, so the buttons land in columns 4, 5 and 6.
		gbc.gridx++;
		panel.add(editStatisticButton, gbc);
		JButton removeStatisticButton = new JButton("remove");
		removeStatisticButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Removes by name, then rebuilds the grid so the row is gone.
				configManager.getCurrentConfiguration().removeStatisticConfiguration(statConfig.getStatisticName());
				update();
			}
		});
		gbc.gridx++;
		panel.add(removeStatisticButton, gbc);
		JButton copyStatisticButton = new JButton("edit copy");
		copyStatisticButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Clone with a null name, like the create button's null.
				CreateStatisticDialog.getInstance(gui.getFrame()).createAndOpen(StatisticsTabContent.this, statConfig.clone(), null);
			}
		});
		gbc.gridx++;
		panel.add(copyStatisticButton, gbc);
		
		// Moves to column 0 of the next row.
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
	 * Spans the rest of the row, then resets gridwidth to 1 and advances to the next row.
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
		// Bold and two points larger than the GUI font, e.g. 12 becomes 14.
		return new Font(gui.getFont().getFontName(), Font.BOLD, gui.getFont().getSize()+2);
	}
	
}
