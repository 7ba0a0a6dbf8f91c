/*
 * Tests of NotificationListner, which forwards UPI payments received on the device to the server.
 * Notifications are built by hand with a package name, id and text. The first test expects only
 * "Received" notifications from UPI_APP to be sent, a repost of the same notification to be
 * skipped until it is removed, and thread count to stay bounded. The others cover resending after
 * the server was down and how the amount text is parsed.
 */
package com.dorrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NotificationListnerTest extends JobTest {
    static final String UPI_APP = "in.org.npci.upiapp";

    @Test
    public void receivedPaymentIsForwardedOnceUntilRemoved() throws Exception {
        activate("shop@upi");
        NotificationListner listener = Robolectric.setupService(NotificationListner.class);
        // Another app's notification and an outgoing "Sent" one must both be ignored.
        listener.onNotificationPosted(notification("com.other.app", 1, "Received INR 10.00 from A"));
        listener.onNotificationPosted(notification(UPI_APP, 2, "Sent INR 10.00 to A"));

        StatusBarNotification received = notification(UPI_APP, 3, "Received INR 250.50 from A");
        listener.onNotificationPosted(received);
        // 250.50 is rounded to 251 before it is sent.
        waitFor(() -> "Paid 251 to shop@upi".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("shop@upi 251"), server.payments);
        // This baseline checks below that repeated notifications do not leave threads piling up.
        int threads = Thread.activeCount();

        // Reposting the same notification is ignored. Once it is removed, the next post counts as
        // new, so exactly one more payment and a second toast are expected. The sleep then gives
        // any extra request time to show up.
        listener.onNotificationPosted(received);
        listener.onNotificationRemoved(received);
        listener.onNotificationPosted(received);
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        Thread.sleep(300);
        assertEquals(List.of("shop@upi 251", "shop@upi 251"), server.payments);
        assertTrue(Thread.activeCount() < threads + 5);
    }

    @Test
    public void paymentIsPushedAgainAfterTheServerWasDown() throws Exception {
        activate("shop@upi");
        // The server is stopped before the payment arrives. The restarted server starts with empty
        // memory, so the box is activated again before the retry can be accepted.
        server.stop();
        NotificationListner listener = Robolectric.setupService(NotificationListner.class);
        listener.onNotificationPosted(notification(UPI_APP, 4, "Received INR 80 from A"));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        startServer();
        activate("shop@upi");
        waitFor(() -> {
            // Each round moves the main looper clock 10 s ahead, so delayed retries the listener
            // schedules fire without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return server.payments.equals(List.of("shop@upi 80"));
        });
    }

    @Test
    public void amountIsRoundedToWholeRupees() {
        assertEquals(251, NotificationListner.extractINRAmount("Received INR 250.50 from A"));
        // The thousands separator is dropped, and text without an INR amount gives -1.
        assertEquals(1500, NotificationListner.extractINRAmount("Received INR 1,500.00 from A"));
        assertEquals(-1, NotificationListner.extractINRAmount("Received money from A"));
    }

    private StatusBarNotification notification(String pkg, int id, String text) {
        Notification notification = new Notification.Builder(context, "payments").setContentText(text).build();
        // The id is what sets one notification apart from another with the same package.
        return new StatusBarNotification(pkg, pkg, id, null, Process.myUid(), 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }
}
