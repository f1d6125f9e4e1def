// Stand-in for the platform's event type: the platform is a host program and not in this
// repository.
package systems.pelviria.core.service;

/**
 * An event, known by the listener interface that receives it.
 */
public abstract class DMXEvent {

    private final Class<? extends EventListener> listenerInterface;

    public DMXEvent(Class<? extends EventListener> listenerInterface) {
        this.listenerInterface = listenerInterface;
    }

    public Class<? extends EventListener> getListenerInterface() {
        return listenerInterface;
    }

    /**
     * Calls the listener's method for this event with the fired parameters.
     */
    public abstract void dispatch(EventListener listener, Object... params);
}
