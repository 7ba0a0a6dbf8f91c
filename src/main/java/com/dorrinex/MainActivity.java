/*
 * Main screen of an activated box: it shows the box's language from the "lang" intent extra, sends
 * a language change to the server whenever the radio choice changes, turns the NotificationListner
 * component on or off, and opens TestPayment. A language change is a form POST to R.string.hoster
 * + "/change_lang.php" carrying the UPI id read from the private file "upiId" and the device's
 * ANDROID_ID, and the reply's "sts" text is shown as a toast. Starting the listener only flips its
 * component state; notification access is granted separately in system settings, which the start
 * button opens when this package does not yet have it.
 */
package com.dorrinex;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    RadioGroup languageRadioGroup;
    Button startser, stopser, testPayment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        languageRadioGroup = findViewById(R.id.languageRadioGroup);
        startser = findViewById(R.id.startser);
        stopser = findViewById(R.id.stopser);
        testPayment = findViewById(R.id.testPayment);

        String lang = getIntent().getStringExtra("lang");
        // A missing extra (null) or any value other than "tamil" selects English. The check
        // happens before the listener is attached, so the opening selection sends no request.
        languageRadioGroup.check("tamil".equals(lang) ? R.id.tamilRadioButton : R.id.englishRadioButton);
        languageRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // ANDROID_ID is sent with the UPI id saved at activation, so the server can match
                // the request to this device.
                @SuppressLint("HardwareIds") String device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                // If the upiId file cannot be read, getUpiID returns null, and that null becomes
                // the form's upi_id value.
                changeLang(getUpiID(), device_id, checkedId == R.id.tamilRadioButton ? "tamil" : "english");
            }
        });

        startser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The component is enabled first, so it is live as soon as access is granted. The
                // settings screen opens only when this package is not among the packages with
                // notification access.
                setListenerEnabled(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
                if (!NotificationManagerCompat.getEnabledListenerPackages(MainActivity.this).contains(getPackageName())) {
                    startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                }
                Toast.makeText(MainActivity.this, "Payment listener started", Toast.LENGTH_SHORT).show();
            }
        });

        stopser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setListenerEnabled(PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
                Toast.makeText(MainActivity.this, "Payment listener stopped", Toast.LENGTH_SHORT).show();
            }
        });

        testPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, TestPayment.class));
            }
        });
    }

    /**
     * DONT_KILL_APP asks the system to change the component state without stopping the app's
     * process, which the running activity lives in.
     */
    private void setListenerEnabled(int state) {
        getPackageManager().setComponentEnabledSetting(new ComponentName(this, NotificationListner.class),
                state, PackageManager.DONT_KILL_APP);
    }

    /**
     * Builds a new Volley queue on every call and queues one POST whose body comes from getParams.
     * The error listener is empty, so a failed request shows nothing. A reply that is not JSON or
     * has no "sts" key only prints a stack trace.
     */
    private void changeLang(final String upi_id, final String device_id, final String lang) {
        final String mRequestURL = getString(R.string.hoster) + "/change_lang.php";
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(StringRequest.Method.POST, mRequestURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject respObj = new JSONObject(response);
                    // Volley delivers responses on the main thread, so the toast can be shown here
                    // directly. With the test server the text is, for example, "Language changed
                    // to tamil".
                    Toast.makeText(MainActivity.this, respObj.getString("sts"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("upi_id", upi_id);
                map.put("device_id", device_id);
                map.put("lang", lang);
                return map;
            }
        };

        queue.add(request);
    }

    /**
     * Reads the file that activation leaves behind and joins its lines without separators, so a
     * stored "shop@upi\n" comes back as "shop@upi" and an empty file gives "". Any failure,
     * including a file that does not exist, prints the stack trace and returns null.
     */
    public String getUpiID() {
        String upi_Data = "upiId";
        try (FileInputStream fop = openFileInput(upi_Data)) {
            InputStreamReader inputStreamReader =
                    new InputStreamReader(fop);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String upi_id;
            while ((upi_id = bufferedReader.readLine()) != null) {
                stringBuilder.append(upi_id);
            }
            return stringBuilder.toString();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
