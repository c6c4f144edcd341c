/*
 * Starts each script on a task of the given executor. There, its Run opens the game client, calls
 * the script's lifecycle hooks and loops until a stop is requested. Other threads steer a Run
 * through pause, resume and stop. These set volatile flags and wake the waiting loop through the
 * Run's monitor, while only the loop thread calls the script's hooks. A Run stays in the live list
 * from start until its loop ends, so close() can ask every active one to stop.
 */
package app;

import com.raldanor.api.BotScript;
import com.raldanor.api.ChatMessageEvent;
import com.raldanor.api.RaldaNorApi;
import com.raldanor.api.ScriptConfig;
import com.raldanor.api.ScriptContext;
import com.raldanor.api.ScriptLoopResult;
import com.raldanor.api.ScriptState;
import com.raldanor.api.ScriptTracker;
import com.raldanor.core.ActionResult;
import com.raldanor.core.BotAction;
import com.raldanor.core.GameState;
import com.raldanor.core.ServerProfile;
import com.raldanor.core.ServerRuntimeState;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Runs loaded scripts against their game clients, each with a ScriptContext of its own.
 */
public final class ScriptRunner implements AutoCloseable {
    private final Executor executor;
    private final ActivityLog activityLog;
    private final List<Run> runs = new CopyOnWriteArrayList<>();

    public ScriptRunner(Executor executor, ActivityLog activityLog) {
        this.executor = executor;
        this.activityLog = activityLog;
    }

    /**
     * Opens the game client that the profile's adapter names and runs the script on it.
     */
    public Run start(BotScript script, ServerProfile profile, Map<String, ?> options, long loopDelayMillis) {
        // Checked on the caller's thread, so a profile without a game client fails at once instead
        // of inside the run.
        if (profile.adapter() == null || profile.adapter().isBlank()) {
            throw new IllegalArgumentException(profile.displayName() + " has no game client: set "
                    + profile.id() + ".adapter in servers.properties");
        }
        // The client is opened later on the run's own thread, so a slow or failing connection does
        // not block the caller.
        return start(script, profile, () -> GameClient.open(profile), options, loopDelayMillis);
    }

    public Run start(BotScript script, ServerProfile profile, Callable<GameClient> client,
                     Map<String, ?> options, long loopDelayMillis) {
        // Defaults come first, then options override them as strings, e.g. defaults {speed=1,
        // mode=a} with options {speed=2} give {speed=2, mode=a}; a null option value becomes
        // "null".
        Map<String, String> config = new LinkedHashMap<>(script.resolvedDefaultConfig());
        options.forEach((key, value) -> config.put(key, String.valueOf(value)));
        Run run = new Run(script, profile, new ScriptConfig(config), loopDelayMillis);
        // Listed before it is queued, so close() can stop it even before its loop starts.
        runs.add(run);
        executor.execute(() -> run.execute(client));
        return run;
    }

    @Override
    public void close() {
        // Only requests a stop on each run; it does not wait for their loops to finish.
        runs.forEach(Run::stop);
    }

    public final class Run implements ScriptContext {
        private final BotScript script;
        private final ServerProfile profile;
        private final ScriptConfig config;
        private final long loopDelayMillis;
        private final String name;
        private final RaldaNorApi api;
        private volatile GameClient client;
        private volatile ScriptState scriptState = ScriptState.RUNNING;
        private volatile ServerRuntimeState runtimeState = ServerRuntimeState.LAUNCHING;
        private volatile boolean stopRequested;
        private volatile boolean paused;

        private Run(BotScript script, ServerProfile profile, ScriptConfig config, long loopDelayMillis) {
            this.script = script;
            this.profile = profile;
            this.config = config;
            this.loopDelayMillis = loopDelayMillis;
            this.name = script.resolvedManifest().name();
            this.api = new RaldaNorApi(this);
        }

