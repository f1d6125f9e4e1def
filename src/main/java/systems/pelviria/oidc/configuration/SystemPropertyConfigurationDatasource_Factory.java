/*
 * Builds SystemPropertyConfigurationDatasource instances for the injection graph; the datasource
 * has no dependencies, so the factory holds no state and get creates a new one each call.
 */
package systems.pelviria.oidc.configuration;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SystemPropertyConfigurationDatasource_Factory implements Factory<SystemPropertyConfigurationDatasource> {
  @Override
  public SystemPropertyConfigurationDatasource get() {
    return newInstance();
  }

  // Hands out one shared factory, created on first use through the holder class.
  public static SystemPropertyConfigurationDatasource_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SystemPropertyConfigurationDatasource newInstance() {
    return new SystemPropertyConfigurationDatasource();
  }

  // Initialised by the JVM once, on first access to INSTANCE, even under concurrent calls.
  private static final class InstanceHolder {
    private static final SystemPropertyConfigurationDatasource_Factory INSTANCE = new SystemPropertyConfigurationDatasource_Factory();
  }
}
