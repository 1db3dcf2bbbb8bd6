/*
 * Starts the stub server at most once per class loading: the synchronized start checks and sets a
 * static flag, and a BindException counts as success.
 */
package pl.norletra.kimwidget;

import java.net.BindException;
import java.nio.file.Paths;

import stubserver.LocalServer;

/**
 * Starts stubs/server once per test JVM, on 127.0.0.1 port 80 (HTTP) and 7091 (strike feed). Each
 * Robolectric sandbox loads this class anew, so a port already bound is the server that an earlier
 * sandbox started.
 */
public final class TestServer {
    private static boolean started;

    private TestServer() {
    }

    public static synchronized void start() throws Exception {
        if (!started) {
            try {
                new LocalServer(Paths.get("stubs", "server")).start(80, 7091);
            } catch (BindException alreadyRunning) {
                // started by the test classes of another sandbox
            }
            // The flag is set after a BindException too, so later calls never try to bind again.
            started = true;
        }
    }
}
