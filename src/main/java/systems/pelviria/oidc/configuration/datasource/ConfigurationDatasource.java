package systems.pelviria.oidc.configuration.datasource;

public interface ConfigurationDatasource
{
    /**
     * Default for the one-argument getString, so an unset key reads as "" and is not mistaken for
     * a set value.
     */
    String EMPTY_STRING = "";

    /**
     * Retrieve a configuration value
     *
     * @param configurationKey Configuration key, should be considered case sensitive
     * @param defaultValue     Fallback value if the key is not set.
     * @return Configuration value or {@code defaultValue}
     */
    String getString(String configurationKey, String defaultValue);

    /**
     * Retrieve a configuration value
     *
     * @param configurationKey Configuration key, should be considered case sensitive
     * @return Configuration value or "" (empty string)
     *
     * @see ConfigurationDatasource#getString(String, String)
     */
    default String getString(final String configurationKey)
    {
        return getString(configurationKey, EMPTY_STRING);
    }

    /**
     * Retrieve a configuration value interpreted as <code>Boolean</code>.
     *
     * @param configurationKey The configuration key as <code>String</code>.
     * @return <code>true</code> if and only if the value is set and equals <code>"true"</code> case-insensitive.
     * Else <code>false</code>
     *
     * @see ConfigurationDatasource#getString(String)
     */
    default Boolean getBoolean(final String configurationKey)
    {
        // parseBoolean gives false for null, "", "yes" or "1"; only "true" in any letter case
        // gives true, so the boxed result is never null.
        return Boolean.parseBoolean(getString(configurationKey));
    }
}
