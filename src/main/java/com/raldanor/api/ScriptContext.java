/*
 * Gives a running script its server profile, game state, configuration, action submission, logging
 * and stop signalling.
 */
package com.raldanor.api;

import com.raldanor.api.server.ServerApi;
import com.raldanor.core.ActionResult;
import com.raldanor.core.BotAction;
import com.raldanor.core.GameState;
import com.raldanor.core.ServerProfile;

import java.util.Optional;

public interface ScriptContext {
    ServerProfile server();

    GameState state();

    RaldaNorApi api();

    /**
     * Both server API defaults forward to api(), so an implementation only needs to supply api()
     * to get them.
     */
    default ServerApi serverApi() {
        return api().serverApi();
    }

    default <T extends ServerApi> Optional<T> serverApi(Class<T> type) {
        return api().serverApi(type);
    }

    ScriptConfig config();

    ActionResult submit(BotAction action);

    void log(String message);

    void requestStop(String reason);

    boolean stopRequested();
}
