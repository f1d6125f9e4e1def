/*
 * Reads the OIDC settings from the datasource and assembles a Configuration: the two URLs, then
 * one ProviderConfiguration per id in the comma-separated providers list. Each provider's keys
 * come from Identifier templates filled with that id, and providers lacking required values are
 * left out.
 */
package systems.pelviria.oidc.configuration;

import static systems.pelviria.oidc.configuration.Identifier.*;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.inject.Inject;

import systems.pelviria.oidc.configuration.Configuration.ProviderConfiguration;

public class ConfigurationRepository {

    private final ConfigurationDatasource datasource;

    @Inject
    ConfigurationRepository(final ConfigurationDatasource datasource) {
        this.datasource = datasource;
    }

    /**
     * Example: providers "a, b" gives ids [a, b]; if b has no client-secret, its parse returns
     * null and the result holds only a.
     */
    public Configuration parseConfiguration() {
        final String dmxHostUrl = datasource.getString(DMX_HOST_URL.key);
        final String appHomeUrl = datasource.getString(APP_HOME_URL.key);

        final List<String> providerIds = datasource.getStringList(PROVIDERS.key);

        final List<ProviderConfiguration> providerConfigurations = providerIds.stream()
                .map(this::parseProviderConfiguration)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        return new Configuration(dmxHostUrl, appHomeUrl, providerConfigurations);
    }

    @Nullable
    private ProviderConfiguration parseProviderConfiguration(final String providerId) {
        final String authorizationEndpoint = datasource.getString(AUTHORIZATION_ENDPOINT.getKey(providerId),
                AUTHORIZATION_ENDPOINT.defaultValue);
        final String tokenEndpoint = datasource.getString(TOKEN_ENDPOINT.getKey(providerId),
                TOKEN_ENDPOINT.defaultValue);
        final String clientId = datasource.getString(CLIENT_ID.getKey(providerId),
                CLIENT_ID.defaultValue);
        final String clientSecret = datasource.getString(CLIENT_SECRET.getKey(providerId),
                CLIENT_SECRET.defaultValue);

        // Unset or unrecognised values end up as NONE.
        final AdministrationType administrationType = AdministrationType.fromStringOrNone(
                datasource.getString(ADMINISTRATION_TYPE.getKey(providerId), TOKEN_ENDPOINT.defaultValue));

        if (tokenEndpoint != null && clientId != null && clientSecret != null)
            return new ProviderConfiguration(providerId, authorizationEndpoint, tokenEndpoint, clientId, clientSecret,
                    administrationType);

        return null;
    }
}
