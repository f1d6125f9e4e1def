/*
 * Lets other components read the OIDC configuration parsed at plugin start.
 */
package systems.pelviria.oidc;

import systems.pelviria.oidc.configuration.Configuration;

public interface OidcService {

    Configuration getConfiguration();
}
