package com.valsanor.net;

import com.valsanor.stub.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.rules.ExternalResource;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the stub server (the stand-in for every remote host of the app) around a test or a test
 * class: use it as a @Rule or a @ClassRule. While it runs, the system property "valsanor.host"
 * points every remote URL of the app at it.
 */
public class StubRule extends ExternalResource {
    private StubServer server;

    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    /**
     * Also stands in for the app's crash handler, which would end the test process: a crash on
     * another thread fails the test instead.
     */
    @Override
    protected void before() {
        server = StubServer.start();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @Override
    protected void after() {
        server.stop();
        for (Throwable crash : crashes) {
            throw new AssertionError("crash on another thread", crash);
        }
    }

    /** Runs the main looper (its frames and delayed posts) until done, for at most about 20 s. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }
}
