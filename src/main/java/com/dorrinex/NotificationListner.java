/*
 * Watches notifications posted by one payment-app package. For each new text starting with
 * "Received INR", it reads the rupee amount and the stored payment id and sends both in a URL path
 * through pushPayment. processedNotifications holds package|id keys of handled notifications so
 * reposts are not sent twice, and onNotificationRemoved clears a key so a later notification
 * reusing that id counts again. Nothing is sent until ActiveBox has written the "upiId" file.
 */
package com.dorrinex;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationListner extends NotificationListenerService {

    private Set<String> processedNotifications = new HashSet<>();

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
        // Check if the notification is from the UPI app
        String upiAppPackageName = "in.org.npci.upiapp";

        if (sbn.getPackageName().equals(upiAppPackageName)) {

            Notification notification = sbn.getNotification();

            // Retrieve notification data
            Bundle extras = notification.extras;
            // Logs every extras key and value; this has no effect on the flow.
            Set<String> keys = extras.keySet();
            for (String key : keys) {
                Log.d("Notiification",key+": "+extras.get(key));
            }
            String notificationText = notification.extras.getString(Notification.EXTRA_TEXT);

            // Set.add returns false for a key already present, so reposts of the same notification
            // are skipped. Because this test comes last, only payment texts are recorded.
            if (notificationText != null && notificationText.startsWith("Received INR")
                    && processedNotifications.add(getKeyFromNotification(sbn))) {
                // Push payment code
                String inrAmount = String.valueOf(extractINRAmount(notificationText));
                String upi_id = getUpiID();

                // A null id means the file is missing or unreadable; the payment is then not sent,
                // but its key stays in the set.
                if (upi_id != null) {
                    // The id and amount become path segments, e.g. ".../NewPaid/shop@bank/1251".
                    String url = getString(R.string.hoster)+"/NewPaid/" + upi_id + "/" + inrAmount;
                    pushPayment(NotificationListner.this, url);
                }

            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
        // Remove the notification key from the processed set when it's removed
        String key = getKeyFromNotification(sbn);
        if (key != null) {
            processedNotifications.remove(key);
        }
    }

    private String getKeyFromNotification(StatusBarNotification sbn) {
        // Combine package name and ID to create a unique key for the notification
        return sbn.getPackageName() + "|" + sbn.getId();
    }

    private static RequestQueue queue;

    /**
     * The static queue is built once from the application context and shared by every call and
     * retry. On error, the same URL is posted again after 10 seconds on the main looper, with no
     * limit on attempts.
     */
    public static void pushPayment(final Context mContext, final String url) {
        if (queue == null) {
            queue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        StringRequest request = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Shows the raw server reply, using the context passed in (the service).
                Toast.makeText(mContext, "" + response, Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Push it again later, so that the payment is not lost
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pushPayment(mContext, url);
                    }
                }, 10000);
            }
        });

        queue.add(request);
    }


    // Extract the INR amount and store it in an integer variable
    public static int extractINRAmount(String text) {
        // Matches "INR", optional spaces, then digits with optional commas and up to two decimals.
        // Commas are removed before parsing, e.g. "INR 1,250.5" gives 1250.5, which rounds to
        // 1251. It returns -1 when nothing matches.
        Pattern pattern = Pattern.compile("INR\\s*(\\d[\\d,]*(\\.\\d{1,2})?)");
        Matcher matcher = pattern.matcher(text);

        if (matcher.find()) {
            double amount = Double.parseDouble(matcher.group(1).replace(",", ""));
            return (int) Math.round(amount); // Round the value to an integer
        }

        return -1; // Default value if no INR amount is found.
    }

    /**
     * Joins all lines of "upiId", and returns null when the file cannot be opened, as before
     * activation.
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
