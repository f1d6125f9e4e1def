/*
 * Marks the three use cases and StateRepository as singleton-scoped members of the OIDC graph
 * through abstract methods that take no parameters. The component still creates these types
 * through their own factories and caches one instance of each.
 */
package systems.pelviria.oidc.di;

import dagger.Module;

import javax.inject.Singleton;

import systems.pelviria.oidc.repository.StateRepository;
import systems.pelviria.oidc.usecase.CreateOidcAccountManagerUseCase;
import systems.pelviria.oidc.usecase.HandleOAuthCallbackUseCase;
import systems.pelviria.oidc.usecase.LogConfigurationUseCase;

@Module
public abstract class PluginModule {
    @Singleton
    abstract CreateOidcAccountManagerUseCase provideCreateOidcAccountManagerUseCase();

    @Singleton
    abstract LogConfigurationUseCase provideLogConfigurationUseCase();

    @Singleton
    abstract HandleOAuthCallbackUseCase provideHandleOAuthCallbackUseCase();

    @Singleton
    abstract StateRepository provideStateRepository();

}
