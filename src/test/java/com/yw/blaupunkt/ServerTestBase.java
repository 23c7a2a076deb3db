/*
 * Gives each test a fresh TrackingServer and points the app's server-address setting at it. It
 * records the threads alive at the start and interrupts every newer thread before stopping the
 * server. Subclasses call waitFor to pump the main looper while replies arrive on other threads.
 */
package com.yw.blaupunkt;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.function.BooleanSupplier;

import app.support.AppSettings;
import standin.TrackingServer;

/** Starts the stand-in server for each test and points the app's server-address setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected TrackingServer server;
    private Set<Thread> threadsBefore;

    @Before
    public void startServer() throws Exception {
        server = TrackingServer.start(0);
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setServerAddress(server.getAddress());
        // The snapshot is taken after the server has started, so threads that exist by then are
        // left alone and only later ones are interrupted.
        threadsBefore = Thread.getAllStackTraces().keySet();
    }

    /** Ends the screens' and services' polling threads, which would otherwise call into the next test. */
    @After
    public void stopServer() {
        // Interrupting only asks a thread to stop; the loop does not wait for any thread to end.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!threadsBefore.contains(thread)) thread.interrupt();
        }
        server.stop();
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is 10 s, and checks come every 20 ms, so there are about 500 rounds at
        // most.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs every task due on the main looper, so UI updates posted from other threads are
            // applied before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt of the test thread turns into a test failure.
                throw new AssertionError(e);
            }
        }
    }
}