        private void execute(Callable<GameClient> opener) {
            try {
                client = opener.call();
                runtimeState = ServerRuntimeState.CONNECTED;
                activityLog.info(name, "Started on " + profile.displayName());
                script.onStart(this);
                // What the script was last told; it is compared with the paused flag, so onPause
                // and onResume each fire once per change.
                boolean pausedNow = false;
                while (!stopRequested) {
                    if (paused != pausedNow) {
                        pausedNow = !pausedNow;
                        if (pausedNow) {
                            script.onPause(this);
                        } else {
                            script.onResume(this);
                        }
                        scriptState = pausedNow ? ScriptState.PAUSED : ScriptState.RUNNING;
                        activityLog.info(name, pausedNow ? "Paused" : "Resumed");
                    } else if (pausedNow) {
                        await(0, true);
                    } else {
                        // Chat that arrived since the last pass is handed to the script before
                        // each onLoop.
                        for (ChatMessageEvent message : client.messages()) {
                            script.onChatMessage(message);
                        }
                        ScriptLoopResult result = script.onLoop(this);
                        // A null result, or one asking for the configured delay, waits
                        // loopDelayMillis; otherwise the script's own delay is used, e.g. 250 ms.
                        await(result == null || result.usesConfiguredDelay() ? loopDelayMillis : result.delayMillis(),
                                false);
                    }
                }
                // onStop runs only when the loop ends through a stop request, not after an
                // exception.
                script.onStop(this);
                scriptState = ScriptState.STOPPED;
                activityLog.info(name, "Stopped");
            } catch (Exception | LinkageError exception) {
                scriptState = ScriptState.ERROR;
                // A missing client means opening failed, so the server state is marked as an error
                // too; if the script failed instead, the finally block sets it to STOPPED.
                if (client == null) {
                    runtimeState = ServerRuntimeState.ERROR;
                }
                activityLog.error(name, exception.toString());
            } finally {
                if (client != null) {
                    client.close();
                    runtimeState = ServerRuntimeState.STOPPED;
                }
                // Leaves the live list in every case, so close() no longer reaches a finished run.
                runs.remove(this);
            }
        }

        /** Waits the delay, or while paused until resumed; a stop, pause or resume ends it early. */
        private synchronized void await(long millis, boolean pausedBefore) {
            long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(millis);
            try {
                // Rechecked after each wakeup, so spurious wakeups are harmless, and a stop or any
                // change of pause state ends the wait.
                while (!stopRequested && paused == pausedBefore) {
                    long left = end - System.nanoTime();
                    if (pausedBefore) {
                        wait();
                    } else if (left > 0) {
                        // Adds 1 ms because rounding down could give wait(0), which waits forever:
                        // with 0.4 ms left, toMillis gives 0 and the call becomes wait(1).
                        wait(TimeUnit.NANOSECONDS.toMillis(left) + 1);
                    } else {
                        return;
                    }
                }
            } catch (InterruptedException exception) {
                // An interrupt is treated as a stop, and the flag is restored for the executor.
                stopRequested = true;
                Thread.currentThread().interrupt();
            }
        }

        public synchronized void pause() {
            paused = true;
            // Wakes a loop waiting in await, so it leaves its delay and calls onPause on its next
            // pass.
            notifyAll();
        }

        public synchronized void resume() {
            paused = false;
            notifyAll();
        }

        public void stop() {
            requestStop("stopped by the user");
        }

        public ScriptState scriptState() {
            return scriptState;
        }

        public ServerRuntimeState runtimeState() {
            return runtimeState;
        }

        /**
         * The script's tracker builds the snapshot from this run as its context.
         */
        public ScriptTracker.Snapshot snapshot() {
            return script.tracker().snapshot(this);
        }

        @Override
        public ServerProfile server() {
            return profile;
        }

        @Override
        public GameState state() {
            return client.state();
        }

        @Override
        public RaldaNorApi api() {
            return api;
        }

        @Override
        public ScriptConfig config() {
            return config;
        }

        @Override
        public ActionResult submit(BotAction action) {
            return client.submit(action);
        }

        @Override
        public void log(String message) {
            activityLog.info(name, message);
        }

        @Override
        public synchronized void requestStop(String reason) {
            if (!stopRequested) {
                // Logs a reason only for the first request; later calls just set the flag again
                // and notify.
                activityLog.info(name, "Stopping: " + reason);
            }
            stopRequested = true;
            notifyAll();
        }

        @Override
        public boolean stopRequested() {
            return stopRequested;
        }
    }
}
