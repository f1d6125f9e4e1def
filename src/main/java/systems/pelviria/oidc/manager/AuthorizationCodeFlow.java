/*
 * Runs the browser-based authorization code flow against one OIDC provider. getAuthRequestUri
 * builds the URI the user is sent to, and handleCallback later trades the returned code for tokens
 * at the token endpoint. Both steps use the same redirect URI, client ID and secret, read once in
 * the constructor, so one instance must serve both halves of a login. OAuth 2.0 ties the code to
 * the redirect URI sent in the authorization request, which is why the token request repeats it.
 */
package systems.pelviria.oidc.manager;

import com.nimbusds.oauth2.sdk.AuthorizationCode;
import com.nimbusds.oauth2.sdk.AuthorizationCodeGrant;
import com.nimbusds.oauth2.sdk.AuthorizationRequest;
import com.nimbusds.oauth2.sdk.ParseException;
import com.nimbusds.oauth2.sdk.ResponseType;
import com.nimbusds.oauth2.sdk.Scope;
import com.nimbusds.oauth2.sdk.TokenRequest;
import com.nimbusds.oauth2.sdk.TokenResponse;
import com.nimbusds.oauth2.sdk.auth.ClientSecretBasic;
import com.nimbusds.oauth2.sdk.auth.Secret;
import com.nimbusds.oauth2.sdk.id.ClientID;
import com.nimbusds.oauth2.sdk.id.State;
import com.nimbusds.oauth2.sdk.token.Tokens;
import com.nimbusds.openid.connect.sdk.OIDCScopeValue;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Logger;

import systems.pelviria.oidc.configuration.Configuration;

public class AuthorizationCodeFlow {

    private static final Logger logger = Logger.getLogger(AuthorizationCodeFlow.class.getName());

    private final URI appRedirectUri;
    private final URI authorizationEndpoint;
    private final URI tokenEndpoint;
    private final ClientID clientID;
    private final Secret clientSecret;

    /**
     * Throws URISyntaxException if the redirect URI or either endpoint string is not a valid URI,
     * so a bad configuration fails when the flow is created rather than at login.
     */
    public AuthorizationCodeFlow(String appRedirectUri, Configuration.ProviderConfiguration providerConfiguration)
            throws URISyntaxException {
        this.appRedirectUri = new URI(appRedirectUri);
        this.authorizationEndpoint = new URI(providerConfiguration.authorizationEndpoint);
        this.tokenEndpoint = new URI(providerConfiguration.tokenEndpoint);
        this.clientID = new ClientID(providerConfiguration.clientId);
        this.clientSecret = new Secret(providerConfiguration.clientSecret);
    }

    /**
     * Package-private, so only classes in this package, such as OidcAccountManager, build the
     * request URI. It asks for the openid and profile scopes with the code response type.
     */
    URI getAuthRequestUri(State state) {
        // Construct the Authorization Request URI
        AuthorizationRequest authRequest
                = new AuthorizationRequest.Builder(new ResponseType(ResponseType.Value.CODE), clientID)
                .endpointURI(this.authorizationEndpoint)
                .scope(new Scope(OIDCScopeValue.OPENID, OIDCScopeValue.PROFILE))
                .state(state) // Should be a unique value to prevent CSRF
                .redirectionURI(this.appRedirectUri)
                .build();
        return authRequest.toURI();
    }

    Tokens handleCallback(String authorizationCode)
            throws IOException, ParseException, java.text.ParseException {
        TokenRequest tokenRequest = new TokenRequest(this.tokenEndpoint,
                new ClientSecretBasic(this.clientID, this.clientSecret),
                new AuthorizationCodeGrant(new AuthorizationCode(authorizationCode), this.appRedirectUri));
        // send makes a blocking HTTP call. ParseException comes from a body that is not a valid
        // token response, and IOException from a failed connection.
        TokenResponse tokenResponse = TokenResponse.parse(tokenRequest.toHTTPRequest().send());

        logger.info(String.format("token response code: %s - mesage: %s", tokenResponse.toHTTPResponse().getStatusCode(),
                tokenResponse.toHTTPResponse().getStatusMessage()));

        if (tokenResponse.indicatesSuccess()) {
            return tokenResponse.toSuccessResponse().getTokens();
        } else {
            // Unsuccessful token request yields no tokens
            return null;
        }
    }

}
