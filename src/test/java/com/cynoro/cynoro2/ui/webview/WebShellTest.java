/*
 * Robolectric tests for WebViewActivity. Each test opens it through open(), which can first store
 * a member's card, security number and accepted terms in the default shared preferences. The
 * activity is then built from WebViewActivity.newIntent. Assertions read the URL last loaded into
 * the shadow WebView and call the installed WebViewClient, DownloadListener and WebChromeClient by
 * hand. next() follows started intents. Server effects such as posted device tokens and terms
 * approvals are checked in the JSON from Host.stubState(), polled with Host.waitFor.
 */
package com.cynoro.cynoro2.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.cynoro.MyFirebaseMessagingService;
import com.cynoro.cynoro2.Host;
import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.ui.car_accident.CarAccidentActivity;
import com.cynoro.cynoro2.ui.chat.ChatActivity;
import com.cynoro.cynoro2.ui.events_history.EventsActivity;
import com.cynoro.cynoro2.ui.fuel_calculator.CalculatorListActivity;
import com.cynoro.cynoro2.ui.fuel_calculator.FuelCalculatorActivity;
import com.cynoro.cynoro2.ui.login.LoginActivity;
import com.cynoro.cynoro2.ui.quiz.MainQuizList;
import com.cynoro.cynoro2.ui.quiz.QuizRulesActivity;
import com.cynoro.cynoro2.ui.send_whatsapp.SendWhatsappActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The web shell and its presenter. */
@RunWith(RobolectricTestRunner.class)
public class WebShellTest {
    private SharedPreferences prefs;
    /**
     * Kept from open() so the download test can recreate the same activity mid-flow.
     */
    private ActivityController<WebViewActivity> controller;
    private WebViewActivity activity;

    @Before
    public void setUp() {
        // Each test writes its member data into these preferences before open() builds the
        // activity.
        prefs = PreferenceManager.getDefaultSharedPreferences(Host.start());
    }

    @After
    public void tearDown() {
        ShadowLooper.idleMainLooper();
    }

    private void open(String card, String security, String url) {
        // With a null card nothing is written, so the shell runs with no member stored.
        if (card != null) {
            // Terms_of_use "true" keeps the terms dialog from appearing on page load; the terms
            // test removes it to bring the dialog up.
            prefs.edit().putString("card_number", card).putString("security_number", security)
                    .putString("Terms_of_use", "true").commit();
        }
        // A null url leaves the first page to the activity; for a member that is the imagine page
        // with card and security appended.
        controller = Robolectric.buildActivity(WebViewActivity.class, WebViewActivity.newIntent(Host.start(), url));
        activity = controller.setup().get();
    }

