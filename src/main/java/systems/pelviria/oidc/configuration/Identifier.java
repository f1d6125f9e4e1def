/*
 * Names each configuration property with its key and default; per-provider keys hold a
 * {providerId} placeholder that getKey fills in.
 */
package systems.pelviria.oidc.configuration;

enum Identifier {
    DMX_HOST_URL("dmx.host.url", null),
    APP_HOME_URL("systems.pelviria.oidc.app-home-url", ""),
    PROVIDERS("systems.pelviria.oidc.providers", ""),
    AUTHORIZATION_ENDPOINT("systems.pelviria.oidc.provider[{providerId}].authorization-endpoint", ""),
    TOKEN_ENDPOINT("systems.pelviria.oidc.provider[{providerId}].token-endpoint", ""),
    /**
     * A null default makes getString return null when unset, which ConfigurationRepository uses to
     * drop providers without a client id or secret.
     */
    CLIENT_ID("systems.pelviria.oidc.provider[{providerId}].client-id", null),
    CLIENT_SECRET("systems.pelviria.oidc.provider[{providerId}].client-secret", null),
    ADMINISTRATION_TYPE("systems.pelviria.oidc.provider[{providerId}].administration-type", AdministrationType.NONE.name());

    public final String key;
    public final String defaultValue;

    Identifier(final String key, final String defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    /**
     * Example: TOKEN_ENDPOINT.getKey("main") gives
     * "systems.pelviria.oidc.provider[main].token-endpoint".
     */
    String getKey(final String providerId) {
        // Replaces every occurrence; a null providerId throws NullPointerException.
        return key.replace("{providerId}", providerId);
    }
}
