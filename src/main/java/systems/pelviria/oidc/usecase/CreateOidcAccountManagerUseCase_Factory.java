/*
 * Dagger factory for CreateOidcAccountManagerUseCase. get() asks the provider for a
 * StateRepository and passes it to newInstance, which calls the package-private constructor.
 * create() wraps a given provider in a new factory. This class does not enforce the singleton
 * scope named in its metadata: each get() builds a new use case.
 */
package systems.pelviria.oidc.usecase;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import systems.pelviria.oidc.repository.StateRepository;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class CreateOidcAccountManagerUseCase_Factory implements Factory<CreateOidcAccountManagerUseCase> {
    /**
     * The provider is queried on each get() rather than when the factory is built, so the
     * repository need not exist yet when create() runs.
     */
    private final Provider<StateRepository> stateRepositoryProvider;

    public CreateOidcAccountManagerUseCase_Factory(Provider<StateRepository> stateRepositoryProvider) {
        this.stateRepositoryProvider = stateRepositoryProvider;
    }

    @Override
    public CreateOidcAccountManagerUseCase get() {
        return newInstance(stateRepositoryProvider.get());
    }

    public static CreateOidcAccountManagerUseCase_Factory create(Provider<StateRepository> stateRepositoryProvider) {
        return new CreateOidcAccountManagerUseCase_Factory(stateRepositoryProvider);
    }

    public static CreateOidcAccountManagerUseCase newInstance(StateRepository stateRepository) {
        return new CreateOidcAccountManagerUseCase(stateRepository);
    }
}
