/*
 * Base class for the app's Robolectric tests. Before each test it fixes ANDROID_ID to DEVICE and
 * starts a BoxServer on the hoster's port, and after each test it stops it. Subclasses use waitFor
 * to let Volley replies reach the main looper, post to query the server directly, and activate or
 * save to put the app's private files in the state they expect.
 */
package com.dorrinex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import boxserver.BoxServer;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the server stand-in where R.string.hoster points, and runs the app as the device would. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    static final String DEVICE = "device-1";
    final Application context = RuntimeEnvironment.getApplication();
    BoxServer server;

    @Before
    public void startServer() throws Exception {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        // R.string.hoster must name an explicit port. URI.getPort gives -1 otherwise, and
        // InetSocketAddress rejects that. The boxes path is relative to the working directory the
        // tests run in.
        server = BoxServer.start(URI.create(context.getString(R.string.hoster)).getPort(), Path.of("stubs/server/boxes.txt"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, as the device does, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        // The condition is checked once up front, so a condition that already holds costs no wait.
        // After that it gets up to 250 rounds of 20 ms, about 5 s plus idle time, before the
        // assertion fails. Idling runs the tasks posted to the main looper, and the sleep gives
        // network threads time to finish.
        for (int i = 0; i < 250 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            met = condition.getAsBoolean();
        }
        assertTrue(met);
    }

    /** Sends a form to the server as the app does, and returns its reply. */
    String post(String path, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(context.getString(R.string.hoster) + path).openConnection();
        // Turning output on makes HttpURLConnection send a POST. The form text is sent as given,
        // without URL-encoding.
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A box activated on this device, as ActiveBox leaves it. */
    void activate(String upiId) throws Exception {
        // The reply is not checked, so an unknown id still gets its files saved.
        post("/active_box.php", "upi_id=" + upiId + "&device_id=" + DEVICE);
        save("upiId", upiId);
        save("BoxAct", "true");
    }

    void save(String file, String value) throws Exception {
        try (FileOutputStream out = context.openFileOutput(file, Context.MODE_PRIVATE)) {
            // The value is written with the platform default charset and no line break, which is
            // how getUpiID reads it back.
            out.write(value.getBytes());
        }
    }
}
