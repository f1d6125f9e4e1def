// Stand-in for the platform's login credentials: the platform is a host program and not in this
// repository.
package systems.pelviria.core.service.accesscontrol;

public class Credentials {

    public final String username;
    public final String password;

    public Credentials(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
