package com.cynoro.cynoro2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cynoro.cynoro2.data.CategoriesResponseDto;
import com.google.gson.Gson;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The member's stored values, in the default shared preferences that the screens read directly
 * too (EventsActivity, WebViewActivity.getDefaults). A value that was never set, or was cleared
 * with null, reads as null.
 */
@Singleton
public class PreferencesHelper {
    public static final String PREF_KEY_CARD_NUMBER = "card_number";
    public static final String PREF_KEY_SECURITY_NUMBER = "security_number";
    public static final String PREF_DATA_ARRAY_HISTORY = "history_array_data";
    public static final String PREF_KEY_FIREBASE_TOKEN = "firebase_token";
    public static final String PREF_KEY_PHONE = "phone";
    public static final String PREF_KEY_CATEGORIES = "categories";

    private final SharedPreferences preferences;

    @Inject
    public PreferencesHelper(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void put(String key, String value) {
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }

    public String getCardNumber() {
        return preferences.getString(PREF_KEY_CARD_NUMBER, null);
    }

    public void setCardNumber(String cardNumber) {
        put(PREF_KEY_CARD_NUMBER, cardNumber);
    }

    public String getSecurityNumber() {
        return preferences.getString(PREF_KEY_SECURITY_NUMBER, null);
    }

    public void setSecurityNumber(String securityNumber) {
        put(PREF_KEY_SECURITY_NUMBER, securityNumber);
    }

    public String getFirebaseToken() {
        return preferences.getString(PREF_KEY_FIREBASE_TOKEN, null);
    }

    public void setFirebaseToken(String firebaseToken) {
        put(PREF_KEY_FIREBASE_TOKEN, firebaseToken);
    }

    public void setPrefKeyPhone(String phone) {
        put(PREF_KEY_PHONE, phone);
    }

    /** The login history: a JSON array of entries (see historyModel). */
    public String historyArray() {
        return preferences.getString(PREF_DATA_ARRAY_HISTORY, null);
    }

    public void historyArray(String history) {
        put(PREF_DATA_ARRAY_HISTORY, history);
    }

    /** Kept as the JSON that the DTO's own adapter writes. */
    public void setCategories(CategoriesResponseDto categories) {
        put(PREF_KEY_CATEGORIES, CategoriesResponseDto.typeAdapter(new Gson()).toJson(categories));
    }
}
