/*
 * Checks how ConfigurationRepository reads provider settings from system properties: how the
 * provider list is split, which providers are kept, and how the administration type falls back to
 * its default. Each test sets properties through set(), and clearProperties removes exactly those
 * keys afterwards.
 */
package systems.pelviria.oidc.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static systems.pelviria.oidc.configuration.Identifier.*;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The configuration rules that the start rests on, read from system properties.
 */
class ConfigurationRepositoryTest {

    /**
     * Remembers every key this test set, so that only those keys are cleared afterwards.
     */
    private final List<String> keys = new ArrayList<>();

    private void set(String key, String value) {
        System.setProperty(key, value);
        keys.add(key);
    }

    private void setClient(String providerId) {
        set(CLIENT_ID.getKey(providerId), "client-" + providerId);
        set(CLIENT_SECRET.getKey(providerId), "secret-" + providerId);
    }

    @AfterEach
    void clearProperties() {
        keys.forEach(System::clearProperty);
    }

    private Configuration parse() {
        // Each call builds a new repository, so every parse reads the properties as they are at
        // that moment.
        return new ConfigurationRepository(new SystemPropertyConfigurationDatasource()).parseConfiguration();
    }

    private List<String> providerIds() {
        return parse().providerConfigurations.stream().map(it -> it.id).collect(Collectors.toList());
    }

    @Test
    void providerListIsSplitOnCommasAndTrimmed() {
        set(PROVIDERS.key, "a, b,");
        setClient("a");
        setClient("b");
        // The trailing comma yields no empty provider id.
        assertEquals(List.of("a", "b"), providerIds());
    }

    @Test
    void unsetProviderListGivesNoProvider() {
        // With no provider list set at all, an empty list is expected rather than an error.
        assertEquals(List.of(), providerIds());
    }

    @Test
    void providerIsKeptOnlyWithClientIdAndClientSecret() {
        set(PROVIDERS.key, "noid,nosecret,both");
        set(CLIENT_SECRET.getKey("noid"), "secret");
        set(CLIENT_ID.getKey("nosecret"), "client");
        setClient("both");
        assertEquals(List.of("both"), providerIds());
    }

    @Test
    void blankOrUnknownAdministrationTypeFallsBackToNone() {
        set(PROVIDERS.key, "blank,unknown");
        setClient("blank");
        setClient("unknown");
        set(ADMINISTRATION_TYPE.getKey("blank"), "  ");
        set(ADMINISTRATION_TYPE.getKey("unknown"), "superuser");
        parse().providerConfigurations
                .forEach(it -> assertEquals(AdministrationType.NONE, it.administrationType, it.id));
        // The size check keeps the forEach above from passing on an empty list; both providers
        // must be kept despite their odd types.
        assertEquals(2, parse().providerConfigurations.size());
    }
}
