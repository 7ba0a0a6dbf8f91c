/*
 * Robolectric tests of MainActivity against the local server. One test walks the whole screen: the
 * opening radio choice from the "lang" extra, a language change confirmed both by the toast and by
 * the server's box_status reply, enabling and disabling the listener component, and the jump to
 * TestPayment. The other checks that a "tamil" extra selects the Tamil button.
 */
package com.dorrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends JobTest {

    @Test
    public void mainScreenChangesLanguageListensAndOpensTestPayment() throws Exception {
        // This comes first so getUpiID finds the id and the server already has shop@upi bound to
        // DEVICE when the language request arrives.
        activate("shop@upi");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("lang", "english")).setup().get();
        assertTrue(((RadioButton) main.findViewById(R.id.englishRadioButton)).isChecked());

        main.findViewById(R.id.tamilRadioButton).performClick();
        waitFor(() -> "Language changed to tamil".equals(ShadowToast.getTextOfLatestToast()));
        // The server is queried directly, so the new language is proven stored, not just
        // announced.
        assertTrue(post("/box_status.php", "upi_id=shop@upi&device_id=" + DEVICE).contains("\"lang\":\"tamil\""));

        ComponentName listener = new ComponentName(context, NotificationListner.class);
        main.findViewById(R.id.startser).performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager().getComponentEnabledSetting(listener));
        // Under Robolectric this package has no notification access, so the start button also
        // opens the access settings.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        main.findViewById(R.id.stopser).performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, context.getPackageManager().getComponentEnabledSetting(listener));

        main.findViewById(R.id.testPayment).performClick();
        assertEquals(TestPayment.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tamilBoxOpensInTamil() {
        // No activation is needed here: the initial check runs before the change listener is set,
        // so nothing is sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("lang", "tamil")).setup().get();
        assertTrue(((RadioButton) main.findViewById(R.id.tamilRadioButton)).isChecked());
    }
}
