/*
 * Dagger factory for LogConfigurationUseCase, which has no dependencies, so create() hands out one
 * shared, stateless factory instance. get() and newInstance() build a new use case on each call.
 */
package systems.pelviria.oidc.usecase;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class LogConfigurationUseCase_Factory implements Factory<LogConfigurationUseCase> {
    @Override
    public LogConfigurationUseCase get() {
        return newInstance();
    }

    public static LogConfigurationUseCase_Factory create() {
        return InstanceHolder.INSTANCE;
    }

    public static LogConfigurationUseCase newInstance() {
        return new LogConfigurationUseCase();
    }

    /**
     * The holder class is initialized on the first create() call, which builds the shared factory
     * once.
     */
    private static final class InstanceHolder {
        private static final LogConfigurationUseCase_Factory INSTANCE = new LogConfigurationUseCase_Factory();
    }
}
