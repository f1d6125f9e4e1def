/*
 * Adapts ConfigurationModule.provideConfiguration to the Factory interface: get fetches a
 * repository from its provider and returns the parsed Configuration. The singleton scope appears
 * only as metadata; this class caches nothing, so each direct get parses the properties again.
 */
package systems.pelviria.oidc.configuration.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import systems.pelviria.oidc.configuration.Configuration;
import systems.pelviria.oidc.configuration.ConfigurationRepository;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ConfigurationModule_ProvideConfigurationFactory implements Factory<Configuration> {
  private final Provider<ConfigurationRepository> repositoryProvider;

  public ConfigurationModule_ProvideConfigurationFactory(
      Provider<ConfigurationRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public Configuration get() {
    return provideConfiguration(repositoryProvider.get());
  }

  public static ConfigurationModule_ProvideConfigurationFactory create(
      Provider<ConfigurationRepository> repositoryProvider) {
    return new ConfigurationModule_ProvideConfigurationFactory(repositoryProvider);
  }

  public static Configuration provideConfiguration(ConfigurationRepository repository) {
    // A null result from the module method makes checkNotNullFromProvides throw
    // NullPointerException instead of passing null into the graph.
    return Preconditions.checkNotNullFromProvides(ConfigurationModule.provideConfiguration(repository));
  }
}
