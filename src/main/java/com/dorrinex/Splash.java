/*
 * Decides at startup which screen opens next, based on the "BoxAct" and "upiId" files that
 * ActiveBox writes. If the flag file is missing or does not hold exactly "true", it waits two
 * seconds and opens ActiveBox. If it holds "true", it posts the stored payment id and the Android
 * ID to box_status.php. It then opens MainActivity with the returned "lang" when the status is
 * "Active", and ActiveBox in every other case, including parse and network errors.
 */
package com.dorrinex;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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

public class Splash extends AppCompatActivity {
    /**
     * Handler for the delayed switch to ActiveBox; it is assigned only on the branches that
     * schedule that switch.
     */
    Handler h;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);


         // Null means "BoxAct" could not be opened, which is the normal case before the first
         // activation.
         String status = getBoxActive();

        if (status == null) {
            h= new Handler();
            h.postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent(Splash.this, ActiveBox.class);
                    startActivity(intent);
                }
            }, 2000);
        } else {
            // Only the exact text "true" counts; any other content, including an empty file, leads
            // to reactivation.
            if (status.equals("true")) {
                String upi_id = getUpiID();
                // This is the same id and device pair that ActiveBox sent at activation.
                @SuppressLint("HardwareIds") String device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                // upi_id is null if "upiId" is missing while "BoxAct" exists, and it is passed on
                // unchanged.
                checkBoxStatus(upi_id,device_id);

            } else {

                h = new Handler();
                h.postDelayed(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(Splash.this, ActiveBox.class);
                        startActivity(intent);
                    }
                }, 2000);
                }
        }

    }

    private void checkBoxStatus(final String upi_id, final String device_id) {

        final String mRequestURL = getString(R.string.hoster)+"/box_status.php";
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(StringRequest.Method.POST, mRequestURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject respObj = new JSONObject(response);
                    String res = respObj.getString("sts");
                    // "lang" is read before the status is compared, so a reply without it throws
                    // JSONException and leads to ActiveBox even when "sts" is "Active".
                    String lang = respObj.getString("lang");
                    if (res.equals("Active")) {

                        Intent intent = new Intent(Splash.this, MainActivity.class);
                        // MainActivity receives the language under the extra key "lang".
                        intent.putExtra("lang",lang);
                        startActivity(intent);

                    } else {
                        // Any status other than "Active" sends the user back to scan again; the
                        // stored files are left unchanged.
                        Toast.makeText(Splash.this, "Something Wrong", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(Splash.this, ActiveBox.class);
                        startActivity(intent);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Splash.this, "Something Wrong", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(Splash.this, ActiveBox.class));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are treated like an inactive box, so a device that is offline
                // at launch lands on ActiveBox.
                Toast.makeText(Splash.this, "Something Wrong", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(Splash.this, ActiveBox.class));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("upi_id", upi_id);
                map.put("device_id", device_id);
                return map;
            }
        };

        queue.add(request);

    }


    /**
     * Returns the lines of "BoxAct" joined without line breaks, or null if the file cannot be
     * opened or read.
     */
    public String getBoxActive() {
        String boxAct_Data = "BoxAct";
        try (FileInputStream fop = openFileInput(boxAct_Data)) {
            InputStreamReader inputStreamReader =
                    new InputStreamReader(fop);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            return stringBuilder.toString();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same reader as above, but for "upiId"; it returns null when activation has not stored an id
     * yet.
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
