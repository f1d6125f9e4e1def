// Stand-in for the identity provider, an OpenID Connect / OAuth 2 sign-in service that is not
// rebuilt here. It knows one client and a few users from its settings and does the real work on
// what it is given: GET /auth logs a user in and answers with a one-time code, POST /token turns a
// code or a user's password into an access token, a JWT signed with HS256 that carries sub and
// preferred_username. It runs on the JDK's HTTP server.
package systems.pelviria.idp;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.nimbusds.oauth2.sdk.AccessTokenResponse;
import com.nimbusds.oauth2.sdk.AuthorizationCode;
import com.nimbusds.oauth2.sdk.AuthorizationCodeGrant;
import com.nimbusds.oauth2.sdk.AuthorizationGrant;
import com.nimbusds.oauth2.sdk.AuthorizationRequest;
import com.nimbusds.oauth2.sdk.AuthorizationSuccessResponse;
import com.nimbusds.oauth2.sdk.OAuth2Error;
import com.nimbusds.oauth2.sdk.ParseException;
import com.nimbusds.oauth2.sdk.ResourceOwnerPasswordCredentialsGrant;
import com.nimbusds.oauth2.sdk.TokenErrorResponse;
import com.nimbusds.oauth2.sdk.TokenRequest;
import com.nimbusds.oauth2.sdk.TokenResponse;
import com.nimbusds.oauth2.sdk.auth.ClientSecretBasic;
import com.nimbusds.oauth2.sdk.http.HTTPRequest;
import com.nimbusds.oauth2.sdk.http.HTTPResponse;
import com.nimbusds.oauth2.sdk.token.BearerAccessToken;
import com.nimbusds.oauth2.sdk.token.Tokens;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class IdentityProvider {

    private static final Logger logger = Logger.getLogger(IdentityProvider.class.getName());
    private static final long TOKEN_LIFETIME_SECONDS = 3600;

    private final String clientId;
    private final String clientSecret;
    private final Map<String, String> passwords;
    /**
     * Issued codes that are not used yet, each with the user and the redirect URI it was issued for.
     */
    private final Map<String, IssuedCode> codes = new ConcurrentHashMap<>();
    private final MACSigner signer;
    private final HttpServer server;

    /**
     * Settings as system properties: idp.port, idp.client-id, idp.client-secret and idp.users,
     * such as alice:wonderland,bob:builder.
     */
    public static void main(String[] args) throws Exception {
        start(Integer.getInteger("idp.port", 9090), System.getProperty("idp.client-id"),
                System.getProperty("idp.client-secret"), System.getProperty("idp.users", ""));
    }

    public static IdentityProvider start(int port, String clientId, String clientSecret, String users)
            throws IOException, JOSEException {
        IdentityProvider identityProvider = new IdentityProvider(port, clientId, clientSecret, users);
        identityProvider.server.start();
        logger.info("Identity provider on port " + port + " for client " + clientId + ", users " + identityProvider.passwords.keySet());
        return identityProvider;
    }

    private IdentityProvider(int port, String clientId, String clientSecret, String users)
            throws IOException, JOSEException {
        this.clientId = Objects.requireNonNull(clientId, "client id");
        this.clientSecret = Objects.requireNonNull(clientSecret, "client secret");
        this.passwords = List.of(users.split(",")).stream()
                .filter(user -> user.contains(":"))
                .map(user -> user.trim().split(":", 2))
                .collect(Collectors.toMap(user -> user[0], user -> user[1]));
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        this.signer = new MACSigner(key);
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/auth", this::authorize);
        server.createContext("/token", this::token);
    }

    public void stop() {
        server.stop(0);
    }

    private boolean knowsPassword(String username, String password) {
        return password != null && password.equals(passwords.get(username));
    }

    private static String first(List<String> values) {
        return values == null ? null : values.get(0);
    }

    /**
     * The authorization endpoint: a known user's username and password among the parameters give
     * a redirect with a fresh code; else the login form.
     */
    private void authorize(HttpExchange exchange) throws IOException {
        AuthorizationRequest request;
        try {
            request = AuthorizationRequest.parse(exchange.getRequestURI());
        } catch (ParseException e) {
            send(exchange, 400, "text/plain", "Invalid authorization request: " + e.getMessage());
            return;
        }
        if (!clientId.equals(request.getClientID().getValue())) {
            send(exchange, 400, "text/plain", "Unknown client");
            return;
        }
        String username = first(request.getCustomParameter("username"));
        if (knowsPassword(username, first(request.getCustomParameter("password")))) {
            AuthorizationCode code = new AuthorizationCode();
            // Codes stay in the map until they are used and never expire. RFC 6749, by contrast,
            // expects authorization codes to expire shortly after they are issued.
            codes.put(code.getValue(), new IssuedCode(username, request.getRedirectionURI()));
            URI redirect = new AuthorizationSuccessResponse(request.getRedirectionURI(), code, null, request.getState(), null).toURI();
            exchange.getResponseHeaders().set("Location", redirect.toString());
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
            return;
        }
        StringBuilder form = new StringBuilder("<!DOCTYPE html><html><body><form method=\"get\" action=\"/auth\">");
        request.toParameters().forEach((name, values) -> {
            if (!name.equals("username") && !name.equals("password")) {
                form.append("<input type=\"hidden\" name=\"").append(escape(name))
                        .append("\" value=\"").append(escape(first(values))).append("\">");
            }
        });
        if (username != null) {
            form.append("<p>Wrong username or password.</p>");
        }
        form.append("<p><label>Username <input name=\"username\"></label></p>")
                .append("<p><label>Password <input name=\"password\" type=\"password\"></label></p>")
                .append("<button>Log in</button></form></body></html>");
        send(exchange, 200, "text/html; charset=UTF-8", form.toString());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * The token endpoint: the client authenticates with HTTP Basic, then an unused code or a
     * user's password gives an access token.
     */
    private void token(HttpExchange exchange) throws IOException {
        HTTPRequest httpRequest = new HTTPRequest(HTTPRequest.Method.POST, URI.create("http://localhost" + exchange.getRequestURI()));
        exchange.getRequestHeaders().forEach((name, values) -> httpRequest.setHeader(name, values.toArray(new String[0])));
        httpRequest.setBody(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        TokenResponse response;
        try {
            response = answer(TokenRequest.parse(httpRequest));
        } catch (ParseException e) {
            response = new TokenErrorResponse(e.getErrorObject() != null ? e.getErrorObject() : OAuth2Error.INVALID_REQUEST);
        }
        HTTPResponse httpResponse = response.toHTTPResponse();
        send(exchange, httpResponse.getStatusCode(), httpResponse.getEntityContentType().toString(), httpResponse.getBody());
    }

    private TokenResponse answer(TokenRequest request) {
        if (!(request.getClientAuthentication() instanceof ClientSecretBasic basic)
                || !clientId.equals(basic.getClientID().getValue())
                || !clientSecret.equals(basic.getClientSecret().getValue())) {
            return new TokenErrorResponse(OAuth2Error.INVALID_CLIENT);
        }
        AuthorizationGrant grant = request.getAuthorizationGrant();
        if (grant instanceof AuthorizationCodeGrant) {
            AuthorizationCodeGrant codeGrant = (AuthorizationCodeGrant) grant;
            IssuedCode issued = codes.remove(codeGrant.getAuthorizationCode().getValue());
            if (issued == null || !Objects.equals(issued.redirectUri, codeGrant.getRedirectionURI())) {
                return new TokenErrorResponse(OAuth2Error.INVALID_GRANT.setDescription("Unknown or used code, or another redirect URI"));
            }
            return accessTokenResponse(issued.username);
        }
        if (grant instanceof ResourceOwnerPasswordCredentialsGrant) {
            ResourceOwnerPasswordCredentialsGrant passwordGrant = (ResourceOwnerPasswordCredentialsGrant) grant;
            if (!knowsPassword(passwordGrant.getUsername(), passwordGrant.getPassword().getValue())) {
                return new TokenErrorResponse(OAuth2Error.INVALID_GRANT.setDescription("Wrong username or password"));
            }
            return accessTokenResponse(passwordGrant.getUsername());
        }
        return new TokenErrorResponse(OAuth2Error.UNSUPPORTED_GRANT_TYPE);
    }

    private AccessTokenResponse accessTokenResponse(String username) {
        Date now = new Date();
        JWTClaimsSet claims = new JWTClaimsSet.Builder()
                .subject(username)
                .claim("preferred_username", username)
                .issueTime(now)
                .expirationTime(new Date(now.getTime() + TOKEN_LIFETIME_SECONDS * 1000))
                .build();
        SignedJWT jwt = new SignedJWT(new JWSHeader(JWSAlgorithm.HS256), claims);
        try {
            jwt.sign(signer);
        } catch (JOSEException e) {
            throw new IllegalStateException(e);
        }
        logger.info("Access token issued for " + username);
        // The token response carries only an access token, with no id_token and no refresh token.
        // An OpenID Connect provider would also return an id_token for a code grant with the
        // openid scope.
        return new AccessTokenResponse(new Tokens(new BearerAccessToken(jwt.serialize(), TOKEN_LIFETIME_SECONDS, null), null));
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static class IssuedCode {
        final String username;
        final URI redirectUri;

        IssuedCode(String username, URI redirectUri) {
            this.username = username;
            this.redirectUri = redirectUri;
        }
    }
}
