// Example host: stands in for the platform that loads the plug-in, a host program that is not in
// this repository. It does the platform's part and no more: it copies its settings into the system
// properties, injects the services into OidcPlugin, calls init(), serves the plug-in's routes, and
// calls serviceGone() when it shuts down.
package systems.pelviria.host;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.log.Log;
import org.eclipse.jetty.util.log.Logger;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

import systems.pelviria.accesscontrol.AccessControlService;
import systems.pelviria.accesscontrol.event.PostLoginUser;
import systems.pelviria.accountmanagement.AccountManagementService;
import systems.pelviria.accountmanagement.AccountManager;
import systems.pelviria.accountmanagement.CheckCredentialsResult;
import systems.pelviria.core.osgi.PluginActivator;
import systems.pelviria.core.service.CoreService;
import systems.pelviria.core.service.DMXEvent;
import systems.pelviria.core.service.EventListener;
import systems.pelviria.core.service.Inject;
import systems.pelviria.core.service.accesscontrol.Credentials;
import systems.pelviria.oidc.OidcPlugin;

public class ExampleHost {

    /**
     * The setting that holds the port this host listens on.
     */
    public static final String PORT = "host.port";

    /**
     * Jetty's logger, which still writes while the JVM shuts down, when the JDK's has been reset.
     */
    private static final Logger logger = Log.getLogger(ExampleHost.class);

    public final OidcPlugin plugin = new OidcPlugin();
    public final AccountManagementStandIn accountManagementService = new AccountManagementStandIn();
    final CoreServiceStandIn coreService = new CoreServiceStandIn();
    private final AccessControlService accessControlService = new AccessControlService() {};
    Server server;

    /**
     * Usage: ExampleHost SETTINGS.properties. Ctrl-C stops it.
     */
    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        try (Reader reader = Files.newBufferedReader(Path.of(args[0]))) {
            settings.load(reader);
        }
        ExampleHost host = start(settings);
        Runtime.getRuntime().addShutdownHook(new Thread(host::stop));
        host.server.join();
    }

    public static ExampleHost start(Properties settings) throws Exception {
        settings.stringPropertyNames().forEach(key -> System.setProperty(key, settings.getProperty(key)));
        ExampleHost host = new ExampleHost();
        host.coreService.listeners.add((PostLoginUser) username -> logger.info("Logged in: {}", username));
        host.loadPlugin();
        host.serve(Integer.parseInt(settings.getProperty(PORT)));
        return host;
    }

    private void loadPlugin() throws ReflectiveOperationException {
        Field dmx = PluginActivator.class.getDeclaredField("dmx");
        dmx.setAccessible(true);
        dmx.set(plugin, coreService);
        List<Object> services = List.of(accessControlService, accountManagementService);
        for (Field field : OidcPlugin.class.getDeclaredFields()) {
            if (field.isAnnotationPresent(Inject.class)) {
                field.setAccessible(true);
                field.set(plugin, services.stream().filter(field.getType()::isInstance).findFirst().orElseThrow());
            }
        }
        plugin.init();
    }

    private void serve(int port) throws Exception {
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.addServlet(new ServletHolder(new ServletContainer(new ResourceConfig().register(plugin))), "/*");
        context.addServlet(new ServletHolder(new PasswordLoginServlet()), "/login");
        server = new Server(port);
        server.setHandler(context);
        server.start();
        logger.info("Serving on port {}", port);
    }

    /**
     * Account management goes away first, as when the platform stops; then the routes.
     */
    public void stop() {
        plugin.serviceGone(accountManagementService);
        try {
            server.stop();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The platform's part of a password login: POST /login?accountManager=NAME with HTTP Basic
     * credentials asks that account manager to check them. 200 when they are good, 401 when not.
     */
    private class PasswordLoginServlet extends HttpServlet {

        @Override
        protected void doPost(HttpServletRequest request, HttpServletResponse response) {
            AccountManager accountManager = accountManagementService.accountManagers.get(request.getParameter("accountManager"));
            String authorization = request.getHeader("Authorization");
            if (accountManager == null || authorization == null || !authorization.startsWith("Basic ")) {
                response.setStatus(accountManager == null ? HttpServletResponse.SC_NOT_FOUND : HttpServletResponse.SC_UNAUTHORIZED);
                return;
            }
            String[] credentials = new String(Base64.getDecoder().decode(authorization.substring("Basic ".length())),
                    StandardCharsets.UTF_8).split(":", 2);
            CheckCredentialsResult result = accountManager.checkCredentials(
                    new Credentials(credentials[0], credentials.length > 1 ? credentials[1] : ""));
            response.setStatus(result == CheckCredentialsResult.LOOKUP_OR_CREATION_REQUIRED
                    ? HttpServletResponse.SC_OK
                    : HttpServletResponse.SC_UNAUTHORIZED);
        }
    }

    /**
     * Hands each event to the listeners that implement its listener interface.
     */
    static class CoreServiceStandIn implements CoreService {

        final List<EventListener> listeners = new CopyOnWriteArrayList<>();

        @Override
        public void fireEvent(DMXEvent event, Object... params) {
            listeners.stream()
                    .filter(event.getListenerInterface()::isInstance)
                    .forEach(listener -> event.dispatch(listener, params));
        }
    }

    /**
     * Keeps the registered account managers by name.
     */
    public static class AccountManagementStandIn implements AccountManagementService {

        public final Map<String, AccountManager> accountManagers = new ConcurrentHashMap<>();

        @Override
        public void registerAccountManager(AccountManager accountManager) {
            accountManagers.put(accountManager.name(), accountManager);
            logger.info("Registered account manager {}", accountManager.name());
        }

        @Override
        public void unregisterAccountManager(AccountManager accountManager) {
            accountManagers.remove(accountManager.name());
            logger.info("Unregistered account manager {}", accountManager.name());
        }
    }
}
