/*
 * Supplies SystemPropertyConfigurationDatasource objects to Dagger: one shared factory, created
 * lazily, hands out a new datasource on every get call.
 */
package systems.pelviria.oidc.configuration.datasource;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({"unchecked", "rawtypes"})
public final class SystemPropertyConfigurationDatasource_Factory
    implements Factory<SystemPropertyConfigurationDatasource> {
  @Override
  public SystemPropertyConfigurationDatasource get() {
    // Each call builds a fresh datasource, so nothing is cached here.
    return newInstance();
  }

  public static SystemPropertyConfigurationDatasource_Factory create() {
    // The holder class is initialised only on first access, and JVM class initialisation runs
    // once, so every caller receives the same factory.
    return InstanceHolder.INSTANCE;
  }

  public static SystemPropertyConfigurationDatasource newInstance() {
    return new SystemPropertyConfigurationDatasource();
  }

  private static final class InstanceHolder {
    private static final SystemPropertyConfigurationDatasource_Factory INSTANCE =
        new SystemPropertyConfigurationDatasource_Factory();
  }
}
