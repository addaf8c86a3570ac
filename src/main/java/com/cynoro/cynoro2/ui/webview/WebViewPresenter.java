/*
 * Presenter for the web shell: it picks which page the screen loads and reads and writes the
 * member's stored values through PreferencesHelper. Page URLs come from LogicUtil, which builds
 * them from those same stored numbers. A Volley queue on the app context sends the push token
 * post, whose answer is only logged.
 */
package com.cynoro.cynoro2.ui.webview;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cynoro.cynoro2.injection.ConfigPersistent;
import com.cynoro.cynoro2.ui.base.BasePresenter;
import com.cynoro.cynoro2.util.LogicUtil;
import com.cynoro.cynoro2.util.PreferencesHelper;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ConfigPersistent
public class WebViewPresenter extends BasePresenter<WebViewMvpView> {

    private final PreferencesHelper preferencesHelper;
    private final LogicUtil logicUtil;
    private final RequestQueue queue;

    @Inject
    WebViewPresenter(PreferencesHelper preferencesHelper, LogicUtil logicUtil) {
        this.preferencesHelper = preferencesHelper;
        this.logicUtil = logicUtil;
        queue = Volley.newRequestQueue(logicUtil.context);
    }

    /** Loads url, or the home page when there is none; without a member the bar has no card or home. */
    void loadUrl(String url) {
        // Either number missing counts as no member; the buttons are hidden before the page is
        // loaded.
        if (getCardNumber() == null || getSecurityNumber() == null) {
            getMvpView().hideCardAndHomeButton();
        }
        getMvpView().loadUrl(url != null ? url : logicUtil.getHomeUrl());
    }

    void onClickHome() {
        getMvpView().loadUrl(logicUtil.getHomeUrl());
    }

    void onClickCard() {
        getMvpView().loadUrl(logicUtil.getCardUrl());
    }

    String getStrHistory() {
        return preferencesHelper.historyArray();
    }

    String getCardNumber() {
        return preferencesHelper.getCardNumber();
    }

    String getSecurityNumber() {
        return preferencesHelper.getSecurityNumber();
    }

    /**
     * The no-argument setters store null, which PreferencesHelper turns into removing the key, so
     * later reads give null.
     */
    void setCardNumber() {
        preferencesHelper.setCardNumber(null);
    }

    void setSecurityNumber() {
        preferencesHelper.setSecurityNumber(null);
    }

    void setCardNumber(String cardNumber) {
        preferencesHelper.setCardNumber(cardNumber);
    }

    void setSecurityNumber(String securityNumber) {
        preferencesHelper.setSecurityNumber(securityNumber);
    }

    String getFirebaseToken() {
        return preferencesHelper.getFirebaseToken();
    }

    void setFirebaseToken(String firebaseToken) {
        preferencesHelper.setFirebaseToken(firebaseToken);
    }

    /** Puts the entry in the login history in place of any entry with its memberID. */
    void saveLoginData(JSONObject entry) {
        // Entries with other memberIDs are copied to a new array and the given entry is appended,
        // so a repeat login moves that member to the end: with ids [1, 2] and a new entry for 1,
        // the result is [2, 1].
        JSONArray kept = new JSONArray();
        try {
            String history = preferencesHelper.historyArray();
            // No history yet, or an empty string, starts from an empty array.
            JSONArray array = history == null || history.isEmpty() ? new JSONArray() : new JSONArray(history);
            for (int i = 0; i < array.length(); i++) {
                if (!array.getJSONObject(i).getString("memberID").equals(entry.getString("memberID"))) {
                    kept.put(array.getJSONObject(i));
                }
            }
            kept.put(entry);
            // Written only after the whole loop, so malformed stored JSON or an entry without
            // memberID throws before this point and leaves the history as it was.
            preferencesHelper.historyArray(kept.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Posts this device's push token for the stored member. */
    void myPostRequest(String deviceId, String tokenId) {
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                "https://club-portal.example/_source/firebase/controller.php",
                response -> Log.d("Response", response),
                error -> Log.d("Error.Response", error.toString())) {
            @Override
            protected Map<String, String> getParams() {
                // getParams runs when Volley builds the request body, so card and security are
                // read at send time; an unset one is sent as the text "null" by String.valueOf.
                Map<String, String> params = new HashMap<>();
                params.put("handler", "post_set_token");
                params.put("member_id", String.valueOf(getCardNumber()));
                params.put("member_sn", String.valueOf(getSecurityNumber()));
                params.put("device", deviceId);
                params.put("token", tokenId);
                return params;
            }
        };
        queue.add(postRequest);
    }
}
