/*
 * Plain holders with public final fields for the parsed OIDC settings: the host and app home URLs,
 * plus one entry per usable provider. Constructors are package-private, so only code in this
 * package, such as ConfigurationRepository, creates them.
 */
package systems.pelviria.oidc.configuration;

import java.util.List;

public class Configuration {

    public final String dmxHostUrl;
    public final String appHomeUrl;
    /**
     * Holds only providers that passed ConfigurationRepository's null checks; the list is stored
     * as passed in.
     */
    public final List<ProviderConfiguration> providerConfigurations;

    Configuration(final String dmxHostUrl,
                  final String appHomeUrl,
                  final List<ProviderConfiguration> providerConfigurations) {
        this.dmxHostUrl = dmxHostUrl;
        this.appHomeUrl = appHomeUrl;
        this.providerConfigurations = providerConfigurations;
    }

    /**
     * Settings for one provider, keyed by the id listed in the providers property.
     */
    public static class ProviderConfiguration {

        /**
         * The id as written in the providers list, after trimming.
         */
        public final String id;
        public final String authorizationEndpoint;
        public final String tokenEndpoint;
        public final String clientId;
        public final String clientSecret;
        public final AdministrationType administrationType;

        ProviderConfiguration(final String id,
                              final String authorizationEndpoint,
                              final String tokenEndpoint,
                              final String clientId,
                              final String clientSecret,
                              final AdministrationType administrationType) {
            this.id = id;
            this.authorizationEndpoint = authorizationEndpoint;
            this.tokenEndpoint = tokenEndpoint;
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.administrationType = administrationType;
        }
    }
}
