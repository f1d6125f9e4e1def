// Stand-in for the platform's result of a credentials check: the platform is a host program and
// not in this repository.
package systems.pelviria.accountmanagement;

public enum CheckCredentialsResult {
    LOOKUP_OR_CREATION_REQUIRED,
    FAILED;

    /**
     * The credentials are good; the platform still has to find or create the local user.
     */
    public static CheckCredentialsResult lookupOrCreationRequired() {
        return LOOKUP_OR_CREATION_REQUIRED;
    }

    public static CheckCredentialsResult failed() {
        return FAILED;
    }
}
