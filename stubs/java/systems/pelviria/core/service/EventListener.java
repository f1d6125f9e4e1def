// Stand-in for the platform's event listener marker: the platform is a host program and not in
// this repository.
package systems.pelviria.core.service;

public interface EventListener {
}
