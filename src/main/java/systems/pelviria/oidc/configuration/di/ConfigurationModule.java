/*
 * Wires configuration into the injection graph: the datasource interface is bound to the
 * system-property implementation, and Configuration is produced by parsing through the repository.
 */
package systems.pelviria.oidc.configuration.di;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import systems.pelviria.oidc.configuration.Configuration;
import systems.pelviria.oidc.configuration.ConfigurationDatasource;
import systems.pelviria.oidc.configuration.ConfigurationRepository;
import systems.pelviria.oidc.configuration.SystemPropertyConfigurationDatasource;

@Module
public abstract class ConfigurationModule {

    @Binds
    @Singleton
    abstract ConfigurationDatasource provideConfigurationDatasource(SystemPropertyConfigurationDatasource datasource);

    @Singleton
    abstract ConfigurationRepository provideConfigurationRepository();

    /**
     * Singleton scope means parsing runs once per component, so property changes after the first
     * request for Configuration are not seen.
     */
    @Singleton
    @Provides
    static Configuration provideConfiguration(ConfigurationRepository repository) {
        return repository.parseConfiguration();
    }
}