    private String loaded() {
        // The last loaded URL also includes javascript: URLs, which the bookportal test relies on.
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    @Test
    public void barLoadsHomeAndCardAndSignOutClearsTheMember() {
        open("1001", "2222", null);
        // Member pages end in /card/security: 1001 and 2222 give .../imagine/1001/2222.
        assertEquals("https://clubsite.example/imagine/1001/2222", loaded());
        activity.findViewById(R.id.web_button_card).performClick();
        assertEquals("https://clubsite.example/mycard/1001/2222", loaded());
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.web_button_home).performClick();
        assertEquals("https://clubsite.example/imagine/1001/2222", loaded());
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.web_button_left).performClick();
        // Sign-out asks for confirmation; confirming clears the stored card and security number,
        // starts LoginActivity and finishes the shell.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(prefs.getString("card_number", null));
        assertNull(prefs.getString("security_number", null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void termsDialogPostsTheApprovalAndTheDeviceTokenIsPosted() throws Exception {
        // This cached token is what should be posted for card 1002; the next test covers the case
        // where it is absent.
        prefs.edit().putString("firebase_token", "token-1002").commit();
        open("1002", "3333", null);
        // Removing the flag after open() makes the hand-called onPageFinished see terms not yet
        // accepted and show the dialog.
        prefs.edit().remove("Terms_of_use").commit();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // onPageFinished is invoked directly because the shadow WebView does not load pages or
        // fire client callbacks itself.
        client.onPageFinished(activity.webView, loaded());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("true", prefs.getString("Terms_of_use", null));
        // Both posts are asynchronous: the token may appear anywhere in the state, the approval
        // must be in its terms array under the card number.
        Host.waitFor(() -> state().toString().contains("token-1002") && state().optJSONArray("terms").toString().contains("1002"));

        prefs.edit().remove("Terms_of_use").commit();
        client.onPageFinished(activity.webView, loaded());
        // Declining the terms finishes the shell.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutCachedPushTokenTheInstanceIdsTokenIsPosted() {
        prefs.edit().remove("firebase_token").commit();
        // With both cached token sources emptied, the token posted has to come from the instance
        // id.
        MyFirebaseMessagingService.myToken = "";
        // Firebase started again on this test's app, its instance id holding a token (in its own store)
        FirebaseInstanceId.clearInstancesForTest();
        FirebaseApp.clearInstancesForTest();
        SharedPreferences iid = Host.start().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
        // The stored token iid-token-7 is the value later looked for in the server state.
        iid.edit().putString("|T|000000000000|*", "{\"token\":\"iid-token-7\",\"appVersion\":\"30\",\"timestamp\":"
                + System.currentTimeMillis() + "}").commit();
        try {
            open("1001", "2222", null);
            Host.waitFor(() -> state().toString().contains("iid-token-7"));
        } finally {
            // The finally block clears the instance-id preferences even when the wait fails, so
            // this token does not carry into later tests.
            iid.edit().clear().commit();
        }
    }

    private static JSONObject state() {
        try {
            return Host.stubState();
        } catch (Exception e) {
            // Checked exceptions are wrapped so state() can be called inside waitFor conditions.
            throw new AssertionError(e);
        }
    }

    @Test
    public void withoutMemberOrNetworkTheBarHidesOrShowsTheNoNetworkImage() {
        // Without a member the given URL loads as is and the card and home buttons are invisible.
        open(null, null, "https://clubsite.example/imagine/join");
        assertEquals("https://clubsite.example/imagine/join", loaded());
        assertEquals(View.INVISIBLE, activity.cardButton.getVisibility());
        assertEquals(View.INVISIBLE, activity.homeButton.getVisibility());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the shell treat itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.web_button_home).performClick();
        // Home while offline shows the no-network image and loads nothing new, so the last URL is
        // still the join page.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noNetImg).getVisibility());
        assertEquals("https://clubsite.example/imagine/join", loaded());
    }

    @Test
    public void qrAndHistoryResultsLoadTheirPages() {
        open("1001", "2222", null);
        // The first result's URL gets the member path appended: .../scan/5 becomes
        // .../scan/5/1001/2222; the second result's value card loads the member card page.
        activity.onActivityResult(10101, Activity.RESULT_OK, new Intent().putExtra("result", "https://clubsite.example/scan/5"));
        assertEquals("https://clubsite.example/scan/5/1001/2222", loaded());
        activity.onActivityResult(20101, Activity.RESULT_OK, new Intent().putExtra("web_result", "card"));
        assertEquals("https://clubsite.example/mycard/1001/2222", loaded());
    }

    /** The next screen started, past permission requests. */
    private Intent next() {
        // A one-slot array lets the lambda keep the intent it polled, since a captured local must
        // be effectively final.
        Intent[] next = new Intent[1];
        // Each poll consumes one started intent; any with neither a component nor ACTION_VIEW is
        // dropped and polling goes on.
        Host.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                && (next[0].getComponent() != null || Intent.ACTION_VIEW.equals(next[0].getAction())));
        return next[0];
    }

