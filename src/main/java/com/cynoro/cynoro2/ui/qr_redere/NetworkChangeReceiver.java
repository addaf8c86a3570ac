/*
 * On a connectivity broadcast, if DetectConnection reports internet, reads the queued JSON array
 * stored under "postQR" and posts each record as a form POST. Each success removes from the queue
 * the first record whose JSON text equals the one sent, then writes the rest back, or "" when none
 * remain. Records whose posts fail stay queued for the next broadcast.
 */
package com.cynoro.cynoro2.ui.qr_redere;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cynoro.cynoro2.ui.webview.DetectConnection;
import com.cynoro.cynoro2.ui.webview.WebViewActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * When the network comes back, posts each presence record that InOutGoingQrScanerActivity queued
 * under "postQR" with the fields of the live post; a record the server answered leaves the queue.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DetectConnection.checkInternetConnection(context)) return;
        String queued = WebViewActivity.getDefaults("postQR", context);
        // An empty string means nothing is queued, and parsing it as JSON would throw.
        if (queued.isEmpty()) return;
        Context app = context.getApplicationContext();
        // One queue serves the whole batch and is built on the application context, not the
        // receiver's context.
        RequestQueue queue = Volley.newRequestQueue(app);
        try {
            JSONArray records = new JSONArray(queued);
            for (int i = 0; i < records.length(); i++) {
                postRecord(app, queue, records.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void postRecord(Context context, RequestQueue queue, JSONObject record) throws JSONException {
        Map<String, String> params = new HashMap<>();
        params.put("key", "YOUR_API_KEY");
        // Every key of the record becomes a form field of the same name; getString turns numbers
        // into text.
        for (Iterator<String> keys = record.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, record.getString(key));
        }
        // Captured before sending so the success handler can find this same record by its JSON
        // text.
        String sent = record.toString();
        queue.add(new StringRequest(Request.Method.POST, "https://members.example/?app=booking_presence",
                response -> removeRecord(context, sent),
                error -> Log.d("Error.Response", error.toString())) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        });
    }

    /**
     * synchronized so two success callbacks cannot interleave their read, filter and write of
     * "postQR".
     */
    private static synchronized void removeRecord(Context context, String sent) {
        try {
            JSONArray records = new JSONArray(WebViewActivity.getDefaults("postQR", context));
            JSONArray kept = new JSONArray();
            boolean removed = false;
            for (int i = 0; i < records.length(); i++) {
                // Only the first equal entry is dropped, so a record queued twice keeps one copy
                // until its own post succeeds.
                if (!removed && records.getJSONObject(i).toString().equals(sent)) {
                    removed = true;
                } else {
                    kept.put(records.getJSONObject(i));
                }
            }
            // An empty queue is written as "", so the next onReceive returns early instead of
            // posting.
            WebViewActivity.setDefaults("postQR", kept.length() == 0 ? "" : kept.toString(), context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
