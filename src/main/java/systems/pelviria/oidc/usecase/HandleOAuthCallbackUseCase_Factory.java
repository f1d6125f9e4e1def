/*
 * Dagger factory that builds HandleOAuthCallbackUseCase from two providers. One supplies the
 * StateRepository whose states it consumes, and the other supplies the CoreService it fires login
 * events through. Each get() queries both providers and passes the results to newInstance, which
 * calls the package-private constructor, so every call builds a fresh use case. This class does
 * not apply the singleton scope noted in the metadata.
 */
package systems.pelviria.oidc.usecase;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import systems.pelviria.core.service.CoreService;
import systems.pelviria.oidc.repository.StateRepository;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class HandleOAuthCallbackUseCase_Factory implements Factory<HandleOAuthCallbackUseCase> {
    private final Provider<StateRepository> repositoryProvider;

    private final Provider<CoreService> dmxProvider;

    public HandleOAuthCallbackUseCase_Factory(
            Provider<StateRepository> repositoryProvider,
            Provider<CoreService> dmxProvider
    ) {
        this.repositoryProvider = repositoryProvider;
        this.dmxProvider = dmxProvider;
    }

    @Override
    public HandleOAuthCallbackUseCase get() {
        // The repository is fetched first and the core service second, matching the constructor's
        // parameter order.
        return newInstance(repositoryProvider.get(), dmxProvider.get());
    }

    public static HandleOAuthCallbackUseCase_Factory create(
            Provider<StateRepository> repositoryProvider,
            Provider<CoreService> dmxProvider
    ) {
        return new HandleOAuthCallbackUseCase_Factory(repositoryProvider, dmxProvider);
    }

    public static HandleOAuthCallbackUseCase newInstance(StateRepository repository, CoreService dmx) {
        return new HandleOAuthCallbackUseCase(repository, dmx);
    }
}
