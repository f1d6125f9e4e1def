/*
 * Completes an authorization-code login when the provider redirects back. It checks the code,
 * consumes the pending authorization that matches the state, and exchanges the code for tokens
 * through that authorization. It then logs the user into the HTTP session. The username is the
 * preferred_username claim, read from the ID token for an OpenID Connect response and otherwise
 * from the access token parsed as a signed JWT. After storing the name in the session, it changes
 * the session id and fires the post-login event through the core service. The result is the app
 * home URI that the authorization carries.
 */
package systems.pelviria.oidc.usecase;

import com.nimbusds.jwt.SignedJWT;
import com.nimbusds.oauth2.sdk.id.State;
import com.nimbusds.oauth2.sdk.token.Tokens;
import com.nimbusds.oauth2.sdk.util.StringUtils;
import com.nimbusds.openid.connect.sdk.token.OIDCTokens;

import java.io.IOException;
import java.net.URI;
import java.text.ParseException;
import java.util.logging.Logger;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.servlet.http.HttpServletRequest;

import systems.pelviria.accesscontrol.event.PostLoginUser;
import systems.pelviria.accountmanagement.AccountManagementService;
import systems.pelviria.core.service.CoreService;
import systems.pelviria.core.service.DMXEvent;
import systems.pelviria.core.service.EventListener;
import systems.pelviria.oidc.repository.StateRepository;

@Singleton
public class HandleOAuthCallbackUseCase {

    private static final Logger logger = Logger.getLogger(HandleOAuthCallbackUseCase.class.getName());
    private final StateRepository repository;
    private final CoreService dmx;
    private AccountManagementService accountManagementService;

    @Inject
    HandleOAuthCallbackUseCase(
            StateRepository repository,
            CoreService dmx
    ) {
        this.repository = repository;
        this.dmx = dmx;
    }

    public URI invoke(HttpServletRequest servletRequest, String authorizationCode, String stateStr) {
        if (authorizationCode == null || StringUtils.isBlank(authorizationCode)) {
            throw new IllegalArgumentException("Authorization code not provided");
        }
        logger.info("Callback with state: " + stateStr);
        // Removing the entry rather than reading it means a repeated callback with the same state
        // finds nothing and is rejected below.
        StateRepository.Authorization authorization = repository.removeAuthorization(new State(stateStr));
        if (authorization == null) {
            throw new IllegalArgumentException("State not known or already used");
        }
        try {
            Tokens tokens = authorization.callback(authorizationCode);
            if (tokens instanceof OIDCTokens) {
                String username = tokens.toOIDCTokens().getIDToken().getJWTClaimsSet().getStringClaim("preferred_username");
                logger.info(String.format("received OpenID Connect tokens. Username: %s", username));
                login(username, servletRequest);
            } else {
                // A plain OAuth response has no ID token, so the access token value is parsed as a
                // signed JWT. A token that is not a JWT makes parse throw
                // java.text.ParseException, which is wrapped below.
                SignedJWT jwt = SignedJWT.parse(tokens.getAccessToken().getValue());
                String username = jwt.getJWTClaimsSet().getStringClaim("preferred_username");
                logger.info(String.format("received OAuth tokens. Username: %s", username));
                login(username, servletRequest);
            }
            return authorization.getAppHomeUri();

        } catch (ParseException | com.nimbusds.oauth2.sdk.ParseException | IOException e) {
            // Exchange and parsing failures surface as IllegalStateException, while a missing code
            // or unknown state raises IllegalArgumentException, which lets a caller tell a bad
            // request from a failed exchange.
            throw new IllegalStateException("Failed to handle callback", e);
        }
    }

    private void login(String username, HttpServletRequest request) {
        // getSession(true) creates a session when none exists, so changeSessionId below always has
        // one to work on; the servlet API throws IllegalStateException when there is none.
        request.getSession(true).setAttribute("username", username);
        // Issuing a new id after login means an id the client held before authenticating no longer
        // refers to the logged-in session.
        request.changeSessionId();
        dmx.fireEvent(POST_LOGIN_USER, username);
    }

    /**
     * dispatch casts each listener to PostLoginUser and reads the first parameter as a String, so
     * fireEvent must be given the username as its first argument.
     */
    private static final DMXEvent POST_LOGIN_USER = new DMXEvent(PostLoginUser.class) {
        @Override
        public void dispatch(EventListener listener, Object... params) {
            ((PostLoginUser) listener).postLoginUser((String) params[0]);
        }
    };
}
