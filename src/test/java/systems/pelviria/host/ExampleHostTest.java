package systems.pelviria.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nimbusds.oauth2.sdk.AuthorizationRequest;
import com.nimbusds.oauth2.sdk.ResponseType;
import com.nimbusds.oauth2.sdk.Scope;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The jobs, run through the example host as the platform runs the plug-in.
 */
class ExampleHostTest {

    private static final String CLIENT_ID = "test-app";
    private static final String CLIENT_SECRET = "test-secret-4711";
    private static final Logger pluginLogger = Logger.getLogger("systems.pelviria.oidc");

    private final List<String> logged = new CopyOnWriteArrayList<>();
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
    private ExampleHost host;

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private void provider(String id, String setting, String value) {
        settings.setProperty("systems.pelviria.oidc.provider[" + id + "]." + setting, value);
    }

    @BeforeEach
    void startHost() throws Exception {
        int hostPort = freePort();
        hostUrl = "http://localhost:" + hostPort;
        idpUrl = "http://localhost:" + freePort();
        settings.setProperty(ExampleHost.PORT, String.valueOf(hostPort));
        settings.setProperty("dmx.host.url", hostUrl);
        settings.setProperty("systems.pelviria.oidc.app-home-url", hostUrl + "/home");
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
        pluginLogger.addHandler(logHandler);
        host = ExampleHost.start(settings);
    }

    @AfterEach
    void stopHost() {
        host.stop();
        pluginLogger.removeHandler(logHandler);
        settings.stringPropertyNames().forEach(System::clearProperty);
    }

    private HttpResponse<String> get(String path) throws IOException, InterruptedException {
        return http.send(HttpRequest.newBuilder(URI.create(hostUrl + path)).build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void startRegistersUsableProvidersAndLogsTheSecretMasked() {
        assertEquals(Set.of("OIDC:idp", "OIDC:pwonly"), host.accountManagementService.accountManagers.keySet());
        assertTrue(logged.stream().anyMatch(message -> message.contains("Client Secret: ********")), logged::toString);
        assertTrue(logged.stream().noneMatch(message -> message.contains(CLIENT_SECRET)), logged::toString);
    }

    @Test
    void configurationIsTheOneParsedAtStart() {
        System.clearProperty("systems.pelviria.oidc.providers");
        List<String> providerIds = host.plugin.getConfiguration().providerConfigurations.stream()
                .map(it -> it.id)
                .collect(Collectors.toList());
        assertEquals(List.of("idp", "pwonly"), providerIds);
        assertEquals(hostUrl, host.plugin.getConfiguration().dmxHostUrl);
    }

    @Test
    void authorizeRedirectsToTheProvidersLogin() throws Exception {
        HttpResponse<String> response = get("/oidc/authorize?providerKey=idp");

        assertEquals(307, response.statusCode());
        AuthorizationRequest request = AuthorizationRequest.parse(URI.create(response.headers().firstValue("Location").orElseThrow()));
        assertEquals(URI.create(idpUrl + "/auth"), request.getEndpointURI());
        assertEquals(ResponseType.CODE, request.getResponseType());
        assertEquals(CLIENT_ID, request.getClientID().getValue());
        assertEquals(URI.create(hostUrl + "/oidc/callback"), request.getRedirectionURI());
        assertEquals(Scope.parse("openid profile"), request.getScope());
        assertNotNull(request.getState());
    }

    @Test
    void authorizeAnswers404WithoutAManagerThatHasAnAuthorizationEndpoint() throws Exception {
        assertEquals(404, get("/oidc/authorize?providerKey=unknown").statusCode());
        assertEquals(404, get("/oidc/authorize?providerKey=nosecret").statusCode());
        assertEquals(404, get("/oidc/authorize?providerKey=pwonly").statusCode());
    }

    @Test
    void stopUnregistersEveryManager() {
        host.stop();
        assertEquals(Map.of(), host.accountManagementService.accountManagers);
    }
}
