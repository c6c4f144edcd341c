/*
 * Drives ScriptRunner with a recording BotScript built by script and a TestGame. The tests check
 * the order of callbacks, how config is overlaid, error states, the refusal of a profile with no
 * adapter, pause and resume, and loop delays. Most tests pass Runnable::run as the executor, so
 * start runs the whole script on the calling thread and returns only once it has stopped.
 * pausesAndResumesBetweenLoops uses a real worker thread and polls with waitFor instead. Events
 * and log lines are copy-on-write lists so the test thread can read what that worker appends.
 */
package app;

import com.raldanor.api.BotScript;
import com.raldanor.api.ChatMessageEvent;
import com.raldanor.api.ScriptConfiguration;
import com.raldanor.api.ScriptContext;
import com.raldanor.api.ScriptLoopResult;
import com.raldanor.api.ScriptManifest;
import com.raldanor.api.ScriptState;
import com.raldanor.core.GameState;
import com.raldanor.core.ServerRuntimeState;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import static app.Eventually.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ScriptRunnerTest {
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<String> logLines = new CopyOnWriteArrayList<>();
    /**
     * One game with an empty state serves every run in a test; its chat queue is emptied each time
     * it is read.
     */
    private final TestGame game = new TestGame(GameState.empty());

    /** A script that records its callbacks; each loop answers what the function gives for its number. */
    private BotScript script(Function<Integer, ScriptLoopResult> loop) {
        return new BotScript() {
            // Counts calls to onLoop, so the function's argument is 1 on the first loop.
            private int loops;

            @Override
            public ScriptManifest manifest() {
                return new ScriptManifest("recorder", "Recorder", "", Set.of("RSPS_317"));
            }

            @Override
            public Map<String, String> defaultConfig() {
                return Map.of("area", "bank", "mode", "walk");
            }

            @Override
            public ScriptConfiguration configuration() {
                return ScriptConfiguration.builder().option("mode", "fast").option("food", "Lobster").build();
            }

            @Override
            public void onStart(ScriptContext context) {
                events.add("start");
            }

            @Override
            public ScriptLoopResult onLoop(ScriptContext context) throws IOException {
                events.add("loop");
                // A null from the function means finish: the script asks the context to stop with
                // the reason done, which later appears in the log, and then returns null.
                ScriptLoopResult result = loop.apply(++loops);
                if (result == null) {
                    context.requestStop("done");
                }
                return result;
            }

            @Override
            public void onPause(ScriptContext context) {
                events.add("pause");
            }

            @Override
            public void onResume(ScriptContext context) {
                events.add("resume");
            }

            @Override
            public void onChatMessage(ChatMessageEvent event) {
                events.add("chat " + event.getSender() + ": " + event.getMessage());
            }

            @Override
            public void onStop(ScriptContext context) {
                events.add("stop");
            }
        };
    }

    private ScriptRunner runner() {
        // Each call makes a new runner that writes into logLines and runs scripts synchronously.
        return new ScriptRunner(Runnable::run, new ActivityLog(logLines::add));
    }

    @Test
    void runsTheLifecycleWithChatAndOverlaidConfig() {
        // The message is queued before start, and the expected order places it after start and
        // before the first loop.
        game.chat.add(new ChatMessageEvent(1, 2, "Bob", "hello", 0L));
        // Loop 1 returns a zero delay and loop 2 returns null, which requests the stop, so exactly
        // two loop events are recorded.
        var run = runner().start(script(loop -> loop < 2 ? ScriptLoopResult.afterMillis(0) : null),
                TestGame.profile("delanor"), () -> game, Map.of("food", "Shark", "loot", true), 0);

        assertEquals(List.of("start", "chat Bob: hello", "loop", "loop", "stop"), events);
        // Options override defaultConfig, and the passed map overrides both: mode goes from walk
        // to fast, food from Lobster to Shark, and the boolean loot is stored as the string true.
        assertEquals(Map.of("area", "bank", "mode", "fast", "food", "Shark", "loot", "true"), run.config().asMap());
        assertEquals(ScriptState.STOPPED, run.scriptState());
        assertEquals(ServerRuntimeState.STOPPED, run.runtimeState());
        assertTrue(logLines.stream().anyMatch(line -> line.endsWith("Recorder: Stopping: done")));
    }

    @Test
    void anExceptionLeavesTheScriptInError() {
        // onLoop throws on the first loop. The script ends in ERROR, onStop is never recorded, and
        // the exception's message reaches the log.
        var run = runner().start(script(loop -> {
            throw new IllegalStateException("no food left");
        }), TestGame.profile("delanor"), () -> game, Map.of(), 0);
        assertEquals(ScriptState.ERROR, run.scriptState());
        assertEquals(ServerRuntimeState.STOPPED, run.runtimeState());
        assertTrue(logLines.stream().anyMatch(line -> line.contains("no food left")));
        assertTrue(!events.contains("stop"));

        // Here the game supplier itself throws, and both the runtime and the script end in ERROR.
        var failedOpen = runner().start(script(loop -> null), TestGame.profile("delanor"), () -> {
            throw new IOException("client did not start");
        }, Map.of(), 0);
        assertEquals(ServerRuntimeState.ERROR, failedOpen.runtimeState());
        assertEquals(ScriptState.ERROR, failedOpen.scriptState());
    }

    @Test
    void aProfileWithoutAnAdapterIsRefused() {
        // This start form has no game supplier, so a profile with an empty adapter is refused. The
        // message names the missing delanor.adapter key.
        var refusal = assertThrows(IllegalArgumentException.class, () -> runner().start(script(loop -> null),
                TestGame.profile("delanor"), Map.of(), 600));
        assertTrue(refusal.getMessage().contains("delanor.adapter"));
    }

    @Test
    void pausesAndResumesBetweenLoops() throws Exception {
        // A real worker thread lets the test call pause and resume while the loop is running. The
        // latch confirms that at least one loop has begun before pausing.
        var executor = Executors.newSingleThreadExecutor();
        var looping = new CountDownLatch(1);
        var run = new ScriptRunner(executor, new ActivityLog(logLines::add)).start(script(loop -> {
            looping.countDown();
            return ScriptLoopResult.afterMillis(10);
        }), TestGame.profile("delanor"), () -> game, Map.of(), 0);
        assertTrue(looping.await(5, TimeUnit.SECONDS));
        // pause is applied between loops, so the test waits for PAUSED and then checks that no
        // event is added for 100 ms.
        run.pause();
        waitFor(() -> run.scriptState() == ScriptState.PAUSED);
        int loopsWhilePaused = events.size();
        Thread.sleep(100);
        assertEquals(loopsWhilePaused, events.size());
        run.resume();
        // The wait ends only once a loop has run after resume, so the order check below is sure to
        // see resume.
        waitFor(() -> events.lastIndexOf("loop") > events.indexOf("resume") && events.contains("resume"));
        run.stop();
        executor.shutdown();
        // The test waits for the executor to finish after stop, so onStop has run before events is
        // read.
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
        List<String> order = events.stream().filter(event -> !event.equals("loop")).toList();
        // The first event that is not a loop is start, so it is skipped, and the rest must be
        // exactly pause, resume, stop.
        assertEquals(List.of("pause", "resume", "stop"), order.subList(1, order.size()));
        assertEquals(ScriptState.STOPPED, run.scriptState());
    }

    @Test
    void configuredDelayIsUsedOnlyWhenAsked() {
        // nextLoop uses the configured delay. Loops 1 and 2 each wait 150 ms before loop 3 returns
        // null, so the run takes at least 300 ms.
        long started = System.nanoTime();
        runner().start(script(loop -> loop < 3 ? ScriptLoopResult.nextLoop() : null),
                TestGame.profile("delanor"), () -> game, Map.of(), 150);
        assertTrue(System.nanoTime() - started >= TimeUnit.MILLISECONDS.toNanos(300));

        started = System.nanoTime();
        // afterMillis(0) takes the place of the configured 5000 ms, so three loops finish well
        // under 2 seconds.
        runner().start(script(loop -> loop < 3 ? ScriptLoopResult.afterMillis(0) : null),
                TestGame.profile("delanor"), () -> game, Map.of(), 5_000);
        assertTrue(System.nanoTime() - started < TimeUnit.MILLISECONDS.toNanos(2_000));
    }
}
