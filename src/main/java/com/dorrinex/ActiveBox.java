/*
 * Activates the device as a payment box by scanning a QR code. The decode callback takes the "pa"
 * value from the scanned text, and checkQRBox posts it with the device's Android ID to
 * active_box.php. On a "Success" status it writes the value to the private file "upiId" and "true"
 * to "BoxAct", which Splash and NotificationListner read later, and then starts Splash. Every
 * other outcome restarts the preview and hides the loading overlay so another code can be scanned.
 * The scanner is created in onCreate, started in onResume and released in onPause.
 */
package com.dorrinex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.google.zxing.Result;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveBox extends AppCompatActivity {
    private CodeScanner mCodeScanner;
    /**
     * onRequestPermissionsResult matches this code to recognise the camera prompt raised in
     * onCreate.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1001;
    CodeScannerView scannerView;
    RelativeLayout loading;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.active_box);
        scannerView = findViewById(R.id.scanner_view);
        loading = findViewById(R.id.loading);

        // The prompt is asynchronous, so the scanner below is built either way; a refusal only
        // produces a notice in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
        }

        mCodeScanner = new CodeScanner(this, scannerView);
        mCodeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(@NonNull Result result) {
                // The decoded result is handed to the UI thread before any toasts or view changes.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String upi_id = extractUPIParameter(result.getText(), "pa");
                        // Text with no "pa=" pair, such as a plain web link, is rejected here, and
                        // the preview is restarted so scanning can go on.
                        if (upi_id == null) {
                            mCodeScanner.startPreview();
                            Toast.makeText(ActiveBox.this, "Invalid QR Box", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // ANDROID_ID is sent with the payment id, and Splash sends the same pair
                        // on later launches.
                        @SuppressLint("HardwareIds") String device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                        checkQRBox(upi_id, device_id);
                    }
                });
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        mCodeScanner.startPreview();
        Toast.makeText(this, "Camera is running , Swipe to scan", Toast.LENGTH_LONG).show();

    }

    @Override
    protected void onPause() {
        mCodeScanner.releaseResources();
        super.onPause();
    }


    private void checkQRBox(final String upi_id, final String device_id) {
        // The overlay stays visible until a failure path hides it; on success it is still shown
        // when Splash starts.
        loading.setVisibility(View.VISIBLE);
        final String mRequestURL = getString(R.string.hoster) + "/active_box.php";
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(StringRequest.Method.POST, mRequestURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    // The reply must be JSON with a string "sts"; a non-JSON body or a missing key
                    // goes to the JSONException branch below.
                    JSONObject respObj = new JSONObject(response);
                    String res = respObj.getString("sts");
                    if (res.equals("Success")) {

                        String upi_Data = "upiId";
                        try {
                            // MODE_PRIVATE replaces earlier content, so a second activation
                            // overwrites the stored id rather than appending to it.
                            FileOutputStream fop = openFileOutput(
                                    upi_Data,
                                    MODE_PRIVATE);

                            // It is written without a line break, and the readers join all lines,
                            // so the value reads back unchanged.
                            fop.write(upi_id.getBytes());
                            fop.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String boxAct_Data = "BoxAct";
                        String deviceActive = "true";
                        try {
                            FileOutputStream fop = openFileOutput(
                                    boxAct_Data,
                                    MODE_PRIVATE);

                            // Splash compares this exact text with "true" to decide whether to run
                            // its status check or return here.
                            fop.write(deviceActive.getBytes());
                            fop.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Toast.makeText(ActiveBox.this, "Box Active Successfull !", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ActiveBox.this, Splash.class);
                        startActivity(intent);

                    } else {
                        mCodeScanner.startPreview();
                        loading.setVisibility(View.INVISIBLE);
                        Toast.makeText(ActiveBox.this, "Invalid QR Box", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed is handled like a rejected code.
                    e.printStackTrace();
                    mCodeScanner.startPreview();
                    loading.setVisibility(View.INVISIBLE);
                    Toast.makeText(ActiveBox.this, "Invalid QR Box", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mCodeScanner.startPreview();
                loading.setVisibility(View.INVISIBLE);
                Toast.makeText(ActiveBox.this, "Invalid QR Box", Toast.LENGTH_SHORT).show();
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


    // Handle the result of permission request
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the camera request is checked; an empty grantResults array, which Android passes
        // when the prompt is interrupted, also counts as a refusal.
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE
                && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(this, "Camera permission is required to use the camera", Toast.LENGTH_SHORT).show();
        }
    }


    public static String extractUPIParameter(String upiString, String parameter) {
        String regex = parameter + "=([^&]+)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(upiString);

        if (matcher.find()) {
            return matcher.group(1);
        } else {
            return null; // Parameter not found in the UPI string
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finishAffinity also closes the other activities in this task, so Back leaves the app
        // instead of returning to Splash.
        finishAffinity();
    }
}
