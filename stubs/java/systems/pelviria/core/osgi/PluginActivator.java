// Stand-in for the platform's plug-in base class: the platform is a host program and not in this
// repository. Only the members that the plug-in uses.
package systems.pelviria.core.osgi;

import systems.pelviria.core.service.CoreService;

public class PluginActivator {

    /**
     * Set by the platform before init().
     */
    protected CoreService dmx;

    /**
     * Called by the platform once the plug-in's services are injected.
     */
    public void init() {
    }
}
