// Example host: stands in for the platform that loads the plug-in, a host program that is not in
// this repository. It does the platform's part and no more: it copies its settings into the system
// properties, injects the services into OidcPlugin, calls init(), serves the plug-in's routes, and
// calls serviceGone() when it shuts down.
package systems.pelviria.host;

import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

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
import systems.pelviria.core.osgi.PluginActivator;
import systems.pelviria.core.service.CoreService;
import systems.pelviria.core.service.DMXEvent;
import systems.pelviria.core.service.EventListener;
import systems.pelviria.core.service.Inject;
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
    private final CoreServiceStandIn coreService = new CoreServiceStandIn();
    private final AccessControlService accessControlService = new AccessControlService() {};
    private Server server;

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
