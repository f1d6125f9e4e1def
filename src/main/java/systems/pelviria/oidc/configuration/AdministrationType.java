/*
 * Maps administration-type text to a constant; null or unknown text gives NONE, and as NONE is the
 * only constant, every input does.
 */
package systems.pelviria.oidc.configuration;

public enum AdministrationType {
    NONE;

    static AdministrationType fromStringOrNone(String raw) {
        try {
            return valueOf(raw.trim().toUpperCase());
        } catch (NullPointerException|IllegalArgumentException e) {
            return NONE;
        }
    }
}
