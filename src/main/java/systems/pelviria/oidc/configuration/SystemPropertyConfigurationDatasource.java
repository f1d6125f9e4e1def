/*
 * Reads settings from JVM system properties, returning the given default when a property is unset.
 */
package systems.pelviria.oidc.configuration;

import javax.inject.Inject;

public class SystemPropertyConfigurationDatasource implements ConfigurationDatasource {
    @Inject
    SystemPropertyConfigurationDatasource() {}

    @Override
    public String getString(final String key, final String defaultValue) {
        return System.getProperty(key, defaultValue);
    }
}
