package systems.pelviria.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nimbusds.oauth2.sdk.AuthorizationRequest;
import com.nimbusds.oauth2.sdk.ResponseType;
import com.nimbusds.oauth2.sdk.Scope;
import com.nimbusds.oauth2.sdk.util.URLUtils;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.eclipse.jetty.server.session.SessionHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import systems.pelviria.accesscontrol.event.PostLoginUser;
import systems.pelviria.idp.IdentityProvider;

/**
 * The jobs, run through the example host as the platform runs the plug-in.
 */
class ExampleHostTest {

    private static final String CLIENT_ID = "test-app";
    private static final String CLIENT_SECRET = "test-secret-4711";
    private static final Logger pluginLogger = Logger.getLogger("systems.pelviria.oidc");

    /**
     * CopyOnWriteArrayList because the log handler and the login listener append from Jetty's
     * request threads while the test thread reads.
     */
    private final List<String> logged = new CopyOnWriteArrayList<>();
    private final List<String> loggedIn = new CopyOnWriteArrayList<>();
    private final Handler logHandler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            logged.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };
    private final HttpClient http = HttpClient.newHttpClient();
    private final Properties settings = new Properties();
    private String hostUrl;
    private String idpUrl;
    private IdentityProvider identityProvider;
    private ExampleHost host;

    /**
     * Binding to port 0 lets the operating system choose a free port. The socket is closed again
     * before the number is returned, so the server can bind the port itself.
     */
    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Builds the per-provider key; for example, provider("idp", "client-id", ...) sets
     * systems.pelviria.oidc.provider[idp].client-id.
     */
    private void provider(String id, String setting, String value) {
        settings.setProperty("systems.pelviria.oidc.provider[" + id + "]." + setting, value);
    }

    @BeforeEach
    void startHost() throws Exception {
        int hostPort = freePort();
        int idpPort = freePort();
        hostUrl = "http://localhost:" + hostPort;
        idpUrl = "http://localhost:" + idpPort;
        // The last argument lists users as username:password pairs, so alice with password
        // wonderland is the only user.
        identityProvider = IdentityProvider.start(idpPort, CLIENT_ID, CLIENT_SECRET, "alice:wonderland");
        settings.setProperty(ExampleHost.PORT, String.valueOf(hostPort));
        settings.setProperty("dmx.host.url", hostUrl);
        settings.setProperty("systems.pelviria.oidc.app-home-url", hostUrl + "/home");
        // The spaces after the commas are there on purpose; the provider list is trimmed, as
        // ConfigurationRepositoryTest checks.
        settings.setProperty("systems.pelviria.oidc.providers", "idp, nosecret, pwonly");
        provider("idp", "authorization-endpoint", idpUrl + "/auth");
        provider("idp", "token-endpoint", idpUrl + "/token");
        provider("idp", "client-id", CLIENT_ID);
        provider("idp", "client-secret", CLIENT_SECRET);
        provider("nosecret", "authorization-endpoint", idpUrl + "/auth");
        provider("nosecret", "client-id", CLIENT_ID);
        provider("pwonly", "token-endpoint", idpUrl + "/token");
        provider("pwonly", "client-id", CLIENT_ID);
        provider("pwonly", "client-secret", CLIENT_SECRET);
        // The handler is attached before start so that messages logged during the plug-in's
        // init(), such as the masked client secret, are captured.
        pluginLogger.addHandler(logHandler);
        host = ExampleHost.start(settings);
        // The cast makes the method reference implement PostLoginUser, which the host's fireEvent
        // needs, since it filters listeners by the event's listener interface.
        host.coreService.listeners.add((PostLoginUser) loggedIn::add);
    }

    @AfterEach
    void stopHost() {
        host.stop();
        identityProvider.stop();
        pluginLogger.removeHandler(logHandler);
        // ExampleHost.start copied every setting into System properties, which outlive the test;
        // clearing them by the same keys keeps later tests from inheriting them.
        settings.stringPropertyNames().forEach(System::clearProperty);
    }

    private HttpResponse<String> get(String uri) throws IOException, InterruptedException {
        return http.send(HttpRequest.newBuilder(URI.create(uri)).build(), HttpResponse.BodyHandlers.ofString());
    }

    private static String location(HttpResponse<?> response) {
        // orElseThrow fails the test with NoSuchElementException when the response has no Location
        // header.
        return response.headers().firstValue("Location").orElseThrow();
    }

    /**
     * Follows /oidc/authorize to the provider and logs alice in there, as the login form does.
     * Gives the provider's redirect back to the callback.
     */
    private String callbackUri() throws Exception {
        // The redirect URI already carries the whole authorization request. Appending username and
        // password adds the custom parameters that the provider's authorize handler checks, so a
        // known user gets a 302 back to the callback with a code and the state.
        String login = location(get(hostUrl + "/oidc/authorize?providerKey=idp"));
        HttpResponse<String> loggedInAtProvider = get(login + "&username=alice&password=wonderland");
        assertEquals(302, loggedInAtProvider.statusCode());
        return location(loggedInAtProvider);
    }

    private int passwordLogin(String password) throws Exception {
        // Encodes alice:PASSWORD. The host's login servlet splits it at the first colon and sends
        // it to the manager named OIDC:idp.
        String basic = Base64.getEncoder().encodeToString(("alice:" + password).getBytes(StandardCharsets.UTF_8));
        return http.send(HttpRequest.newBuilder(URI.create(hostUrl + "/login?accountManager=OIDC:idp"))
                        .header("Authorization", "Basic " + basic)
                        .POST(HttpRequest.BodyPublishers.noBody())
                        .build(),
                HttpResponse.BodyHandlers.discarding()).statusCode();
    }

    @Test
    void startRegistersUsableProvidersAndLogsTheSecretMasked() {
        assertEquals(Set.of("OIDC:idp", "OIDC:pwonly"), host.accountManagementService.accountManagers.keySet());
        // The supplier prints every captured message when the assertion fails.
        assertTrue(logged.stream().anyMatch(message -> message.contains("Client Secret: ********")), logged::toString);
        assertTrue(logged.stream().noneMatch(message -> message.contains(CLIENT_SECRET)), logged::toString);
    }

    @Test
    void configurationIsTheOneParsedAtStart() {
        // The property is removed after start, yet both ids are still expected. This shows that
        // getConfiguration returns what was parsed at start rather than rereading system
        // properties.
        System.clearProperty("systems.pelviria.oidc.providers");
        List<String> providerIds = host.plugin.getConfiguration().providerConfigurations.stream()
                .map(it -> it.id)
                .collect(Collectors.toList());
        assertEquals(List.of("idp", "pwonly"), providerIds);
        assertEquals(hostUrl, host.plugin.getConfiguration().dmxHostUrl);
    }

    @Test
    void authorizeRedirectsToTheProvidersLogin() throws Exception {
        HttpResponse<String> response = get(hostUrl + "/oidc/authorize?providerKey=idp");

        assertEquals(307, response.statusCode());
        AuthorizationRequest request = AuthorizationRequest.parse(URI.create(response.headers().firstValue("Location").orElseThrow()));
        assertEquals(URI.create(idpUrl + "/auth"), request.getEndpointURI());
        assertEquals(ResponseType.CODE, request.getResponseType());
        assertEquals(CLIENT_ID, request.getClientID().getValue());
        assertEquals(URI.create(hostUrl + "/oidc/callback"), request.getRedirectionURI());
        assertEquals(Scope.parse("openid profile"), request.getScope());
        // The state is generated by the plug-in; the callback test later reuses it.
        assertNotNull(request.getState());
    }

    @Test
    void authorizeAnswers404WithoutAManagerThatHasAnAuthorizationEndpoint() throws Exception {
        assertEquals(404, get(hostUrl + "/oidc/authorize?providerKey=unknown").statusCode());
        assertEquals(404, get(hostUrl + "/oidc/authorize?providerKey=nosecret").statusCode());
        assertEquals(404, get(hostUrl + "/oidc/authorize?providerKey=pwonly").statusCode());
    }

    @Test
    void stopUnregistersEveryManager() {
        host.stop();
        assertEquals(Map.of(), host.accountManagementService.accountManagers);
    }

    @Test
    void loginAtTheProviderEndsAtTheAppHomeWithTheUserInTheSession() throws Exception {
        HttpResponse<String> response = get(callbackUri());

        assertEquals(307, response.statusCode());
        assertEquals(hostUrl + "/home", location(response));
        String sessionCookie = response.headers().firstValue("Set-Cookie").orElseThrow();
        // The cookie reads JSESSIONID=ID; Path=..., so the id is the text between the prefix and
        // the first semicolon.
        String sessionId = sessionCookie.substring("JSESSIONID=".length(), sessionCookie.indexOf(';'));
        SessionHandler sessions = ((ServletContextHandler) host.server.getHandler()).getSessionHandler();
        // getId strips the worker-name suffix that Jetty adds to the cookie value, giving the id
        // that getSession looks up.
        String username = (String) sessions.getSession(sessions.getSessionIdManager().getId(sessionId)).getAttribute("username");
        assertEquals("alice", username);
        // Exactly one PostLoginUser event is expected for one completed login.
        assertEquals(List.of("alice"), loggedIn);

        // A second full login sends the first session's cookie. The new Set-Cookie must not
        // contain the old id, so the session is expected to get a new id.
        HttpResponse<String> again = http.send(HttpRequest.newBuilder(URI.create(callbackUri()))
                .header("Cookie", "JSESSIONID=" + sessionId).build(), HttpResponse.BodyHandlers.ofString());
        String renewedCookie = again.headers().firstValue("Set-Cookie").orElseThrow();
        assertFalse(renewedCookie.contains(sessionId), "a session that existed before the login gets a new id");
    }

    @Test
    void callbackWithoutCodeOrWithAUsedStateIsRefused() throws Exception {
        String callback = callbackUri();
        // The state value is read from the provider's redirect to the callback.
        String state = URLUtils.parseParameters(URI.create(callback).getRawQuery()).get("state").get(0);

        // A callback with a state but no code must fail. The next line then succeeds with the same
        // state, which shows that the refused request did not use up the state.
        assertTrue(get(hostUrl + "/oidc/callback?state=" + state).statusCode() >= 400);
        assertEquals(307, get(callback).statusCode());
        // Replaying the same callback after it succeeded is refused.
        assertTrue(get(callback).statusCode() >= 400);
        // The replays add no login, so alice appears exactly once.
        assertEquals(List.of("alice"), loggedIn);
    }

    @Test
    void passwordLoginChecksTheCredentialsAtTheProvider() throws Exception {
        // The credentials go to idp's token endpoint as a password grant. A right password maps to
        // LOOKUP_OR_CREATION_REQUIRED and 200; a wrong one maps to 401.
        assertEquals(200, passwordLogin("wonderland"));
        assertEquals(401, passwordLogin("wrong"));
    }
}
