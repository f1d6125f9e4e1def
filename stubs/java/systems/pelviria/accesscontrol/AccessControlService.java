// Stand-in for the platform's access control service: the platform is a host program and not in
// this repository. The plug-in calls none of its members.
package systems.pelviria.accesscontrol;

public interface AccessControlService {
}
