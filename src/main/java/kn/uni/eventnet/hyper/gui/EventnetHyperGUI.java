package kn.uni.eventnet.hyper.gui;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

import kn.uni.eventnet.hyper.config.ConfigurationManager;

/**
 * The main window: an "observations" and a "statistics" tab over the current configuration, and a
 * "configuration" menu to create, open, load, save, rename and switch configurations.
 */
@SuppressWarnings("serial")
public class EventnetHyperGUI extends JFrame {

	/* The window created last, or null while there is none. */
	private static EventnetHyperGUI instance = null;

	private final ConfigurationManager configManager;

	/**
	 * Returns the main window if one has been created.
	 * @return	the main window or <code>null</code>
	 */
	public static EventnetHyperGUI getInstanceOrNull() {
		return instance;
	}

	/**
	 * Creates the main window with its tabs and menu for the current configuration. The window is
	 * not shown yet.
	 */
	public EventnetHyperGUI() {
		// Set before the tabs are built, so getInstanceOrNull already returns this window during
		// reCreateContent. A later window replaces it.
		instance = this;
		this.configManager = ConfigurationManager.getInstance();
		// The tabs derive their bold header font from this one.
		setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
		// Closing the main window ends the whole program.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setSize(900, 600);
		// Null centers the window on the screen.
		setLocationRelativeTo(null);
		reCreateContent();
	}

	/**
	 * Returns this window, the owner of the dialogs.
	 * @return	this window
	 */
	public JFrame getFrame() {
		return this;
	}

	/**
	 * Rebuilds the tabs, the menu and the title from the current configuration.
	 */
	public void reCreateContent() {
		setTitle("configuration: " + configManager.getCurrentConfigurationName());
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("observations", new ObservationsTabContent(this).create());
		tabs.addTab("statistics", new StatisticsTabContent(this).create());
		// The old tabs are removed before the new pane is added, so each rebuild shows exactly one
		// tab pane.
		getContentPane().removeAll();
		getContentPane().add(tabs);
		// The switch submenu lists the configuration names, so the menu is rebuilt too.
		setJMenuBar(createMenuBar());
		// Components were exchanged in a window that may already be showing. Validate lays them
		// out again, and repaint clears what the old tabs drew.
		validate();
		repaint();
	}

	/* Builds the configuration menu; every item ends with reCreateContent. */
	private JMenuBar createMenuBar() {
		JMenu menu = new JMenu("configuration");

		JMenuItem newItem = new JMenuItem("new");
		newItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String name = JOptionPane.showInputDialog(EventnetHyperGUI.this, "name of the new configuration");
				// Cancel gives null and blank names are skipped, but the content is still rebuilt.
				if (name != null && name.trim().length() > 0) {
					configManager.createNewConfiguration(name.trim());
				}
				reCreateContent();
			}
		});
		menu.add(newItem);

		JMenuItem openItem = new JMenuItem("open");
		openItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				File file = chooseFile("open configuration file");
				if (file != null) {
					configManager.openConfiguration(file);
				}
				reCreateContent();
			}
		});
		menu.add(openItem);

		JMenuItem loadItem = new JMenuItem("load");
		loadItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				File file = chooseFile("load configuration file into the current configuration");
				if (file != null) {
					configManager.loadConfiguration(file);
				}
				reCreateContent();
			}
		});
		menu.add(loadItem);

		JMenuItem saveItem = new JMenuItem("save");
		saveItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				configManager.saveCurrentConfiguration();
				reCreateContent();
			}
		});
		menu.add(saveItem);

		JMenuItem saveAsItem = new JMenuItem("save as");
		saveAsItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				configManager.saveCurrentConfigurationAs();
				reCreateContent();
			}
		});
		menu.add(saveAsItem);

		JMenuItem renameItem = new JMenuItem("rename");
		renameItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String name = JOptionPane.showInputDialog(EventnetHyperGUI.this, "new name of the configuration",
						configManager.getCurrentConfigurationName());
				// Null and blank names are ignored by the manager.
				configManager.renameCurrentConfiguration(name);
				reCreateContent();
			}
		});
		menu.add(renameItem);

		JMenu switchMenu = new JMenu("switch");
		// The names are read once, when the menu is built. Every item ends with a rebuild, so the
		// list is renewed after each action.
		for (final String name : configManager.getConfigurationNames()) {
			JMenuItem item = new JMenuItem(name);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					configManager.switchToConfiguration(name);
					reCreateContent();
				}
			});
			switchMenu.add(item);
		}
		menu.add(switchMenu);

		JMenuBar bar = new JMenuBar();
		bar.add(menu);
		return bar;
	}

	/* Lets the user pick a file, starting in the directory of the last one; null if cancelled. */
	private File chooseFile(String title) {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(title);
		String lastFileName = EventnetGUIProperties.getInstance().getLastConfigurationFileName();
		if (lastFileName != null) {
			// A bare file name has no parent, and a null directory leaves the chooser in its
			// default directory.
			chooser.setCurrentDirectory(new File(lastFileName).getParentFile());
		}
		// The open dialog serves both open and load.
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			return chooser.getSelectedFile();
		}
		return null;
	}
}
