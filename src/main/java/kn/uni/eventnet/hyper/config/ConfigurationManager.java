package kn.uni.eventnet.hyper.config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileSystemView;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

import kn.uni.eventnet.hyper.gui.EventnetGUIProperties;
import kn.uni.eventnet.hyper.gui.EventnetHyperGUI;

import org.xml.sax.SAXException;

/**
 * This class is used to manage <code>Configuration</code>s.
 * It is an singleton class which can be created by invoking 
 * <code>getInstance</code>
 * A default <code>Configuration</code> is created and set to current.  
 */
public class ConfigurationManager {

	/* The instance of the singleton. */
	private static ConfigurationManager instance = null;

	/**
	 * Insertion order is kept, so getConfigurationNames lists configurations in the order they
	 * were first added; re-putting an existing name does not move it.
	 */
	private LinkedHashMap<String, Configuration> configs = new LinkedHashMap<String, Configuration>();
	private String curr_config_name;
	/* The files where the configurations were saved last, by configuration name. */
	private HashMap<String, File> config_files;

	/**
	 * Ensures that the singleton class is instantiated just once 
	 * and returns it.
	 * @return	the instance
	 */
	public static ConfigurationManager getInstance() {

		// Not synchronized: two threads calling this at the same time before the first call
		// completes could each create an instance.
		if (instance == null) {
			instance = new ConfigurationManager();
		}
		return instance;

	}

	/**
	 * Constructor for the singleton pattern. Private to prevent 
	 * instantiation.
	 */
	private ConfigurationManager() {
		// A configuration is only listed here after it has been written or loaded; a null entry
		// means a save has to ask for a file.
		config_files = new HashMap<String, File>();

		// The manager is never empty: the default configuration is registered and current from
		// construction on.
		Configuration c = new DefaultConfiguration();
		configs.put(c.getName(), c);
		curr_config_name = c.getName();
	}
	
	/**
	 * Switches to the specified configuration. 
	 * If configName is not known, nothing is done.
	 * @param configName	the name of the configuration swich to
	 * @return	the configuration 
	 */
	public Configuration switchToConfiguration(String configName) {
		// An unknown name changes nothing, and no save prompt is shown.
		if (configs.containsKey(configName)) {
			
			// save the old configuration before switching
			saveConfiguration(getCurrentConfiguration(), config_files.get(curr_config_name), true);
			
			// The switch happens even when the user declines the save or cancels the file dialog,
			// so unsaved changes stay only in memory.
			curr_config_name = configName;
		}
		return getCurrentConfiguration();	
	}
	
	/**
	 * Returns the name of the current configuration.
	 * @return	the name of the current configuration
	 */
	public String getCurrentConfigurationName(){
		return curr_config_name;
	}
	
	/**
	 * Returns the file of the current configuration. If it was not yet
	 * saved <code>null</code> is returned
	 * @return	the file of the current configuration or <code>null</code>
	 */
	private File getCurrentConfigurationFile() {
		return this.config_files.get(curr_config_name);
	}

	/**
	 * Returns the current configuration, or a new default configuration
	 * if no configuration is registered under the current name.
	 * @return	the current configuration
	 */
	public Configuration getCurrentConfiguration() {
		
		// Null only if the current name has no entry; the default returned then is not registered,
		// so edits to it are not kept.
		Configuration config = configs.get(curr_config_name);
		
		if (config == null) {
			config = new DefaultConfiguration();
		}
		return config;
	}
	
	/**
	 * Renames the current configuration to <code>newName</code>
	 * @param newName	the new name of the configuration
	 */
	public void renameCurrentConfiguration(String newName){
		
		// Null, empty or blank names are ignored; surrounding whitespace is trimmed off the stored
		// name.
		if ((newName != null) && (newName.trim().length() > 0)) {
			// Renaming to a name another configuration already holds overwrites that entry in both
			// maps.
			Configuration c = configs.get(curr_config_name);
			
			File current_file = config_files.get(curr_config_name);
			if (current_file != null) {
				config_files.remove(curr_config_name);
			}
				
			// The old key is removed before the new one is put, so renaming to the same trimmed
			// name keeps the single entry.
			configs.remove(curr_config_name);
			curr_config_name = newName.trim();
			config_files.remove(curr_config_name);

			c.setName(curr_config_name);
			configs.put(c.getName(), c);
			
			if (current_file != null) {
				config_files.put(c.getName(), current_file);
			}
		}
	}
	
	/**
	 * Returns the set of the names of all configurations.
	 * @return	the name of all configurations.
	 */
	public Set<String> getConfigurationNames() {
		// This is a live view of the map: later additions, removals and renames show through it,
		// and removing from it removes configurations.
		return configs.keySet();
	}
	
