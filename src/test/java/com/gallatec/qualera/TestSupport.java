package com.gallatec.qualera;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import standin.QueryServer;

/** Starts the query-server stand-in once per JVM and waits for the app's background calls. */
public final class TestSupport {
    public static final int PORT = 8765;
    private static QueryServer server;

    public static synchronized QueryServer server() {
        if (server == null) {
            QueryServer running = (QueryServer) System.getProperties().get("standin.server");
            server = running != null ? running : QueryServer.start(PORT);
            System.getProperties().put("standin.server", server);
        }
        return server;
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
