package br.com.eldalio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/**
 * Base of the tests: a fresh server stand-in for each test, the app pointed at it, and a device id.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("eldalio.server", server.origin());
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's own preferences file, where sign-in, profile and GCM keys live. */
    protected static SharedPreferences prefs() {
        return context().getSharedPreferences("br.com.eldalio", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds, while background tasks talk to the stand-in. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // The clock runs too: Picasso hands its images over in batches 200 ms apart.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting");
    }

    /** Stores a signed-in profile as LoginActivity and LoginDoneListener do (Ana, account 1 of the stand-in's data). */
    protected void signIn() {
        prefs().edit().putBoolean("isUserLoggedIn", true)
                .putString("profile", "{\"id\":1,\"name\":\"ana@example.com\",\"phone\":\"Ana Maria Souza\",\"location\":\""
                        + server.origin() + "/wp-content/uploads/avatar-ana.png\",\"active\":true}")
                .commit();
    }
}
