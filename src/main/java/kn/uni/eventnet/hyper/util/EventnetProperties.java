package kn.uni.eventnet.hyper.util;

/**
 * Program-wide settings shared by the command-line tools.
 */
public class EventnetProperties {

	private static EventnetProperties instance = null;

	/**
	 * This class has no setter, so the value is always 6.
	 */
	private int decimalDigits = 6;

	private EventnetProperties() {
	}

	/**
	 * Returns the one instance of the properties.
	 * 
	 * @return	the properties
	 */
	public static EventnetProperties getInstance() {
		if (instance == null) {
			instance = new EventnetProperties();
		}
		return instance;
	}

	/**
	 * Returns the number of fraction digits with which values are printed.
	 * 
	 * @return	the number of fraction digits
	 */
	public int getDecimalDigits() {
		return this.decimalDigits;
	}
}
