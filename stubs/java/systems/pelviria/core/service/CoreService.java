// Stand-in for the platform's core service API: the platform is a host program and not in this
// repository. Only the members that the plug-in calls.
package systems.pelviria.core.service;

public interface CoreService {

    /**
     * Hands the event to every listener that implements the event's listener interface.
     */
    void fireEvent(DMXEvent event, Object... params);
}
