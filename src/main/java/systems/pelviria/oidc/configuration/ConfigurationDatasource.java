/*
 * Key-value source of settings: implementers supply getString with a default, and the default
 * methods build plain, list and boolean reads on it, treating a missing key as an empty string.
 */
package systems.pelviria.oidc.configuration;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public interface ConfigurationDatasource {

    String EMPTY_STRING = "";

    String getString(final String key,
                     final String defaultValue);

    default String getString(final String key) {
        return getString(key, EMPTY_STRING);
    }

    default List<String> getStringList(final String key) {
        // Example: " a , b," gives [a, b], because split drops trailing empty pieces; an unset key
        // gives a list with one empty string.
        return Arrays.stream(getString(key).split(","))
                .map(String::trim)
                .collect(Collectors.toList());
    }

    default Boolean getBoolean(final String key) {
        // Only "true" in any letter case gives true; unset gives false.
        return Boolean.parseBoolean(getString(key));
    }
}
