/*
 * Answers configuration lookups from JVM system properties, falling back to the supplied default
 * when a property is unset; instances come through dependency injection.
 */
package systems.pelviria.oidc.configuration.datasource;

import javax.inject.Inject;

public class SystemPropertyConfigurationDatasource implements ConfigurationDatasource
{
    @Inject
    SystemPropertyConfigurationDatasource()
    {
    }

    @Override
    public String getString(final String configurationKey, final String defaultValue)
    {
        return System.getProperty(configurationKey, defaultValue);
    }
}
