/*
 * Assembles the OIDC object graph behind the OidcComponent interface from three services that the
 * caller supplies. Callers get a Builder, pass each service and call build, which creates
 * OidcComponentImpl. Its initialize method wires the providers once, in dependency order, and each
 * accessor afterwards just calls get on the matching provider. Most providers are wrapped in
 * DoubleCheck, so the component hands out one shared instance of each such object, created on
 * first request. The single StateRepository instance goes to both the account-manager use case and
 * the callback use case, so a callback can find the state that was stored when an authorization
 * request was built.
 */
package systems.pelviria.oidc.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import systems.pelviria.accesscontrol.AccessControlService;
import systems.pelviria.accountmanagement.AccountManagementService;
import systems.pelviria.core.service.CoreService;
import systems.pelviria.oidc.configuration.Configuration;
import systems.pelviria.oidc.configuration.ConfigurationDatasource;
import systems.pelviria.oidc.configuration.ConfigurationRepository;
import systems.pelviria.oidc.configuration.ConfigurationRepository_Factory;
import systems.pelviria.oidc.configuration.SystemPropertyConfigurationDatasource_Factory;
import systems.pelviria.oidc.configuration.di.ConfigurationModule_ProvideConfigurationFactory;
import systems.pelviria.oidc.repository.StateRepository;
import systems.pelviria.oidc.repository.StateRepository_Factory;
import systems.pelviria.oidc.usecase.CreateOidcAccountManagerUseCase;
import systems.pelviria.oidc.usecase.CreateOidcAccountManagerUseCase_Factory;
import systems.pelviria.oidc.usecase.HandleOAuthCallbackUseCase;
import systems.pelviria.oidc.usecase.HandleOAuthCallbackUseCase_Factory;
import systems.pelviria.oidc.usecase.LogConfigurationUseCase;
import systems.pelviria.oidc.usecase.LogConfigurationUseCase_Factory;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerOidcComponent {
  private DaggerOidcComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private CoreService coreService;

    private AccessControlService accessControlService;

    private AccountManagementService accountManagementService;

    private Builder() {
    }

    public Builder coreService(CoreService coreService) {
      // Preconditions.checkNotNull throws a NullPointerException at once for a null argument, so a
      // builder field can only be null if its setter was never called.
      this.coreService = Preconditions.checkNotNull(coreService);
      return this;
    }

    public Builder accessControlService(AccessControlService accessControlService) {
      this.accessControlService = Preconditions.checkNotNull(accessControlService);
      return this;
    }

    public Builder accountManagementService(AccountManagementService accountManagementService) {
      this.accountManagementService = Preconditions.checkNotNull(accountManagementService);
      return this;
    }

    /**
     * Fails with an IllegalStateException naming the missing type if any of the three setters was
     * not called. The checks run before the component is constructed, so no partial graph is ever
     * created.
     */
    public OidcComponent build() {
      Preconditions.checkBuilderRequirement(coreService, CoreService.class);
      Preconditions.checkBuilderRequirement(accessControlService, AccessControlService.class);
      Preconditions.checkBuilderRequirement(accountManagementService, AccountManagementService.class);
      return new OidcComponentImpl(coreService, accessControlService, accountManagementService);
    }
  }

  private static final class OidcComponentImpl implements OidcComponent {
    private final OidcComponentImpl oidcComponentImpl = this;

    private Provider<ConfigurationDatasource> provideConfigurationDatasourceProvider;

    private Provider<ConfigurationRepository> configurationRepositoryProvider;

    private Provider<Configuration> provideConfigurationProvider;

    private Provider<StateRepository> stateRepositoryProvider;

    private Provider<CreateOidcAccountManagerUseCase> createOidcAccountManagerUseCaseProvider;

    private Provider<LogConfigurationUseCase> logConfigurationUseCaseProvider;

    private Provider<CoreService> coreServiceProvider;

    private Provider<HandleOAuthCallbackUseCase> handleOAuthCallbackUseCaseProvider;

    private OidcComponentImpl(CoreService coreServiceParam,
        AccessControlService accessControlServiceParam,
        AccountManagementService accountManagementServiceParam) {

      initialize(coreServiceParam, accessControlServiceParam, accountManagementServiceParam);

    }

    /**
     * Assignment order matters: each provider is created before any factory that takes it as an
     * argument, for example stateRepositoryProvider before the two use-case providers. A field
     * read too early would pass null into the factory.
     */
    private void initialize(final CoreService coreServiceParam,
        final AccessControlService accessControlServiceParam,
        final AccountManagementService accountManagementServiceParam) {
      // The raw cast lets the factory for the system-property datasource serve as the
      // Provider<ConfigurationDatasource>, and DoubleCheck keeps one datasource for the
      // component's lifetime.
      this.provideConfigurationDatasourceProvider = DoubleCheck.provider((Provider) SystemPropertyConfigurationDatasource_Factory.create());
      // This provider is not wrapped in DoubleCheck, so each get builds a new repository. Its only
      // consumer here is the cached configuration provider below, so the configuration is computed
      // at most once per component.
      this.configurationRepositoryProvider = ConfigurationRepository_Factory.create(provideConfigurationDatasourceProvider);
      this.provideConfigurationProvider = DoubleCheck.provider(ConfigurationModule_ProvideConfigurationFactory.create(configurationRepositoryProvider));
      this.stateRepositoryProvider = DoubleCheck.provider(StateRepository_Factory.create());
      this.createOidcAccountManagerUseCaseProvider = DoubleCheck.provider(CreateOidcAccountManagerUseCase_Factory.create(stateRepositoryProvider));
      this.logConfigurationUseCaseProvider = DoubleCheck.provider(LogConfigurationUseCase_Factory.create());
      // InstanceFactory returns the caller's CoreService on every get, so the callback use case
      // uses the exact instance given to the builder.
      this.coreServiceProvider = InstanceFactory.create(coreServiceParam);
      this.handleOAuthCallbackUseCaseProvider = DoubleCheck.provider(HandleOAuthCallbackUseCase_Factory.create(stateRepositoryProvider, coreServiceProvider));
    }

    @Override
    public Configuration configuration() {
      return provideConfigurationProvider.get();
    }

    @Override
    public CreateOidcAccountManagerUseCase createOidcAccountManagerUseCase() {
      return createOidcAccountManagerUseCaseProvider.get();
    }

    @Override
    public LogConfigurationUseCase logConfigurationUseCase() {
      return logConfigurationUseCaseProvider.get();
    }

    @Override
    public HandleOAuthCallbackUseCase handleOAuthCallbackUseCase() {
      return handleOAuthCallbackUseCaseProvider.get();
    }

    @Override
    public StateRepository stateRepository() {
      return stateRepositoryProvider.get();
    }
  }
}
