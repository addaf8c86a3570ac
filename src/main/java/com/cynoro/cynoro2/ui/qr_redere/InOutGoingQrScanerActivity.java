/*
 * Scans member-card QR codes and records each scan as an "in" or "out" presence event for one
 * booking. onCreate takes the module, booking id, company id and an optional capsula from the
 * launching intent's url, and the in/out button flips isEntering. handleResult accepts only codes
 * that contain the card path and stops the camera. It then either posts the event through
 * postScanEnterExit or, when offline, appends it through saveDataPost to a JSON array stored under
 * "postQR" via WebViewActivity.getDefaults/setDefaults. A failed POST falls back to that same
 * stored queue, and both the online and offline paths restart the camera when they finish.
 */
package com.cynoro.cynoro2.ui.qr_redere;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.login.LoginManager;
import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.ui.webview.WebViewActivity;
import com.google.zxing.Result;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InOutGoingQrScanerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;
    ImageView inOutBtn;
    View backBtn;
    TextView internetTxt;
    int width;
    int height;
    private RequestQueue queue;
    /**
     * Set only once in onCreate, so later changes in connectivity do not change which path
     * handleResult takes.
     */
    boolean isInternetAvailable;

    /**
     * Starts as true, which matches the "in" state. It decides the status sent with each scan and
     * the wording of err's -7 message.
     */
    boolean isEntering = true;
    /**
     * Empty strings mean "not supplied"; handleResult records nothing unless the first three are
     * non-empty, while capsula may stay empty.
     */
    String booking_id = "", comp_id = "", module = "", capsula = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_out_going_qr_scaner);
        queue = Volley.newRequestQueue(this);
        internetTxt = findViewById(R.id.internetTxt);
        isInternetAvailable = isNetworkAvailable();
        if(!isInternetAvailable)
            internetTxt.setVisibility(View.VISIBLE);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            String url = extras.getString("url");
            if(url != null) {
                // For a url ending in /scan_booking/gym/12/7/3, the part after the marker is
                // "gym/12/7/3". That yields module "gym", booking_id "12", comp_id "7" and capsula
                // "3".
                String[] str_list = url.split("/scan_booking/");
                if(str_list.length > 1) {
                    String[] url_list = str_list[1].split("/");
                    module = url_list[0];
                    booking_id = url_list[1];
                    comp_id = url_list[2];
                    // The fourth segment is optional: when it is absent the index access throws,
                    // the throw is caught, and capsula stays "".
                    try{
                        capsula = url_list[3];
                    }
                    catch (Exception e){
                        System.out.println("no cap");
                    }
                }
            }

        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Only height is read later, by toastResultDone, to position the message text.
        height = dm.heightPixels;
        width = dm.widthPixels;

        mScannerView = findViewById(R.id.scanner);
        inOutBtn = findViewById(R.id.inOutBtn);

        backBtn = findViewById(R.id.web_button_left);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        inOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the direction and swaps the button image to match, so the image
                // always shows which status the next scan will send.
                isEntering = !isEntering;
                if (isEntering) {
                    inOutBtn.setImageResource(R.drawable.btn_in);
                } else {
                    inOutBtn.setImageResource(R.drawable.btn_out);
                }
            }
        });
    }


    @Override
    public void handleResult(Result rawResult) {

        // A code ending in qrbm/mycard/555 gives member_id "555". A code without the card path, or
        // with nothing after "mycard/", resumes the preview and is ignored.
        String resultOfQr = rawResult.getText();
        String member_id = "";


        //start -- for qrbm card
        if(resultOfQr.contains("members.example/qrbm/mycard/")){
            String[] url_member_id = resultOfQr.split("mycard/");
            if(url_member_id.length > 1)
                member_id = url_member_id[1];
            else {
                mScannerView.resumeCameraPreview(this);
                return;
            }
        }
        else{
            mScannerView.resumeCameraPreview(this);
            return;
        }
        //end -- for qrbm card

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // The timestamp is taken on the device at the moment of the scan, and that same value is
        // sent or stored as "time".
        final String time = sdf.format(new Date());

        // The camera is stopped so that no further result arrives while this scan is being sent or
        // saved.
        mScannerView.stopCamera();

        String status = "";
        if(isEntering)
            status = "in";
        else
            status = "out";

        // When the intent ids are missing, only the reopen toast is shown and the camera stays
        // stopped until the activity is resumed.
        if(!booking_id.isEmpty() && !comp_id.isEmpty() && !module.isEmpty()){
            if(isInternetAvailable) {
                // The banner is hidden as soon as the request is queued; the error listener shows
                // it again if the request fails.
                postScanEnterExit(booking_id,module,member_id, comp_id,status, time);
            internetTxt.setVisibility(View.GONE);}
            else{
                try {
                    // These are the same fields the POST sends, minus "key", so queued entries
                    // match what the server would have received.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("booking_id", booking_id);
                    jsonObject.put("module", module);
                    jsonObject.put("member_id", member_id);
                    jsonObject.put("company_id", comp_id);
                    jsonObject.put("status", status);
                    jsonObject.put("time", time);
                    jsonObject.put("cap", capsula);
                    jsonObject.put("scaned_by", WebViewActivity.getDefaults("card_number",InOutGoingQrScanerActivity.this));
                    saveDataPost(jsonObject);
                    toastResultDone("נשמר בהצלחה");
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                // There is no network reply to wait for, so scanning restarts right away.
                mScannerView.setResultHandler(InOutGoingQrScanerActivity.this);
                mScannerView.startCamera();

            }
            new Handler().postDelayed(new Runnable()
            {
                public void run()
                {

                }
            }, 3000);
        }
        else{
            toastResultDone("פתח מחדש את סורק ה-qr");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();          // Start camera on resume
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    /**
     * The event is sent as a form POST through the shared Volley queue. capsula is read from the
     * field rather than passed in, and each listener restarts the camera itself.
     */
    private void postScanEnterExit(final String bookingId, final String module, final String memb_id, final String compId, final String status, final String time) {
        mScannerView.stopCamera();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://members.example/?app=booking_presence",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                        try
                        {
                            // Every occurrence of this three-character sequence is removed so that
                            // JSONObject can parse text that starts with it.
                            if(response.contains("\u00ef\u00bb\u00bf")){
                                response = response.replace("\u00ef\u00bb\u00bf","");
                            }

                            JSONObject obj = new JSONObject(response);

                            // Both keys are required; if either is missing, getString throws
                            // JSONException, which is handled below.
                            String apiNum = obj.getString("apiNum");
                            String apiNote = obj.getString("apiNote");

                            // -5 counts as success: the note is shown if there is one, otherwise a
                            // default message. Any other code shows its note only when it is
                            // non-empty, so it may show nothing at all.
                            if(Integer.valueOf(apiNum)==-5){
                                if(apiNote.isEmpty()){
                                    toastResultDone("ניסרק בהצלחה");
                                }else{
                                    // Html.fromHtml turns markup in the server note into plain
                                    // text for the toast.
                                    toastResultDone(Html.fromHtml(apiNote).toString());
                                }
                            }else if(!apiNote.isEmpty()){
                                toastResultDone(Html.fromHtml(apiNote).toString());
                            }

                            mScannerView.setResultHandler(InOutGoingQrScanerActivity.this);
                            mScannerView.startCamera();
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            // err(-100) falls into err's default case, so an unparsable reply also
                            // logs out through LoginManager before the generic error text is
                            // shown.
                            Toast.makeText(InOutGoingQrScanerActivity.this, err(-100), Toast.LENGTH_LONG).show();
                            mScannerView.setResultHandler(InOutGoingQrScanerActivity.this);
                            mScannerView.startCamera();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        Log.d("Error.Response", error.toString());

                        // On any network or server error, the event is queued exactly like the
                        // offline path, so the scan is kept and the banner is shown.
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("booking_id", bookingId);
                            jsonObject.put("module", module);
                            jsonObject.put("member_id", memb_id);
                            jsonObject.put("company_id", compId);
                            jsonObject.put("status", status);
                            jsonObject.put("time", time);
                            jsonObject.put("cap", capsula);
                            jsonObject.put("scaned_by", WebViewActivity.getDefaults("card_number",InOutGoingQrScanerActivity.this));
                            saveDataPost(jsonObject);
                            toastResultDone("נשמר בהצלחה");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        internetTxt.setVisibility(View.VISIBLE);
                        mScannerView.setResultHandler(InOutGoingQrScanerActivity.this);
                        mScannerView.startCamera();
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams()
            {
                // Volley calls this when it builds the request body, so these values go out as
                // form fields.
                Map<String, String>  params = new HashMap<String, String>();
                params.put("key", "YOUR_API_KEY");
                params.put("booking_id", bookingId);
                params.put("module", module);
                params.put("member_id", memb_id);
                params.put("company_id", compId);
                params.put("status", status);
                params.put("time", time);
                params.put("cap", capsula);
                params.put("scaned_by", WebViewActivity.getDefaults("card_number",InOutGoingQrScanerActivity.this));
                return  params;
            }
        };


        // add it to the RequestQueue
        queue.add(postRequest);


    }

    /**
     * Shows text using a custom toast layout. The bottom margin is the screen height minus a
     * quarter of it: with height 2000 that is 2000 - 500 = 1500 px, which lifts the text well
     * above the bottom.
     */
    void toastResultDone(String text) {
        LayoutInflater inflater = getLayoutInflater();
        Toast toast = new Toast(this);
        View layout = inflater.inflate(R.layout.toast_text_laout,
                findViewById(R.id.container));

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, height-height/4);
        TextView toastTxt = layout.findViewById(R.id.toastTxt);
        toastTxt.setLayoutParams(lp);

        toastTxt.setText(text);

        toast.setView(layout);
        toast.show();
    }

    /**
     * Maps a server code to a message. Code 0 and any unlisted code also log out through
     * LoginManager, and the -7 text depends on isEntering.
     */
    String err(int apiNum) {
        switch (apiNum) {
            case 0: {
                LoginManager.getInstance().logOut();
                return "שגיאה";
            }


            case -3: {
                return "המשתמש לא קיים";
            }
            case -4: {
                return "המשתמש לא פעיל";
            }
            case -7: {
                return ((isEntering) ?
                        "כבר קיים במערכת בסטטוס כניסה" :
                        "כבר קיים במערכת בסטטוס יציאה");
            }

            default: {
                LoginManager.getInstance().logOut();
                return "שגיאה";
            }
        }
    }
    private boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Any active, connected network counts as available; nothing checks whether the server can
        // actually be reached.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Read-modify-write of the stored queue: an empty string starts a new array, and each call
     * appends one object without checking for duplicates. If the stored text is not a valid array,
     * JSONException skips the append and nothing is saved.
     */
    void saveDataPost(final JSONObject objToSave) {

        String dataSave = WebViewActivity.getDefaults("postQR",this);
        try {
            JSONArray jsonArray;
            if(dataSave.isEmpty())
              jsonArray = new JSONArray();
            else // exist
              jsonArray = new JSONArray(dataSave);

            jsonArray.put(objToSave);
            // The whole array is written back as a single string, replacing the previous value.
            WebViewActivity.setDefaults("postQR",jsonArray.toString(),InOutGoingQrScanerActivity.this);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}
