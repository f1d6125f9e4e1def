/*
 * Exposes OpenID Connect sign-in as a plugin with two GET endpoints under /oidc, and shares the
 * parsed configuration through OidcService. init builds the object graph from the injected
 * services, logs the configuration, creates one account manager per provider and registers them
 * with account management. authorize redirects to a matching manager's authorization request URI,
 * and callback hands code and state to the callback use case and redirects to the URI it returns.
 * init must run before callback or getConfiguration give results.
 */
package systems.pelviria.oidc;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import systems.pelviria.accesscontrol.AccessControlService;
import systems.pelviria.accountmanagement.AccountManagementService;
import systems.pelviria.core.osgi.PluginActivator;
import systems.pelviria.core.service.Inject;
import systems.pelviria.oidc.configuration.Configuration;
import systems.pelviria.oidc.di.DaggerOidcComponent;
import systems.pelviria.oidc.di.OidcComponent;
import systems.pelviria.oidc.manager.OidcAccountManager;
import systems.pelviria.oidc.usecase.CreateOidcAccountManagerUseCase;
import systems.pelviria.oidc.usecase.HandleOAuthCallbackUseCase;
import systems.pelviria.oidc.usecase.LogConfigurationUseCase;

@Path("/oidc")
public class OidcPlugin extends PluginActivator implements OidcService {

    /**
     * Built once in init; supplies the configuration and every use case.
     */
    private OidcComponent component;

    private static final Logger logger = Logger.getLogger(OidcPlugin.class.getName());

    @Inject
    private AccessControlService accessControlService;

    @Inject
    private AccountManagementService accountManagementService;

    /**
     * Filled by the JAX-RS runtime and passed on to the callback use case.
     */
    @Context
    private HttpServletRequest request;

    private Configuration configuration;

    /**
     * Set in init; callback dereferences it, so it fails if called before init.
     */
    HandleOAuthCallbackUseCase handleOAuthCallbackUseCase;

    /**
     * Starts empty so authorize answers 404 before init; replaced by the list built in init.
     */
    private List<OidcAccountManager> accountManagerList = Collections.emptyList();

    public void serviceArrived(Object service) {
    }

    public void serviceGone(Object service) {
        // Unregisters the same managers that init registered.
        if (service instanceof AccountManagementService) {
            accountManagerList.forEach(accountManagementService::unregisterAccountManager);
        }
    }

    @Override
    public void init() {
        component = DaggerOidcComponent.builder()
                .accessControlService(accessControlService)
                .coreService(dmx)
                .accountManagementService(accountManagementService)
                .build();

        configuration = component.configuration();
        handleOAuthCallbackUseCase = component.handleOAuthCallbackUseCase();

        LogConfigurationUseCase logConfigurationUseCase = component.logConfigurationUseCase();
        logConfigurationUseCase.invoke(configuration);

        CreateOidcAccountManagerUseCase createOidcAccountManagerUseCase = component.createOidcAccountManagerUseCase();
        // Managers for which the use case returns null are dropped, so the list can be shorter
        // than the configured providers.
        accountManagerList = configuration.providerConfigurations
                .stream()
                .map(providerConfiguration -> createOidcAccountManagerUseCase.invoke(configuration, providerConfiguration))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        // Registration runs after the list is final, so serviceGone later unregisters exactly this
        // set.
        accountManagerList.forEach(accountManagementService::registerAccountManager);
    }

    @GET
    @Path("/authorize")
    public Response authorize(@QueryParam("providerKey") String providerKey) {
        // Only a mutable holder, because the lambda below cannot assign a local variable.
        AtomicReference<URI> requestUri = new AtomicReference<>(null);

        // Every manager is checked, so when several match, the last one in list order wins;
        // matching is by substring, so key "main" also matches a manager named "main-2".
        accountManagerList.forEach(oidcAccountManager -> {
            if (providerKey != null && oidcAccountManager.canProvideAuthRequestUri() && oidcAccountManager.name().contains(providerKey)) {
                requestUri.set(oidcAccountManager.newAuthRequestUri() );
            }
        });

        // A null key or no matching manager gives 404 instead of a redirect.
        return requestUri.get() != null
                ? Response.status(Response.Status.TEMPORARY_REDIRECT).location(requestUri.get()).build()
                : Response.status(Response.Status.NOT_FOUND).build();
    }

    @GET
    @Path("/callback")
    public Response callback(@QueryParam("code") String authorizationCode,
                             @QueryParam("state") String state) {

        // The use case gets the servlet request along with code and state and returns the
        // application URI to land on.
        URI appHomeUri = handleOAuthCallbackUseCase.invoke(this.request, authorizationCode, state);

        return Response
                .status(Response.Status.TEMPORARY_REDIRECT)
                .location(appHomeUri)
                .build();
    }

    @Override
    public Configuration getConfiguration() {
        // Null until init has run.
        return configuration;
    }
}