	/**
	 * Either saves the current configuration automatically, without
	 * interaction (if it has been saved to file before), or opens
	 * a <code>JFileChooser</code> for the user to specify a file 
	 * (if it has not yet been saved to file).
	 */
	public void saveCurrentConfiguration() {
		saveCurrentConfiguration(false);
	}
	
	
	/**
	 * If <code>ask</code> is <code>false</code> either saves the 
	 * current configuration automatically, without	interaction,
	 * or opens a <code>JFileChooser</code> for the user to specify
	 * a file (if it has not yet been saved to file).
	 * If <code>ask</code> is <code>true</code> first popus an option dialog 
	 * and asks the user, if the unsaved configuration should be saved.
	 * If the user answers <code>false</code> nothing is done.
	 * @param ask	if set to true user needs to confirm for the auto-save
	 */
	public void saveCurrentConfiguration(boolean ask) {
		saveConfiguration(getCurrentConfiguration(), getCurrentConfigurationFile(), ask);
	}


	/* Either saves automatically, without interaction
	 * (if configuration has been saved to file before),
	 * or opens a JFileChooser for the user to specify a file.
	 * If 'ask' is true first popus an option dialog and asks the user,
	 * if the unsaved changes should be saved. If 'false' is answered,
	 * nothing is done.
	 */
	private static void saveConfiguration(Configuration config, File outfile, boolean ask) {

		// if a configuration exists and has changed since last save: save configuration
		if ((config != null) && (config.hasUnsavedChanges())) {
			
			// Without a GUI, ask is ignored and doSave stays true; the missing-file branch below
			// is then the only thing that can stop the save.
			boolean doSave = true;
			if (ask) {

				// if a gui exists ask whether file should be saved
				EventnetHyperGUI gui = EventnetHyperGUI.getInstanceOrNull();
				if (gui != null) {
					int reply = JOptionPane.showOptionDialog(gui,
							"configuration " + config.getName() + " "
							+ "has unsaved changes.\n Do you wish to save it now?",
							"Save configuration?",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE, null, new String[]{"yes", "no"}, "yes");
					
					// store whether we should save
					if (reply == JOptionPane.YES_OPTION) {
						doSave = true;
					}
					else {
						doSave = false;
					}
				}
			}
			
			// if we want to save, but do not know the config file yet: ask for it
			if (doSave && (outfile == null || !outfile.exists())) {
				EventnetHyperGUI gui = EventnetHyperGUI.getInstanceOrNull();
				if (gui != null) {
					// just open open-file dialog if we have a gui
					JFileChooser configurationFileChooser = new JFileChooser();
					configurationFileChooser.setDialogTitle("save configuration file");
					configurationFileChooser.setApproveButtonText("save");

					String lastFileName = EventnetGUIProperties.getInstance()
							.getLastConfigurationFileName();
					// Only the directory of the last file is reused; the user still has to pick
					// the file name.
					if (lastFileName != null) {
						configurationFileChooser.setCurrentDirectory(new File(lastFileName).getParentFile());
					}

					int returnVal = configurationFileChooser.showOpenDialog(gui);
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						outfile = configurationFileChooser.getSelectedFile();
						EventnetGUIProperties.getInstance().setLastConfigurationFileName(outfile.getAbsolutePath());
					}
					// if no file is selected: don't save
					else {
						doSave = false;
					}
				}
				else {
					doSave = false;
				}
			}
			
			if (doSave) {
				try {
					// Any failure is only printed; the configuration stays marked unsaved and no
					// file is recorded.
					ConfigurationIO.writeConfiguration(config, outfile);
					
					// set saved
					config.hasBeenSaved();

					// update the file ref
					instance.config_files.put(config.getName(), outfile);
					
				} catch (XMLStreamException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Opens a <code>JFileChooser</code> for the user to specify a file
	 * the current configuration should be saved to.
	 */
	public void saveCurrentConfigurationAs() {
		saveCurrentConfigurationAs(false);
	}
	
	
	/**
	 * If <code>ask</code> is <code>false</code> opens a <code>JFileChooser</code>
	 * for the user to specify a file the current configuration should be saved to.
	 * If <code>ask</code> is <code>true</code> first popus an option dialog 
	 * and asks the user, if the unsaved configuration should be saved.
	 * If the user answers <code>false</code> nothing is done.
	 * @param ask	if set to true user needs to confirm for saving the configuration 
	 */
	public void saveCurrentConfigurationAs(boolean ask) {
		saveConfigurationAs(getCurrentConfiguration(), ask);
	}


	/* Opens a JFileChooser for the user to specify a file
	 * the configuration is saved to.
	 * If 'ask' is true first popus an option dialog and asks the user,
	 * if the unsaved changes should be saved. If 'false' is answered,
	 * nothing is done.
	 */
	private static void saveConfigurationAs(Configuration config, boolean ask) {

		// if a configuration exists: save it to a new file; with ask only if it has changed since
		// last save
		if ((config != null) && (!ask || config.hasUnsavedChanges())) {
			
			boolean doSave = true;
			if (ask) {

				// if a gui exists ask whether file should be saved
				EventnetHyperGUI gui = EventnetHyperGUI.getInstanceOrNull();
				if (gui != null) {
					int reply = JOptionPane.showOptionDialog(gui,
							"configuration " + config.getName() + " "
							+ "has unsaved changes.\n Do you wish to save it now?",
							"Save configuration?",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE, null, new String[]{"yes", "no"}, "yes");
					
					// store whether we should save
					if (reply == JOptionPane.YES_OPTION) {
						doSave = true;
					}
					else {
						doSave = false;
					}
				}
			}
			
			// if we want to save: ask for the file
			File outfile = null;
			if (doSave) {
				EventnetHyperGUI gui = EventnetHyperGUI.getInstanceOrNull();
				if (gui != null) {
					// just open open-file dialog if we have a gui
					JFileChooser configurationFileChooser = new JFileChooser();
					configurationFileChooser.setDialogTitle("save configuration file");
					configurationFileChooser.setApproveButtonText("save");

					String lastFileName = EventnetGUIProperties.getInstance().getLastConfigurationFileName();
					if (lastFileName != null) {
						// Suggests the configuration name plus ".txt" in the directory of the last
						// file used.
						configurationFileChooser.setSelectedFile(new File(new File(lastFileName).getParentFile(), config.getName()+".txt"));
					} 
					else {
						configurationFileChooser.setSelectedFile(new File(FileSystemView.getFileSystemView().getDefaultDirectory(), config.getName()+".txt"));
					}
					
					int returnVal = configurationFileChooser.showOpenDialog(gui);
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						outfile = configurationFileChooser.getSelectedFile();
						EventnetGUIProperties.getInstance().setLastConfigurationFileName(outfile.getAbsolutePath());
					}
					// if no file is selected: don't save
					else {
						doSave = false;
					}
				}
				else {
					doSave = false;
				}
			}
			
			// The outfile null check is redundant, because doSave is true only when a file was
			// picked.
			if (doSave && outfile != null) {
				try {
					ConfigurationIO.writeConfiguration(config, outfile);
					
					// set saved
					config.hasBeenSaved();

					// update the file ref
					instance.config_files.put(config.getName(), outfile);
					
				} catch (XMLStreamException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Creates a new configuration with default properties under the given
	 * name and makes it the current one. The user may first be asked to save
	 * the current configuration. If the name is already used, nothing is done.
	 * @param configName	The name of the new configuration
	 */
	public void createNewConfiguration(String configName) {
		
		// An existing name leaves everything as it is, including which configuration is current.
		if (!configs.containsKey(configName)) {
		
			// The current configuration is offered for saving before the new one replaces it as
			// current.
			saveCurrentConfiguration(true);
			
			Configuration c = new DefaultConfiguration();
			c.setName(configName);
			configs.put(c.getName(), c);
			
			curr_config_name = c.getName();
			
		}
	}
	
	/**
	 * Opens the given configuration file.
	 * Creates a new <code>Configuration</code>, loads it and switches to it.
	 */
	public void openConfiguration(File file) {
		
		// load a configuration
		Configuration config = new DefaultConfiguration();
		try {
			// The name read from the file decides the key; a loaded name equal to an existing one
			// replaces that configuration and its file.
			ConfigurationIO.loadConfiguration(config, file);
			
			// offer to save the configuration that the loaded one replaces; that save may have
			// written this file, so it is read again
			if (configs.containsKey(config.getName())) {
				saveConfiguration(configs.get(config.getName()), config_files.get(config.getName()), true);
				ConfigurationIO.loadConfiguration(config, file);
			}
			
			// put configuration to list
			configs.put(config.getName(), config);
			
			// put file to list
			config_files.put(config.getName(), file);
			
			// set saved
			config.hasBeenSaved();
			
			// The switch tries to save the previous configuration; when the names are equal it was
			// offered above, before it was replaced.
			switchToConfiguration(config.getName());
			
			// reset the gui
			EventnetHyperGUI gui = EventnetHyperGUI.getInstanceOrNull();
			if (gui != null) {
				gui.reCreateContent();
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		// Runs even if loading failed, so a bad file is still remembered as the last one.
		EventnetGUIProperties.getInstance().setLastConfigurationFileName(file.getAbsolutePath());
	}
	
	
	/**
	 * Loads the given configuration file into the current configuration.
	 */
	public void loadConfiguration(File file) {
		// load the configuration into the current configuration
		Configuration config = getCurrentConfiguration();
		// Never true, since getCurrentConfiguration does not return null.
		if (config == null) {
			config = new DefaultConfiguration();
		}
		
		// Loading can change the name, which is why the old key has to be removed afterwards.
		String oldName = config.getName(); // store old name for later
		
		try {
			ConfigurationIO.loadConfiguration(config, file);
			
			// put (or update) configuration to list
			configs.put(config.getName(), config);
			
			// put (or update) file to list
			config_files.put(config.getName(), file);
			
			// set saved
			config.hasBeenSaved();
			
			// The new key is put before the old one is removed, so the configuration is never
			// missing from the map.
			curr_config_name = config.getName();
			
			// remove configuration and file entries under old name
			if (!config.getName().equals(oldName)) {
				// If the loaded name belongs to another configuration, that entry was replaced by
				// the put above.
				configs.remove(oldName);
				config_files.remove(oldName);
			}
			
			// reset the gui
			EventnetHyperGUI gui = EventnetHyperGUI.getInstanceOrNull();
			if (gui != null) {
				gui.reCreateContent();
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		EventnetGUIProperties.getInstance().setLastConfigurationFileName(file.getAbsolutePath());
	}

}