    private Intent route(String url) {
        // The boolean result of shouldOverrideUrlLoading is ignored here; the screen it started is
        // returned instead.
        shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, url);
        return next();
    }

    @Test
    public void siteLinksOpenTheirScreensWithTheirExtras() {
        // Granting CAMERA up front keeps a route that checks it from stopping at a permission
        // request.
        shadowOf(Host.start()).grantPermissions(Manifest.permission.CAMERA);
        // The stored history string is passed through unchanged as the history extra.
        prefs.edit().putString("history_array_data", "[]").commit();
        open("1001", "2222", null);
        String site = "https://clubsite.example/";
        assertEquals(MainQuizList.class.getName(), route(site + "quiz").getComponent().getClassName());
        Intent history = route(site + "history_memb");
        assertEquals(EventsActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("[]", history.getStringExtra("history"));
        assertEquals("1001", history.getStringExtra("userID"));
        assertTrue(route(site + "add_memb").getBooleanExtra("showBar", false));
        // The chat path splits in order into module, room id, card, security and company id:
        // chat/events/31/1001/2222/7.
        Intent chat = route(site + "chat/events/31/1001/2222/7");
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("events", chat.getStringExtra("room_module"));
        assertEquals("31", chat.getStringExtra("room_id"));
        assertEquals("1001", chat.getStringExtra("member_id"));
        assertEquals("2222", chat.getStringExtra("member_sec"));
        assertEquals("7", chat.getStringExtra("company_id"));
        // A scan_booking link is handed on whole as the url extra.
        assertEquals(site + "scan_booking/booking/55/7", route(site + "scan_booking/booking/55/7").getStringExtra("url"));
        assertEquals(SendWhatsappActivity.class.getName(), route(site + "gmaster_whatsapp").getComponent().getClassName());
        assertTrue(route(site + "gmaster_qr").getBooleanExtra("outlink", false));
        assertEquals(CarAccidentActivity.class.getName(), route(site + "car_accident").getComponent().getClassName());
        assertEquals(FuelCalculatorActivity.class.getName(), route(site + "calculator").getComponent().getClassName());
        // The calculator route depends on saved data: with no calculatorArr it opens
        // FuelCalculatorActivity, with a stored array CalculatorListActivity.
        prefs.edit().putString("calculatorArr", "[{\"liters\":1}]").commit();
        assertEquals(CalculatorListActivity.class.getName(), route(site + "calculator").getComponent().getClassName());
        // A tel: link is passed on with the same URI as its data.
        assertEquals(Uri.parse("tel:035551234"), route("tel:035551234").getData());

        // quiz/11 opens exam 11's rules directly, with its title, the member's name and one=true.
        Intent exam = route(site + "quiz/11");
        assertEquals(QuizRulesActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals("Club rules", exam.getStringExtra("title"));
        assertEquals("Dana Levi", exam.getStringExtra("name"));
        assertTrue(exam.getBooleanExtra("one", false));

        // a chat link without its parts, and a link that no installed app opens, leave the page
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // False means the WebView keeps handling the link itself, as happens for a chat link
        // missing its parts.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, site + "chat/"));
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, so
        // the market: link takes the no-app path, which still returns true.
        shadowOf(Host.start()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "market://details?id=club"));
    }

    @Test
    public void bookportalGetsSavedCredentialsAndStudioAsksForItsKey() {
        // The apostrophe in the username checks that it survives inside the injected script's
        // double-quoted strings.
        prefs.edit().putString("greenbook_mb_username", "dana's").putString("greenbook_mb_password", "pw").commit();
        open("1001", "2222", null);
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        client.onPageFinished(activity.webView, "https://bookportal.example/mb");
        // On the bookportal /mb page the shell loads a javascript: URL that fills in the saved
        // username and password.
        assertTrue(loaded().startsWith("javascript:"));
        assertTrue(loaded().contains("val(\"dana's\")") && loaded().contains("val(\"pw\")"));

        // Reaching the ?app=mb page clears the stored username to an empty string and loads the
        // /mb page again.
        client.onPageFinished(activity.webView, "https://bookportal.example/?app=mb");
        assertEquals("", prefs.getString("greenbook_mb_username", null));
        assertEquals("https://bookportal.example/mb", loaded());

        // The gmaster_studio page asks for a key in an EditText dialog; the key entered is
        // appended to the studio CRM URL, so k1 gives .../crm/k1.
        client.onPageFinished(activity.webView, "https://clubsite.example/gmaster_studio");
        AlertDialog key = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(key).getView()).setText("k1");
        key.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("https://app.wa.studio/crm/k1", loaded());
    }

    @Test
    public void downloadWaitsForPermissionAcrossRecreationAndFileInputGetsThePick() {
        open("1001", "2222", null);
        // The download waits for storage permission; recreating the activity before the answer
        // checks that the pending download survives recreation.
        shadowOf(activity.webView).getDownloadListener().onDownloadStart("https://clubsite.example/files/menu.pdf",
                "agent", "attachment; filename=menu.pdf", "application/pdf", 10);
        activity = controller.recreate().get();
        shadowOf(Host.start()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one DownloadManager request for the original file URL must follow the grant.
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals(Uri.parse("https://clubsite.example/files/menu.pdf"), shadowOf(shadowOf(manager).getRequest(0)).getUri());

        Uri[][] picked = new Uri[1][];
        // The callback stores the Uri array it receives so the test can inspect what the chooser
        // result produced.
        shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView, uris -> picked[0] = uris, null);
        // The file chooser is started for a result as an ACTION_CHOOSER intent; receiveResult
        // feeds one content Uri back to the activity.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos/1")));
        assertEquals(Uri.parse("content://photos/1"), picked[0][0]);
    }
}
