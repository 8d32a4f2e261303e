/*
 * Shows a five-star rating dialog and sends the chosen rating, with an optional text for low
 * ratings, to a remote review script. A star tap greys all the stars, lights up to the chosen
 * count and reveals one of two follow-up button groups. One or two stars also show a text field;
 * three to five hide it. The send buttons start a PostReview AsyncTask, which writes a
 * form-encoded POST on a background thread and logs the reply, and then close the dialog; the
 * second send button also opens the store page.
 */
package com.lt.bodyweightfingersimulator;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class CustomDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private ImageView star1,star2,star3,star4,star5;
    private EditText edit;
    private Button btn_send,btn_no,btn_send1,btn_no1;
    private TextView info1;
    private View seperator;
    private LinearLayout buttons_star1, buttons_star5;
    /**
     * Static, so once any star is picked, star taps are ignored in this dialog and in any later
     * instance within the same process.
     */
    public static boolean choosen = false;
    private String msg;
    /**
     * Stays 0 until a star is picked, so a send before that posts zero stars.
     */
    private int chosen_stars;

    /**
     * The Activity owns the dialog window; context is kept for starting the store intent from
     * onClick.
     */
    public CustomDialog(Activity a, Context context) {
        super(a);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView, or the title bar cannot be removed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rate);
        star1 = (ImageView) findViewById(R.id.star1);
        star2 = (ImageView) findViewById(R.id.star2);
        star3 = (ImageView) findViewById(R.id.star3);
        star4 = (ImageView) findViewById(R.id.star4);
        star5 = (ImageView) findViewById(R.id.star5);
        edit = (EditText)findViewById(R.id.edittext);
        info1 = (TextView)findViewById(R.id.info1);
        seperator = findViewById(R.id.seperator);
        btn_send = (Button) findViewById(R.id.btn_send_msg);
        btn_no = (Button) findViewById(R.id.btn_no_send_msg);
        btn_send1 = (Button) findViewById(R.id.btn_send_msg1);
        btn_no1 = (Button) findViewById(R.id.btn_no_send_msg1);
        buttons_star1 = (LinearLayout) findViewById(R.id.buttons_star1);
        buttons_star5 = (LinearLayout) findViewById(R.id.buttons_star5);
        star1.setOnClickListener(this);
        star2.setOnClickListener(this);
        star3.setOnClickListener(this);
        star4.setOnClickListener(this);
        star5.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        btn_no.setOnClickListener(this);
        btn_send1.setOnClickListener(this);
        btn_no1.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_no_send_msg1:
                dismiss();
                break;
            case R.id.btn_no_send_msg:
                dismiss();
                break;
            // Sends the trimmed text; PostReview leaves out the msg field when the text is blank.
            case R.id.btn_send_msg:
                msg = edit.getText().toString().trim();
                postReview(84, chosen_stars, msg);
                dismiss();
                break;
            case R.id.btn_send_msg1:
                // Sends the stars with no text, then opens the store page if some app resolves the
                // market URI. Exceptions are ignored, and the dialog closes either way.
                try {
                    msg = "";
                    postReview(84, chosen_stars, msg);

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                    if (i.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(i);
                    }
                } catch(Exception e){

                }
                dismiss();

                break;
            case R.id.star1:
                // One or two stars: show the text field and buttons_star1, and hide buttons_star5.
                if(!choosen) {

                    greyStars();
                    buttons_star5.setVisibility(View.GONE);
                    star1.setImageResource(R.drawable.stern);
                    seperator.setVisibility(View.VISIBLE);
                    info1.setVisibility(View.VISIBLE);
                    edit.setVisibility(View.VISIBLE);
                    buttons_star1.setVisibility(View.VISIBLE);
                    choosen = true;
                    chosen_stars = 1;
                }
                break;
            case R.id.star2:
                if(!choosen) {

                    greyStars();
                    buttons_star5.setVisibility(View.GONE);
                    star1.setImageResource(R.drawable.stern);
                    star2.setImageResource(R.drawable.stern);
                    seperator.setVisibility(View.VISIBLE);
                    info1.setVisibility(View.VISIBLE);
                    edit.setVisibility(View.VISIBLE);
                    buttons_star1.setVisibility(View.VISIBLE);
                    choosen = true;
                    chosen_stars = 2;
                }
                break;
            case R.id.star3:
                if(!choosen) {

                    // Three to five stars: hide the text field and buttons_star1, and show
                    // buttons_star5.
                    greyStars();
                    buttons_star1.setVisibility(View.GONE);
                    edit.setVisibility(View.GONE);
                    star1.setImageResource(R.drawable.stern);
                    star2.setImageResource(R.drawable.stern);
                    star3.setImageResource(R.drawable.stern);
                    seperator.setVisibility(View.VISIBLE);
                    info1.setVisibility(View.VISIBLE);
                    buttons_star5.setVisibility(View.VISIBLE);
                    choosen = true;
                    chosen_stars = 3;

                }
                break;
            case R.id.star4:
                if(!choosen) {

                    greyStars();
                    buttons_star1.setVisibility(View.GONE);
                    edit.setVisibility(View.GONE);
                    star1.setImageResource(R.drawable.stern);
                    star2.setImageResource(R.drawable.stern);
                    star3.setImageResource(R.drawable.stern);
                    star4.setImageResource(R.drawable.stern);
                    seperator.setVisibility(View.VISIBLE);
                    info1.setVisibility(View.VISIBLE);
                    buttons_star5.setVisibility(View.VISIBLE);
                    choosen = true;
                    chosen_stars = 4;
                }
                break;
            case R.id.star5:
                if(!choosen) {
                    greyStars();
                    buttons_star1.setVisibility(View.GONE);
                    edit.setVisibility(View.GONE);
                    star1.setImageResource(R.drawable.stern);
                    star2.setImageResource(R.drawable.stern);
                    star3.setImageResource(R.drawable.stern);
                    star4.setImageResource(R.drawable.stern);
                    star5.setImageResource(R.drawable.stern);
                    seperator.setVisibility(View.VISIBLE);
                    info1.setVisibility(View.VISIBLE);
                    buttons_star5.setVisibility(View.VISIBLE);
                    choosen = true;
                    chosen_stars = 5;

                }
                break;
            default:
                break;
        }
    }

    /**
     * Resets all five stars to grey, so a selection only has to light the stars up to its count.
     */
    public void greyStars() {
        star1.setImageResource(R.drawable.sterngrey);
        star2.setImageResource(R.drawable.sterngrey);
        star3.setImageResource(R.drawable.sterngrey);
        star4.setImageResource(R.drawable.sterngrey);
        star5.setImageResource(R.drawable.sterngrey);
    }

    /**
     * Starts a fresh task on each call, since an AsyncTask instance can be executed only once;
     * both callers pass app_id 84.
     */
    private void postReview(int app_id, int chosen_stars, String msg) {
        new PostReview(app_id, chosen_stars, msg).execute();
    }

    /**
     * Copies its arguments into fields, so doInBackground sends the values captured at click time.
     */
    private class PostReview extends AsyncTask<Void, Void, Void> {
        int app_id, chosen_stars;
        String msg;
        public PostReview(int app_id, int chosen_stars, String msg) {
            this.app_id = app_id;
            this.chosen_stars = chosen_stars;
            this.msg = msg;
        }

        @Override
        protected Void doInBackground(Void... params) {
            HttpURLConnection con = null;
            try {

                // HTTPS POST with a form-encoded body.
                URL url = new URL("https://reviews.example/u/scripts/send_review.php");
                con  = (HttpURLConnection) url.openConnection();

                con.setRequestMethod("POST");
                con.setDoOutput(true);

                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                // The body is name=value pairs joined by "&", each part URL-encoded, e.g.
                // app_id=84&chosen_stars=4. A non-blank msg is appended, e.g. &msg=too+slow, with
                // spaces encoded as "+".
                String send_data = URLEncoder.encode("app_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(app_id), "UTF-8");
                send_data += "&" + URLEncoder.encode("chosen_stars", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(chosen_stars), "UTF-8");
                if(msg != null && !msg.trim().equals("")) {
                    send_data += "&" + URLEncoder.encode("msg","UTF-8") + "=" + URLEncoder.encode(msg, "UTF-8");
                }
                writer.write(send_data);

                // Flushing and closing the writer sends the whole body before the response is
                // requested.
                writer.flush();
                writer.close();
                os.close();

                // getInputStream waits for the server's reply, which is read one char at a time
                // into a String used only for the log line.
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
                StringBuilder sb = new StringBuilder();
                int cp;
                while ((cp = in.read()) >= 0) {
                    sb.append((char) cp);
                }
                in.close();

                String received = sb.toString();
                Log.d("STRING", "message: " + received);

            } catch (IOException e) {
            } finally {
                // disconnect runs in finally, so the connection is released after both success and
                // failure.
                if (con != null) {
                    con.disconnect();
                }
            }
            return null;
        }

    }

}
