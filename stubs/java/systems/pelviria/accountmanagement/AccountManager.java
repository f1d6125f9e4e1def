// Stand-in for the platform's account manager API: the platform is a host program and not in this
// repository.
package systems.pelviria.accountmanagement;

import systems.pelviria.core.service.accesscontrol.Credentials;

public interface AccountManager {

    String name();

    void createAccount(Credentials credentials);

    void changePassword(Credentials credentials, Credentials newCredentials);

    void onUsernameDeleted(String username);

    CheckCredentialsResult checkCredentials(Credentials credentials);
}
