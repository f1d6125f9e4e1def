// Stand-in for the platform's login event listener: the platform is a host program and not in this
// repository.
package systems.pelviria.accesscontrol.event;

import systems.pelviria.core.service.EventListener;

public interface PostLoginUser extends EventListener {

    void postLoginUser(String username);
}
