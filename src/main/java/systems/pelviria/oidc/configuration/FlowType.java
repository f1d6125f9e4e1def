package systems.pelviria.oidc.configuration;

public enum FlowType {
    PASSWORD_GRANT;

    /**
     * Null, blank or unrecognized names fall back to PASSWORD_GRANT, ignoring case.
     */
    static FlowType fromStringOrPasswordGrant(String value) {
        try {
            return FlowType.valueOf(value.trim().toUpperCase());
        } catch (NullPointerException | IllegalArgumentException e) {
            return FlowType.PASSWORD_GRANT;
        }
    }
}
