/*
 * One test of TestPayment against the local server. Pressing pay with no amount shows a toast and
 * sends nothing. With 150 entered, the server records the payment, the toast and paid text show
 * it, the GIF appears in place of the amount field, and the media player is playing.
 */
package com.dorrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import pl.droidsonroids.gif.GifImageView;

public class TestPaymentTest extends JobTest {

    @Test
    public void testPaymentReachesTheBox() throws Exception {
        // The shadow media player needs media info for any source it is given. Here every source
        // lasts 400 ms with no preparation delay, so playback can start.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(400, 0));
        activate("shop@upi");
        TestPayment pay = Robolectric.buildActivity(TestPayment.class).setup().get();

        pay.findViewById(R.id.pay).performClick();
        assertEquals("Enter Amount", getTextOfLatestToast());
        assertTrue(server.payments.isEmpty());

        ((EditText) pay.findViewById(R.id.amount)).setText("150");
        pay.findViewById(R.id.pay).performClick();
        GifImageView gif = pay.findViewById(R.id.gifImageView);
        // The GIF drawable appears only after the server replies, so waiting for it waits for the
        // whole round trip.
        waitFor(() -> gif.getDrawable() != null);
        assertEquals(List.of("shop@upi 150"), server.payments);
        assertEquals("Paid 150 to shop@upi", getTextOfLatestToast());
        assertEquals("₹ 150 paid to QR box", ((TextView) pay.findViewById(R.id.paid_txt)).getText().toString());
        assertEquals(View.VISIBLE, gif.getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.amount).getVisibility());
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(pay, "mediaPlayer")).isPlaying());
    }
}
