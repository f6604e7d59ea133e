/*
 * Holds the steps every app test shares: writing a licence straight into the app's preferences,
 * pointing the app's licence URL at a local server or a closed port, and starting screens the way
 * the system would. launch and the tests' clicks go through runAndJoin, which lets background work
 * started by a screen finish and post back before assertions read the result. nextScreen then
 * reports which screen was started.
 */
package ro.talvatia.smsresponder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.LicenseServer;

/** Shared steps of the tests: a stored licence, the licence server setting, starting screens. */
final class AppTestSupport {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000, subtracted from the current time
     * to age a stored licence.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    private AppTestSupport() {}

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A licence as a successful activation stores it, last confirmed at lastOkMillis. */
    static void storeLicence(long lastOkMillis) {
        // commit writes synchronously, so a screen launched on the next line already sees the
        // licence.
        app().getSharedPreferences("license_prefs", Context.MODE_PRIVATE).edit()
                .putString("license_key", "KEY-1234").putString("license_client", "Client SRL")
                .putString("license_expiry", "2027-12-31").putLong("license_last_ok", lastOkMillis).commit();
    }

    /** Starts the refusing licence stand-in and points the app at it. */
    static HttpServer startLicenceServer() throws IOException {
        // Port 0 lets the system pick a free port, and the real port is read back from the bound
        // address.
        HttpServer server = LicenseServer.start(0);
        pointAt(server.getAddress().getPort());
        return server;
    }

    /** Points the app at a port of this machine where nothing listens. */
    static void pointAtNoServer() throws IOException {
        // A free port is taken and released at once, so the URL names a port where connections are
        // refused and the app takes its network-failure path.
        try (ServerSocket socket = new ServerSocket(0)) {
            pointAt(socket.getLocalPort());
        }
    }

    static void pointAt(int port) {
        // A system property, so it stays set in this JVM until another pointAt replaces it.
        System.setProperty(LicenseManager.SERVER_URL_PROPERTY, "http://127.0.0.1:" + port + "/check_license.php");
    }

    /** Starts a screen as the system does: one that finishes in onCreate is not resumed. */
    static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        runAndJoin(() -> {
            controller.create();
            // create alone runs onCreate, so a screen that finished there, such as the main screen
            // sending the user to activation, is left created but never started, as on a device.
            if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
        });
        return controller;
    }

    static <T extends Activity> ActivityController<T> launch(Class<T> type) {
        return launch(type, new Intent(app(), type));
    }

    /** Runs the action, waits for the worker threads it starts, then runs what they posted. */
    static void runAndJoin(Runnable action) {
        // Snapshot of the live threads, so only threads the action starts are waited for.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        action.run();
        // The first idle runs what the action posted to the main thread, which may itself start
        // the worker threads.
        shadowOf(Looper.getMainLooper()).idle();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Only threads with the default Thread- name are joined; other threads that appear
            // meanwhile, such as pool threads, are left alone.
            if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                try {
                    // Each thread gets up to 20 seconds; one still running after that is not
                    // reported and the test goes on.
                    t.join(TimeUnit.SECONDS.toMillis(20));
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // The second idle delivers the results that the joined workers posted back to the main
        // thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen of this app that the activity started (the permission request is not one). */
    static Intent nextScreen(Activity activity) {
        Intent next;
        // Started intents are consumed in order, and those without a component are skipped. A null
        // result means no further screen was started.
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    static <T extends View> T find(View root, Class<T> type) {
        // Searches depth-first from root, root included, and returns the first match in child
        // order, or null.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
