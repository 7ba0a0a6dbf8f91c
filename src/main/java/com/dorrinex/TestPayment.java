/*
 * Lets the user simulate a payment. The typed amount and the stored payment id go as query
 * parameters to NewPaid.php through pushDemoPayment. On a reply, the amount field is hidden, a
 * confirmation text and success GIF appear, and sucPay plays a tone. The pay button stays hidden
 * while the request is pending and returns only on failure, so a second submit cannot start while
 * one is in flight.
 */
package com.dorrinex;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import pl.droidsonroids.gif.GifImageView;

public class TestPayment extends AppCompatActivity {
    EditText amount;
    Button pay;
    /**
     * Set on each click before the request and read by the response listener for the confirmation
     * text.
     */
    String inrAmount = "";
    GifImageView gifImageView;
    TextView paid_txt;

    /**
     * sucPay creates a new player on each call, and the player's own completion listener releases
     * it.
     */
    private MediaPlayer mediaPlayer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_payment);

        amount = findViewById(R.id.amount);
        pay = findViewById(R.id.pay);
        gifImageView = findViewById(R.id.gifImageView);
        paid_txt = findViewById(R.id.paid_txt);

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only an empty field is rejected; any other text is sent exactly as typed.
                if (amount.getText().toString().equals("")) {
                    Toast.makeText(TestPayment.this, "Enter Amount", Toast.LENGTH_SHORT).show();

                } else {
                    inrAmount = amount.getText().toString();
                    // This can be null before activation; string concatenation then puts the text
                    // "null" into the URL.
                    String upi_id = getUpiID();

                    pay.setVisibility(View.GONE);
                    // NotificationListner puts the values in the path of /NewPaid/, but this call
                    // uses a query string, e.g. ".../NewPaid.php?serial_no=shop@bank&rupee=150".
                    String url = getString(R.string.hoster) + "/NewPaid.php?serial_no=" + upi_id + "&rupee=" + inrAmount;
                    pushDemoPayment(url);
                }


            }
        });
    }


    public void pushDemoPayment(String url) {
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Any reply counts as success; the body is only shown in a toast.
                Toast.makeText(TestPayment.this, "" + response, Toast.LENGTH_SHORT).show();
                amount.setVisibility(View.GONE);

                // Quotes the amount as typed, e.g. "₹ 150 paid to QR box".
                paid_txt.setText("₹ "+inrAmount+" paid to QR box");

                gifImageView.setVisibility(View.VISIBLE);
                paid_txt.setVisibility(View.VISIBLE);

                sucPay();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(TestPayment.this, "Something Wrong", Toast.LENGTH_SHORT).show();
                // The button reappears so the user can submit again.
                pay.setVisibility(View.VISIBLE);
            }
        });

        queue.add(request);
    }


    public void sucPay() {
        mediaPlayer = MediaPlayer.create(this, R.raw.pay_tone);
        // Each player frees its resources once playback ends; the method reference receives the
        // finished player.
        mediaPlayer.setOnCompletionListener(MediaPlayer::release);

        Glide.with(this)
                .asGif()
                .load(R.drawable.pay_suc)
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        // Returning false leaves failure handling to Glide's default behaviour.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The GIF plays once instead of looping, and returning false lets Glide
                        // still set the drawable on the view.
                        resource.setLoopCount(1); // Set the loop count to 1
                        return false;
                    }
                })
                .into(gifImageView);

        // Play the audio
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.setVolume(1.0f, 1.0f); // Set the volume to full
            mediaPlayer.start();
        }
    }

    /**
     * Reads the "upiId" file written by ActiveBox and joins its lines; it returns null if the file
     * cannot be opened.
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
