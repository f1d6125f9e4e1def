/*
 * Builds an OidcAccountManager for one configured identity provider, enabling only the login flows
 * whose endpoints that provider's configuration sets. Every manager made by this instance receives
 * the same injected StateRepository. The callback handler also uses that repository, so it can
 * resolve authorizations started through any of these managers.
 */
package systems.pelviria.oidc.usecase;

import com.nimbusds.oauth2.sdk.util.StringUtils;

import java.net.URI;
import java.net.URISyntaxException;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

import systems.pelviria.oidc.configuration.Configuration;
import systems.pelviria.oidc.manager.AuthorizationCodeFlow;
import systems.pelviria.oidc.manager.OidcAccountManager;
import systems.pelviria.oidc.manager.PasswordGrantFlow;
import systems.pelviria.oidc.repository.StateRepository;

@Singleton
public class CreateOidcAccountManagerUseCase {

    private final StateRepository ongoingAuthorizations;

    @Inject
    CreateOidcAccountManagerUseCase(StateRepository stateRepository) {
        this.ongoingAuthorizations = stateRepository;
    }

    @Nullable
    public OidcAccountManager invoke(
            Configuration configuration,
            Configuration.ProviderConfiguration providerConfiguration
    ) {
        // The redirect URI is the host URL with "/oidc/callback" appended, so a host URL H yields
        // H/oidc/callback.
        String appRedirectUri = String.format("%s/oidc/callback", configuration.dmxHostUrl);
        try {
            // A null or blank authorization endpoint leaves the code flow null, and a null or
            // blank token endpoint does the same for the password grant. Both can be null at once,
            // giving a manager with neither flow.
            AuthorizationCodeFlow authorizationCodeFlow = StringUtils.isNotBlank(providerConfiguration.authorizationEndpoint) ?
                    new AuthorizationCodeFlow(appRedirectUri, providerConfiguration) :
                    null;
            PasswordGrantFlow passwordGrantFlow = StringUtils.isNotBlank(providerConfiguration.tokenEndpoint) ?
                    new PasswordGrantFlow(providerConfiguration) :
                    null;

            return new OidcAccountManager(
                    providerConfiguration.id,
                    ongoingAuthorizations,
                    passwordGrantFlow,
                    authorizationCodeFlow,
                    new URI(configuration.appHomeUrl)
            );
        } catch (URISyntaxException e) {
            // A URISyntaxException, such as one from a malformed appHomeUrl, makes the method
            // return null instead of throwing, so callers must handle a null manager.
            return null;
        }
    }
}
