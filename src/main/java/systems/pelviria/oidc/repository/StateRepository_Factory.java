/*
 * Dagger factory that builds StateRepository instances. It holds no state, so one shared factory
 * instance, created lazily in a holder class, serves every caller of create(). get() itself builds
 * a new repository on every call.
 */
package systems.pelviria.oidc.repository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class StateRepository_Factory implements Factory<StateRepository> {
    @Override
    public StateRepository get() {
        return newInstance();
    }

    public static StateRepository_Factory create() {
        return InstanceHolder.INSTANCE;
    }

    public static StateRepository newInstance() {
        return new StateRepository();
    }

    /**
     * The holder class is initialized only when create() first reads it, and JVM class
     * initialization then creates the shared factory exactly once.
     */
    private static final class InstanceHolder {
        private static final StateRepository_Factory INSTANCE = new StateRepository_Factory();
    }
}
