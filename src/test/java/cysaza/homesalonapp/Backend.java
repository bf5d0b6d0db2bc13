package cysaza.homesalonapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cysaza.homesalonapp.login_register.SessionManager;
import salonapi.SalonApi;

/**
 * Test harness: runs the salon API stand-in in this JVM as the app's HTTP and HTTPS proxy, and waits
 * for Volley's answers by idling the main looper.
 */
public final class Backend {

    public static final String PASSWORD = "secret";
    private static SalonApi server;

    private Backend() {
    }

    /**
     * Starts the server once per JVM on a free port (0) and only then points both proxies at it.
     * If start throws, server stays null and the next call tries again.
     */
    public static synchronized SalonApi server() {
        if (server == null) {
            try {
                server = SalonApi.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            String port = String.valueOf(server.port());
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", port);
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", port);
            // The trust store lets the app's HTTPS calls accept the server's certificate. The path
            // is relative to the directory the tests run in.
            System.setProperty("javax.net.ssl.trustStore", "stubs/salon-api/salon-api.p12");
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        }
        return server;
    }

    /** Idles the main looper until the condition holds, for at most 20 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // Makes sure the proxy properties are set even when a test waits before anything else has
        // called server().
        server();
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            // Idling runs the main-thread callbacks that carry Volley's responses. The condition
            // is checked after each idle, so a response that arrived during the sleep is seen
            // before the timeout.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("the screen did not show the result in time");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the steps with the app's https calls cut off: the proxy port is closed (each call fails
     * at once) or, when silent, open but never answering (each call stays pending). The stand-in is
     * the proxy again afterwards.
     */
    public static <T> T cutOff(boolean silent, Supplier<T> steps) {
        server();
        String port = System.getProperty("https.proxyPort");
        // Port 0 gets a free port. When not silent it is closed at once, so connects are refused.
        // When silent it stays bound until the try ends, so connects go through but nothing is
        // ever read or answered.
        try (ServerSocket cut = new ServerSocket(0)) {
            if (!silent) cut.close();
            System.setProperty("https.proxyPort", String.valueOf(cut.getLocalPort()));
            return steps.get();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            // Restored in finally, so a failing step does not leave later tests cut off.
            System.setProperty("https.proxyPort", port);
        }
    }

    /** Logs in through the login screen with a seeded account and returns the intent it starts. */
    public static Intent logIn(String email) {
        server();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // Login is asynchronous, and the session flag shows the server's answer was handled. The
        // started intent is read only after that.
        waitFor(session::isLoggedIn);
        return shadowOf(login).getNextStartedActivity();
    }
}
