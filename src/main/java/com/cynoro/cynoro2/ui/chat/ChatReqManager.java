/*
 * Sends the chat room's load, send, delete and recover actions as Volley form POSTs with a single
 * "dto" parameter. encodedDto wraps each action's data with the values ChatActivity keeps in
 * static fields, so it must run after ChatActivity.onCreate has set them. post passes on only
 * answers whose apiNum is "1"; delete and recover then update the message in the ChatActivity
 * given as context.
 */
package com.cynoro.cynoro2.ui.chat;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat room's requests. Each posts the Base64 DTO (member_id, secure_num, company_id,
 * room_module, room_id, data) that the adapter also builds for delete and recover.
 */
public class ChatReqManager {
    /**
     * The action name is appended to this URL, e.g. "load" gives ...&action=load.
     */
    private static final String URL = "https://clubsite.example/?app=chat&action=";
    private final Context context;
    private final RequestQueue queue;

    interface Listener {
        void onAnswer(JSONObject answer) throws JSONException;
    }

    public ChatReqManager(Context context) {
        this.context = context;
        // The queue is built on the application context rather than the activity.
        queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public String getDefaults(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    /**
     * Example: sending "hi" encodes {"member_id":…, "secure_num":…, "company_id":…,
     * "room_module":…, "room_id":…, "data":{"message":"hi"}} as UTF-8 and then Base64;
     * Base64.DEFAULT wraps long output with line breaks.
     */
    static String encodedDto(JSONObject data) throws JSONException {
        JSONObject dto = new JSONObject();
        dto.put("member_id", ChatActivity.user_id);
        dto.put("secure_num", ChatActivity.sec_number);
        dto.put("company_id", ChatActivity.company_id);
        dto.put("room_module", ChatActivity.room_module);
        dto.put("room_id", ChatActivity.room_id);
        dto.put("data", data);
        return Base64.encodeToString(dto.toString().getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
    }

    /** Posts the DTO; the listener gets answers whose apiNum is "1". */
    void post(String action, String encodedDto, Listener listener) {
        queue.add(new StringRequest(Request.Method.POST, URL + action, response -> {
            try {
                JSONObject answer = new JSONObject(response);
                // Answers with any other apiNum are ignored; a body that is not JSON, or has no
                // apiNum, ends in the catch.
                if ("1".equals(answer.getString("apiNum"))) listener.onAnswer(answer);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> Log.d("Error.Response", error.toString())) {
            // Volley reads this when it builds the request body, so dto is sent as a form-encoded
            // field.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("dto", encodedDto);
                return params;
            }
        });
    }

    /** Loads the room; keeps the server's moderator flag. */
    void loadRequest(Listener listener) throws JSONException {
        // The server's is_moderator value is stored before the caller's listener runs, so anything
        // the listener triggers reads the new flag.
        post("load", encodedDto(new JSONObject()), answer -> {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(ChatActivity.PREF_KEY_IS_MODERATOR, answer.getString("is_moderator")).apply();
            listener.onAnswer(answer);
        });
    }

    void sendRequest(String message, Listener listener) throws JSONException {
        post("send", encodedDto(new JSONObject().put("message", message)), listener);
    }

    /**
     * The context given to the constructor must be a ChatActivity, or the cast throws when the
     * answer arrives; id is the message to mark as removed.
     */
    public void deleteMsgRequest(String encodedDto, int id) {
        post("delete", encodedDto, answer -> ((ChatActivity) context).setRemoved(id, 1));
    }

    public void recoverMsgRequest(String encodedDto, int id) {
        post("recover", encodedDto, answer -> ((ChatActivity) context).setRemoved(id, 0));
    }
}
