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
            // System properties are shared by the whole JVM, while each Robolectric sandbox loads
            // its own copy of this class and its static field, so the running server is looked up
            // here.
            Object running = System.getProperties().get("standin.server");
            if (running instanceof QueryServer) {
                server = (QueryServer) running;
            } else {
                // started by another Robolectric sandbox's copy of the class: stop it and start ours
                if (running != null) {
                    try {
                        // The object's class comes from another class loader and cannot be cast,
                        // so stop is called by reflection; this frees the port before our own
                        // server binds it.
                        running.getClass().getMethod("stop").invoke(running);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }
                server = QueryServer.start(PORT);
            }
            System.getProperties().put("standin.server", server);
        }
        return server;
    }

    /** Runs the action with the stand-in stopped (as if the server were down), then starts it again. */
    public static synchronized void withServerDown(Runnable action) {
        server().stop();
        try {
            action.run();
        } finally {
            // A new instance is started even if the action throws, so later tests still have a
            // server; records the old one stored are not carried over.
            server = QueryServer.start(PORT);
            System.getProperties().put("standin.server", server);
        }
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // The condition is checked before the deadline, so one that already holds returns at
            // once.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // Runs the tasks posted to the main looper, such as results delivered from background
            // threads; the short sleep lets those threads move on.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
