/*
 * Adapts one OIDC provider to the platform's AccountManager interface under the name OIDC: plus
 * the provider ID; for example, provider ID main gives OIDC:main. Password logins go through
 * PasswordGrantFlow. Browser logins start in newAuthRequestUri, which stores a pending
 * authorization in the shared StateRepository and returns the provider URI carrying the resulting
 * state. When the provider later redirects back, whoever looks up that state calls the stored
 * callback, which finishes the code exchange through AuthorizationCodeFlow. Account creation and
 * password changes are refused.
 */
package systems.pelviria.oidc.manager;

import com.nimbusds.oauth2.sdk.ParseException;
import com.nimbusds.oauth2.sdk.id.State;
import com.nimbusds.oauth2.sdk.token.Tokens;

import java.io.IOException;
import java.net.URI;

import javax.annotation.Nullable;

import systems.pelviria.accountmanagement.AccountManager;
import systems.pelviria.accountmanagement.CheckCredentialsResult;
import systems.pelviria.core.service.accesscontrol.Credentials;
import systems.pelviria.oidc.repository.StateRepository;

/**
 * The {@link AccountManager} implementation for OIDC.
 */
public class OidcAccountManager implements AccountManager {

    public static final String NAME_PREFIX = "OIDC:";

    private final String name;
    private final StateRepository ongoingAuthorizations;

    private final PasswordGrantFlow passwordGrantFlow;
    private final AuthorizationCodeFlow authorizationCodeFlow;

    private final URI appHomeUri;

    public OidcAccountManager(String providerId, StateRepository ongoingAuthorizations, PasswordGrantFlow passwordGrantFlow,
                              AuthorizationCodeFlow authorizationCodeFlow, URI appHomeUri) {
        this.name = NAME_PREFIX + providerId;
        this.ongoingAuthorizations = ongoingAuthorizations;
        this.passwordGrantFlow = passwordGrantFlow;
        this.authorizationCodeFlow = authorizationCodeFlow;
        this.appHomeUri = appHomeUri;
    }

    /**
     * The authorization code flow is optional, so callers must check this before calling
     * newAuthRequestUri. Otherwise that method throws a NullPointerException after it has already
     * stored an authorization.
     */
    public boolean canProvideAuthRequestUri() {
        return authorizationCodeFlow != null;
    }

    public URI newAuthRequestUri() {
        State state = ongoingAuthorizations.addAuthorization(new StateRepository.Authorization() {
            @Override
            @Nullable
            public Tokens callback(String authorizationCode)
                    throws IOException, ParseException, java.text.ParseException {
                return authorizationCodeFlow.handleCallback(authorizationCode);
            }

            @Override
            public URI getAppHomeUri() {
                return appHomeUri;
            }
        });
        return authorizationCodeFlow.getAuthRequestUri(state);
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public void createAccount(Credentials credentials) {
        throw new RuntimeException("Not supported");
    }

    @Override
    public void changePassword(Credentials credentials, Credentials newCredentials) {
        throw new RuntimeException("Not supported");
    }

    @Override
    public void onUsernameDeleted(String username) {
        // No implementation.
    }

    @Override
    public CheckCredentialsResult checkCredentials(Credentials credentials) {
        try {
            // A successful password grant returns lookupOrCreationRequired rather than a final
            // result, and a rejected one returns failed. I/O and response-parse errors are
            // rethrown unchecked because an overriding method that declares no checked exceptions
            // cannot throw them.
            return passwordGrantFlow.login(credentials.username, credentials.password)
                    ? CheckCredentialsResult.lookupOrCreationRequired()
                    : CheckCredentialsResult.failed();
        } catch (IOException | ParseException e) {
            throw new RuntimeException(e);
        }
    }

}
