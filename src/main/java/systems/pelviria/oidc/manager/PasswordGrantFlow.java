/*
 * Checks a username and password against one OIDC provider using the resource owner password
 * credentials grant, authenticating the client with HTTP Basic and its configured ID and secret.
 * login reports only whether the provider issued tokens. The tokens are logged by type and
 * presence and then dropped, so no session or token state is kept between calls.
 */
package systems.pelviria.oidc.manager;

import com.nimbusds.oauth2.sdk.AccessTokenResponse;
import com.nimbusds.oauth2.sdk.ParseException;
import com.nimbusds.oauth2.sdk.ResourceOwnerPasswordCredentialsGrant;
import com.nimbusds.oauth2.sdk.Scope;
import com.nimbusds.oauth2.sdk.TokenErrorResponse;
import com.nimbusds.oauth2.sdk.TokenRequest;
import com.nimbusds.oauth2.sdk.TokenResponse;
import com.nimbusds.oauth2.sdk.auth.ClientAuthentication;
import com.nimbusds.oauth2.sdk.auth.ClientSecretBasic;
import com.nimbusds.oauth2.sdk.auth.Secret;
import com.nimbusds.oauth2.sdk.id.ClientID;
import com.nimbusds.oauth2.sdk.token.AccessToken;
import com.nimbusds.oauth2.sdk.token.RefreshToken;
import com.nimbusds.openid.connect.sdk.OIDCScopeValue;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Logger;

import systems.pelviria.oidc.configuration.Configuration;

public class PasswordGrantFlow {

    private final static Logger logger = Logger.getLogger(PasswordGrantFlow.class.getName());

    private final URI tokenEndpoint;
    private final ClientID clientID;
    private final Secret clientSecret;

    /**
     * Throws URISyntaxException for a malformed token endpoint, so a bad configuration fails when
     * the flow is built.
     */
    public PasswordGrantFlow(Configuration.ProviderConfiguration providerConfiguration) throws URISyntaxException {
        tokenEndpoint = new URI(providerConfiguration.tokenEndpoint);
        clientID = new ClientID(providerConfiguration.clientId);
        clientSecret = new Secret(providerConfiguration.clientSecret);
    }

    /**
     * Makes one blocking HTTP request per call. A provider error response, such as one for invalid
     * credentials, returns false, while a failed connection throws IOException and an unparseable
     * body throws ParseException.
     */
    public boolean login(String username, String password) throws IOException, ParseException {
        ClientAuthentication clientAuth = new ClientSecretBasic(clientID, clientSecret);
        ResourceOwnerPasswordCredentialsGrant passwordGrant =
                new ResourceOwnerPasswordCredentialsGrant(username, new Secret(password));

        TokenRequest request = new TokenRequest(
                tokenEndpoint,
                clientAuth,
                passwordGrant,
                new Scope(OIDCScopeValue.OPENID)
        );

        TokenResponse response = TokenResponse.parse(request.toHTTPRequest().send());

        if (response.indicatesSuccess()) {
            AccessTokenResponse successResponse = response.toSuccessResponse();
            AccessToken accessToken = successResponse.getTokens().getAccessToken();
            RefreshToken refreshToken = successResponse.getTokens().getRefreshToken();

            // Token values are secrets and are not logged
            logger.info("Access Token received, type: " + accessToken.getType());
            logger.info("Refresh Token: " + (refreshToken != null ? "received" : "Kein Refresh Token"));
            return true;
        } else {
            TokenErrorResponse errorResponse = response.toErrorResponse();
            // getDescription may be null when the provider sends only an error code, in which case
            // the logged message ends in the text null.
            logger.info("Fehler: " + errorResponse.getErrorObject().getDescription());
            return false;
        }
    }
}
