/*
 * Declares the singleton-scoped OIDC component. Its graph draws on ConfigurationModule and
 * PluginModule, and CoreService, AccessControlService and AccountManagementService must be
 * supplied from outside. The five accessors are how outside code reaches the configuration, the
 * three use cases and the shared StateRepository. Singleton objects are scoped to one component
 * instance, not to the whole process.
 */
package systems.pelviria.oidc.di;

import dagger.Component;

import javax.inject.Singleton;

import systems.pelviria.accesscontrol.AccessControlService;
import systems.pelviria.accountmanagement.AccountManagementService;
import systems.pelviria.core.service.CoreService;
import systems.pelviria.oidc.configuration.Configuration;
import systems.pelviria.oidc.configuration.di.ConfigurationModule;
import systems.pelviria.oidc.repository.StateRepository;
import systems.pelviria.oidc.usecase.CreateOidcAccountManagerUseCase;
import systems.pelviria.oidc.usecase.HandleOAuthCallbackUseCase;
import systems.pelviria.oidc.usecase.LogConfigurationUseCase;

@Singleton
@Component(modules = {ConfigurationModule.class, PluginModule.class}, dependencies = {CoreService.class,AccessControlService.class, AccountManagementService.class})
public interface OidcComponent {
    Configuration configuration();
    CreateOidcAccountManagerUseCase createOidcAccountManagerUseCase();
    LogConfigurationUseCase logConfigurationUseCase();
    HandleOAuthCallbackUseCase handleOAuthCallbackUseCase();

    StateRepository stateRepository();
}
