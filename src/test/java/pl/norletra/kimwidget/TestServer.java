package pl.norletra.kimwidget;

import java.nio.file.Paths;

import stubserver.LocalServer;

/** Starts stubs/server once per test JVM, on 127.0.0.1 port 80 (HTTP) and 7091 (strike feed). */
public final class TestServer {
    private static LocalServer server;

    private TestServer() {
    }

    public static synchronized void start() throws Exception {
        if (server == null) {
            server = new LocalServer(Paths.get("stubs", "server")).start(80, 7091);
        }
    }
}
