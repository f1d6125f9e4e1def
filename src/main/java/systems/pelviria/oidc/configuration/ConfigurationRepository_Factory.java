/*
 * Builds ConfigurationRepository instances for the injection graph. Each get asks the provider for
 * a datasource and constructs a new repository; the factory itself keeps no instance.
 */
package systems.pelviria.oidc.configuration;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ConfigurationRepository_Factory implements Factory<ConfigurationRepository> {
  private final Provider<ConfigurationDatasource> datasourceProvider;

  public ConfigurationRepository_Factory(Provider<ConfigurationDatasource> datasourceProvider) {
    this.datasourceProvider = datasourceProvider;
  }

  @Override
  public ConfigurationRepository get() {
    return newInstance(datasourceProvider.get());
  }

  // Static entry points let callers wrap a provider with create or build directly from a
  // datasource with newInstance.
  public static ConfigurationRepository_Factory create(
      Provider<ConfigurationDatasource> datasourceProvider) {
    return new ConfigurationRepository_Factory(datasourceProvider);
  }

  public static ConfigurationRepository newInstance(ConfigurationDatasource datasource) {
    return new ConfigurationRepository(datasource);
  }
}
