/*
 * Tests of Splash routing. With nothing stored, ActiveBox starts after two seconds. With an
 * activated box, the server status sends the app to MainActivity with that box's language. A box
 * saved only locally, or a server that is down, sends it back to ActiveBox with the toast
 * "Something Wrong".
 */
package com.dorrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

public class SplashTest extends JobTest {

    @Test
    public void firstLaunchRoutesToBoxActivationAfterTwoSeconds() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // 1900 ms is not enough, and another 100 ms, 2000 ms in all, starts ActiveBox.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(ActiveBox.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void activeBoxStartsMainActivityInItsLanguage() throws Exception {
        // This expects kadai@upi to be listed with the language tamil in the server's boxes file.
        activate("kadai@upi");
        Intent next = nextStarted(Robolectric.buildActivity(Splash.class).setup().get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("tamil", next.getStringExtra("lang"));
    }

    @Test
    public void boxNotActiveOrServerDownGoesBackToActivation() throws Exception {
        // Only local files are written. The server never bound the box, so its status reply is not
        // "Active".
        save("upiId", "kadai@upi");
        save("BoxAct", "true");
        Intent next = nextStarted(Robolectric.buildActivity(Splash.class).setup().get());
        assertEquals(ActiveBox.class.getName(), next.getComponent().getClassName());
        assertEquals("Something Wrong", ShadowToast.getTextOfLatestToast());

        server.stop();
        ShadowToast.reset();
        next = nextStarted(Robolectric.buildActivity(Splash.class).setup().get());
        assertEquals(ActiveBox.class.getName(), next.getComponent().getClassName());
        assertEquals("Something Wrong", ShadowToast.getTextOfLatestToast());
    }

    /**
     * getNextStartedActivity removes the intent it returns, so the lambda keeps it in a
     * one-element array instead of calling it twice.
     */
    static Intent nextStarted(android.app.Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
