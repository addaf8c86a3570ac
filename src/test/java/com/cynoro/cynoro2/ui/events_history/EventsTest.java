/*
 * Tests the stored login-history screen reached from the web shell. setUp writes two history
 * entries and the current member's credentials to default shared preferences, then starts
 * WebViewActivity. It passes a history_memb URL to the shell's WebViewClient and builds
 * EventsActivity from the intent the shell then started for a result. The tests click row buttons,
 * confirm the alert each opens, and check the adapter, the preferences and the result handed back
 * to the shell.
 */
package com.cynoro.cynoro2.ui.events_history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynoro.cynoro2.Host;
import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.ui.webview.WebViewActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The login history screen, opened from the web shell. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private SharedPreferences prefs;
    private WebViewActivity web;
    private EventsActivity events;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(Host.start());
        // Entry 1001 is stored first and 1002 second; the screen lists the newer one at position
        // 0, so row 0 is 1002 and row 1 is the logged-in 1001.
        JSONArray history = new JSONArray()
                .put(new historyModel("1001", "2222", "", "", "Imagine", "", "", "", "", "01.12.2026").getJsonObj())
                .put(new historyModel("1002", "3333", "", "", "Imagine Tel Aviv", "7", "google", "g-1", "", "02.12.2026").getJsonObj());
        prefs.edit().putString("card_number", "1001").putString("security_number", "2222")
                .putString("Terms_of_use", "true").putString("history_array_data", history.toString()).commit();
        web = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView webView = web.findViewById(R.id.webView);
        // shouldOverrideUrlLoading is called directly, as the page would on navigating to the
        // history URL; the shell then starts the history screen for a result.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://clubsite.example/history_memb");
        Intent open = shadowOf(web).getNextStartedActivityForResult().intent;
        events = Robolectric.buildActivity(EventsActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        ShadowLooper.idleMainLooper();
    }

    private RecyclerView.ViewHolder row(int position) {
        return events.recyclerView.findViewHolderForAdapterPosition(position);
    }

    /**
     * Each row action asks for confirmation, so the helper clicks the view, presses the latest
     * alert's positive button and idles the looper to run the handlers.
     */
    private void confirm(int position, int view) {
        row(position).itemView.findViewById(view).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listsNewestFirstAndSwitchMakesTheWebShellLoadAsTheOtherMember() {
        assertEquals(2, events.adapter.getItemCount());
        assertEquals("Imagine Tel Aviv", ((TextView) row(0).itemView.findViewById(R.id.title)).getText().toString());
        // The switch icon of the other member uses the enabled drawable and the logged-in member's
        // uses the disabled one, checked by each drawable's source resource.
        assertEquals(R.drawable.swich, shadowOf(((ImageView) row(0).itemView.findViewById(R.id.change)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.swich_diss, shadowOf(((ImageView) row(1).itemView.findViewById(R.id.change)).getDrawable()).getCreatedFromResId());

        // Switching to the member already logged in only shows a toast and keeps the screen open.
        confirm(1, R.id.change);
        assertEquals("משתמש מחובר", ShadowToast.getTextOfLatestToast());
        assertFalse(events.isFinishing());

        // Switching to 1002 writes its card and security number as the current pair and finishes
        // the screen with a result.
        confirm(0, R.id.change);
        assertEquals("1002", prefs.getString("card_number", null));
        assertEquals("3333", prefs.getString("security_number", null));
        assertTrue(events.isFinishing());
        // The result is handed to the shell's onActivityResult by hand; the shell then loads the
        // home URL built from 1002 and 3333.
        web.onActivityResult(20101, shadowOf(events).getResultCode(), shadowOf(events).getResultIntent());
        assertEquals("https://clubsite.example/imagine/1002/3333", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void deleteRemovesTheEntryFromTheStoredHistory() throws Exception {
        // Deleting row 0 removes 1002, leaving only 1001 both in the adapter and in the JSON
        // stored under history_array_data.
        confirm(0, R.id.delete);
        assertEquals(1, events.adapter.getItemCount());
        JSONArray stored = new JSONArray(prefs.getString("history_array_data", null));
        assertEquals(1, stored.length());
        assertEquals("1001", stored.getJSONObject(0).getString("memberID"));

        // The QR button finishes the screen with RESULT_OK and a web_result extra of qr.
        events.findViewById(R.id.web_button_qr).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(events).getResultCode());
        assertEquals("qr", shadowOf(events).getResultIntent().getStringExtra("web_result"));
    }
}
