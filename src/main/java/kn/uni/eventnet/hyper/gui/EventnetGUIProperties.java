package kn.uni.eventnet.hyper.gui;

/**
 * Settings the GUI remembers while the program runs. Nothing is written to disk.
 */
public class EventnetGUIProperties {

	/* The instance of the singleton. */
	private static EventnetGUIProperties instance = null;

	/* The absolute path of the configuration file used last, or null. */
	private String lastConfigurationFileName;

	/**
	 * Returns the one instance, creating it on the first call.
	 * @return	the instance
	 */
	public static EventnetGUIProperties getInstance() {
		// The first call creates the instance. Nothing is written to disk, so after every program
		// start the last file name is null again.
		if (instance == null) {
			instance = new EventnetGUIProperties();
		}
		return instance;
	}

	/* Private for the singleton pattern. */
	private EventnetGUIProperties() {
	}

	/**
	 * Returns the absolute path of the configuration file used last.
	 * @return	the path, or null if no file was used yet
	 */
	public String getLastConfigurationFileName() {
		return lastConfigurationFileName;
	}

	/**
	 * Remembers the absolute path of the configuration file used last.
	 * @param lastConfigurationFileName	the path
	 */
	public void setLastConfigurationFileName(String lastConfigurationFileName) {
		// Callers here use only the parent directory of this path, as the starting directory of
		// the file chooser.
		this.lastConfigurationFileName = lastConfigurationFileName;
	}
}
