/*
 * Keeps pending authorizations keyed by the value of a freshly generated OAuth state, so that a
 * later callback can find and consume the authorization that started it. addAuthorization stores
 * an entry and hands back its new state, and removeAuthorization takes the entry out, so each
 * stored entry can be retrieved only once. Everyone holding this singleton shares the one map.
 */
package systems.pelviria.oidc.repository;

import com.nimbusds.oauth2.sdk.ParseException;
import com.nimbusds.oauth2.sdk.id.State;
import com.nimbusds.oauth2.sdk.token.Tokens;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class StateRepository {

    private static final Logger logger = Logger.getLogger(StateRepository.class.getName());

    @Inject
    StateRepository() {}

    /**
     * A concurrent map lets several request threads add and remove entries at the same time
     * without extra locking.
     */
    private final Map<String, Authorization> states = new ConcurrentHashMap<>();

    public State addAuthorization(@Nonnull Authorization authorization) {
        State state = new State();
        states.put(state.getValue(), authorization);
        return state;
    }

    @Nullable
    public Authorization removeAuthorization(State state) {
        logger.info("This state repository: " + this);
        logger.info("Removing state: " + state.getValue());
        // Returns null when the state was never added or has already been removed.
        return states.remove(state.getValue());
    }

    public interface Authorization {
        @Nullable
        Tokens callback(String authorizationCode) throws IOException, ParseException, java.text.ParseException;

        URI getAppHomeUri();
    }
}
