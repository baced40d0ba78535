package kn.uni.eventnet.hyper.config;

/**
 * Settings for one statistic: its name, the name of its statistic type and a description.
 */
public class StatisticConfiguration {

	private String statisticName;
	private String statisticTypeName;
	private String description;

	/**
	 * Creates a statistic configuration with all settings null.
	 */
	public StatisticConfiguration() {
	}

	/**
	 * Returns a copy holding the same settings.
	 * @return	the copy
	 */
	@Override
	public StatisticConfiguration clone() {
		// The fields are immutable strings, so copying the references gives an independent copy.
		StatisticConfiguration sc = new StatisticConfiguration();
		sc.statisticName = this.statisticName;
		sc.statisticTypeName = this.statisticTypeName;
		sc.description = this.description;
		return sc;
	}

	/**
	 * Only the two names are checked; an empty string counts as missing.
	 * @return	true if the name and the type name are set
	 */
	public boolean isValid() {
		// The description is not checked, and a name made only of blanks counts as set.
		if (this.statisticName == null || this.statisticName.length() <= 0
				|| this.statisticTypeName == null || this.statisticTypeName.length() <= 0) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the name of the statistic.
	 * @return	the name
	 */
	public String getStatisticName() {
		return this.statisticName;
	}

	/**
	 * Sets the name of the statistic.
	 * @param statisticName	the name
	 */
	public void setStatisticName(String statisticName) {
		// After the configuration is added to a Configuration, renaming it here leaves it under
		// its old key there, with no change marked.
		this.statisticName = statisticName;
	}

	/**
	 * Returns the name of the statistic type.
	 * @return	the type name
	 */
	public String getStatisticTypeName() {
		return this.statisticTypeName;
	}

	/**
	 * Sets the name of the statistic type.
	 * @param statisticTypeName	the type name
	 */
	public void setStatisticTypeName(String statisticTypeName) {
		this.statisticTypeName = statisticTypeName;
	}

	/**
	 * Returns the description.
	 * @return	the description
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * Sets the description.
	 * @param description	the description
	 */
	public void setDescription(String description) {
		this.description = description;
	}
}
