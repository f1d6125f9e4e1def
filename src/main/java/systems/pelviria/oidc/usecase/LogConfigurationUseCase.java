/*
 * Writes the plugin configuration to the log at INFO level. It first logs the app home URL and a
 * one-line list of provider ids, then one multi-line entry per provider. The provider list is
 * walked twice, once to collect ids and once to log details, so both parts follow the same order.
 */
package systems.pelviria.oidc.usecase;

import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Singleton;

import systems.pelviria.oidc.configuration.Configuration;

@Singleton
public class LogConfigurationUseCase {

    private static final Logger logger = Logger.getLogger(LogConfigurationUseCase.class.getName());

    @Inject
    LogConfigurationUseCase() {}

    public void invoke(Configuration configuration) {
        logger.info("DMX OIDC Plugin Configuration:");
        logger.info("App Home Url: " + configuration.appHomeUrl);
        // Ids are collected into a List so that its toString prints them in brackets: ids "a" and
        // "b" log as "[a, b]", and an empty list logs "[]".
        List<String> providerIds = configuration.providerConfigurations.stream().map(it -> it.id).collect(Collectors.toList());
        logger.info(String.format("Configured identity providers: %s", providerIds));
        configuration.providerConfigurations.forEach(this::logProviderConfiguration);
    }

    private void logProviderConfiguration(Configuration.ProviderConfiguration providerConfiguration) {
        // Null fields print as "null" through %s. The secret line shows asterisks when a secret is
        // set and null when it is not, so the log still shows whether one is configured.
        logger.info(String.format(
                "\nProvider Id: %s" +
                "\nAuthorization Endpoint: %s" +
                "\nToken Endpoint: %s" +
                "\nClient Id: %s" +
                "\nClient Secret: %s" +
                "\nAdministration Type: %s",
                providerConfiguration.id,
                providerConfiguration.authorizationEndpoint,
                providerConfiguration.tokenEndpoint,
                providerConfiguration.clientId,
                // the secret itself is never written to the log
                providerConfiguration.clientSecret != null ? "********" : null,
                providerConfiguration.administrationType
        ));
    }
}
