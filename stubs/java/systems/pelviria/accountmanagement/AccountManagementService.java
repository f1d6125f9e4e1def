// Stand-in for the platform's account management service: the platform is a host program and not
// in this repository. Only the members that the plug-in calls.
package systems.pelviria.accountmanagement;

public interface AccountManagementService {

    void registerAccountManager(AccountManager accountManager);

    void unregisterAccountManager(AccountManager accountManager);
}
