/*
 * Exercises the login screen against the stub server: card login, error messages, terms, join, app
 * links, and Google and Facebook sign-in through the company picker. open builds the activity and
 * waits for the two companies it loads at start. cardLogin ticks the terms box, opens the login
 * dialog, fills both fields and presses its button. nextStarted polls the started intents until
 * the web shell appears. Tests share default shared preferences and the static Facebook access
 * token, so tearDown stops each screen's token tracker and the Facebook test clears the token at
 * its end.
 */
package com.cynoro.cynoro2.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cynoro.cynoro2.Host;
import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.ui.webview.WebViewActivity;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zzp;
import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The login screen against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private SharedPreferences prefs;
    private LoginActivity activity;

    @Before
    public void setUp() {
        // The screen writes card, security, terms and history into these default preferences of
        // the started application.
        prefs = PreferenceManager.getDefaultSharedPreferences(Host.start());
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // the group's companies load at start (multi_company)
        Host.waitFor(() -> activity.companyKeysList.size() == 2);
    }

    private void cardLogin(String card, String security) {
        // The terms box is ticked first; with it unticked the login button only shows the terms
        // alert, as untickedTermsOnlyShowTheTermsAlert checks.
        activity.checkBox.setChecked(true);
        activity.findViewById(R.id.login).performClick();
        activity.username.setText(card);
        activity.security.setText(security);
        // mView is the login dialog's view holding its button; idling then runs the handlers the
        // click posted to the main looper.
        activity.mView.findViewById(R.id.loginDialogBtn).performClick();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        // lets ButterKnife's click debouncing enable clicks again for the next test
        ShadowLooper.idleMainLooper();
        // the screen stops its Facebook token tracker only when destroyed, which these tests don't
        // do; stopped here, so that the screens of earlier tests don't answer a later test's
        // Facebook sign-in
        if (activity != null) {
            activity.accessTokenTracker.stopTracking();
        }
    }

    /** The web shell this activity started, past the permission and sign-in requests. */
    private Intent nextStarted() {
        Intent[] next = new Intent[1];
        // Permission or sign-in requests can be started before the shell, so each started intent
        // is taken off the queue and skipped until one targets WebViewActivity; the array lets the
        // lambda hand the match back.
        Host.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null && next[0]
                .getComponent() != null && next[0].getComponent().getClassName().equals(WebViewActivity.class.getName()));
        return next[0];
    }

    private String snackbar() {
        // The snackbar text view exists only while a snackbar is shown, so null means none is
        // showing.
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void activeMemberIsStoredAndReachesTheHomePage() throws Exception {
        open(null);
        cardLogin("1001", "2222");
        Intent web = nextStarted();
        // The home URL carries the card number and then the security number, and the login screen
        // finishes once the shell starts.
        assertEquals("https://clubsite.example/imagine/1001/2222", web.getStringExtra("url"));
        assertTrue(activity.isFinishing());
        assertEquals("1001", prefs.getString("card_number", null));
        assertEquals("2222", prefs.getString("security_number", null));
        assertEquals("true", prefs.getString("Terms_of_use", null));

        // Logging in again with the same pair still leaves one history entry, so a repeated login
        // adds no duplicate.
        open(null);
        cardLogin("1001", "2222");
        nextStarted();
        assertEquals(1, new JSONArray(prefs.getString("history_array_data", null)).length());
    }

    @Test
    public void wrongPairInactiveMemberAndEmptyFieldShowTheirMessages() {
        open(null);
        cardLogin("1001", "9999");
        // A wrong security number for 1001 and the inactive 1003 get different snackbars, and
        // neither stores a card number.
        Host.waitFor(() -> "המשתמש לא קיים".equals(snackbar()));
        cardLogin("1003", "4444");
        Host.waitFor(() -> "המשתמש לא פעיל".equals(snackbar()));
        assertNull(prefs.getString("card_number", null));

        // An empty card field sets the required-field error on its own wrapper only; the security
        // wrapper keeps no error.
        cardLogin("", "2222");
        assertEquals("שדה חובה", activity.usernameWrapper.getError().toString());
        assertNull(activity.securityWrapper.getError());
    }

    @Test
    public void loginWithoutTheServerShowsTheNetworkError() throws Exception {
        open(null);
        withoutTheServer(() -> {
            cardLogin("1001", "2222");
            Host.waitFor(() -> "אין חיבור לרשת".equals(snackbar()));
        });
    }

    /** Runs the steps with the stub server stopped, and starts it again after them. */
    private static void withoutTheServer(Runnable steps) throws Exception {
        // pkill -f matches the stub server by its script path, and waitFor blocks until the
        // command ends, so the steps run with the server down.
        new ProcessBuilder("pkill", "-f", "stubs/server.py").inheritIO().start().waitFor();
        try {
            steps.run();
        } finally {
            // Restarting in finally brings the server back even when a step throws, so later tests
            // find it running.
            new ProcessBuilder("bash", "stubs/start.sh").inheritIO().start().waitFor();
        }
    }

    @Test
    public void untickedTermsOnlyShowTheTermsAlert() {
        open(null);
        activity.findViewById(R.id.login).performClick();
        ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("תנאי שימוש", alert.getTitle().toString());
        // dialog stays null, so the login dialog never opened.
        assertNull(activity.dialog);
    }

    @Test
    public void joinOpensTheJoinPageWithoutLeaving() {
        open(null);
        activity.findViewById(R.id.join).performClick();
        Intent web = nextStarted();
        assertEquals("https://clubsite.example/imagine/join", web.getStringExtra("url"));
        // Join opens the web shell on the join page but keeps the login screen, unlike a
        // successful login.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void appLinkFillsTheLoginFields() {
        // The last two path segments of the link are read as card and security number.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://club.example/imagine/1002/3333")));
        assertEquals("1002", activity.username.getText().toString());
        assertEquals("3333", activity.security.getText().toString());
        // a link with less than card and security number fills nothing
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://club.example/imagine/1002")));
        assertEquals("", activity.username.getText().toString());
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://club.example/imagine")));
        assertEquals("", activity.security.getText().toString());
    }

    /** What Google's sign-in activity stores and hands back for a new account. */
    private void googleSignIn() throws Exception {
        activity.checkBox.setChecked(true);
        activity.googleBtn.performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The account is built from a JSON string with id g-555 and passed to zzp before the
        // sign-in result carrying it and a success status reaches the activity.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-555\",\"email\":\"avi@mail.example\","
                + "\"displayName\":\"Avi\",\"expirationTime\":\"4102444800\",\"obfuscatedIdentifier\":\"g-555\","
                + "\"grantedScopes\":[\"email\"]}");
        zzp.zzd(activity).zzc(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
    }

    @Test
    public void googleAccountLogsInThroughCompanyPickerAndPhoneDialog() throws Exception {
        open(null);
        googleSignIn();
        // Item 0 of the company picker is chosen; the next alert asks for a phone number, and its
        // view is the EditText.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog phone = ShadowAlertDialog.getLatestAlertDialog();
        EditText number = (EditText) shadowOf(phone).getView();
        number.setText("12345");
        phone.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Five digits are rejected with a toast while the dialog stays usable, so the same button
        // is pressed again with ten digits.
        assertEquals("המספר שגוי", ShadowToast.getTextOfLatestToast());
        number.setText("0547654321");
        phone.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent web = nextStarted();
        // The Google account ends in the home URL of member 1002, and its history entry records
        // google and the chosen company's name.
        assertEquals("https://clubsite.example/imagine/1002/3333", web.getStringExtra("url"));
        // The phone is stored with a dash after the first three digits: 0547654321 becomes
        // 054-7654321.
        assertEquals("054-7654321", prefs.getString("phone", null));
        JSONArray history = new JSONArray(prefs.getString("history_array_data", null));
        assertEquals("google", history.getJSONObject(0).getString("social"));
        assertEquals("Imagine Tel Aviv", history.getJSONObject(0).getString("companyName"));
    }

    @Test
    public void googleSignInBeforeTheCompanyListLoadedReloadsIt() throws Exception {
        // The screen is built while the server is down, so its company list fails to load; the
        // wait ends once the progress indicator is hidden.
        withoutTheServer(() -> {
            activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            Host.waitFor(() -> activity.progressIndicator.getVisibility() != View.VISIBLE);
        });
        googleSignIn();
        // Signing in while the list is empty gives the retry toast and starts a reload that, with
        // the server back, yields two companies.
        assertEquals("נסה שנית בעוד כמה רגעים", ShadowToast.getTextOfLatestToast());
        Host.waitFor(() -> activity.companyKeysList.size() == 2);
    }

    @Test
    public void facebookAccountLogsInThroughCompanyPickerAndPhoneDialog() throws Exception {
        // a login screen that is gone no longer answers a Facebook sign-in
        ActivityController<LoginActivity> gone = Robolectric.buildActivity(LoginActivity.class).setup();
        // Destroying a screen stops its access token tracker, which the assertion checks before a
        // live screen is opened.
        gone.pause().stop().destroy();
        assertFalse(gone.get().accessTokenTracker.isTracking());
        open(null);
        activity.checkBox.setChecked(true);
        activity.findViewById(R.id.facebookCoverBtn).performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The cover button starts FacebookActivity for a result; the test does not run it and sets
        // the token itself.
        assertEquals(FacebookActivity.class.getName(), signIn.getComponent().getClassName());

        // what Facebook's login activity does for a signed-in account: makes its access token current
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-avi", FacebookSdk.getApplicationId(), "fb-200",
                null, null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null));
        // the company picker on this screen (login screens of other tests in the process listen too)
        Dialog[] picker = new Dialog[1];
        // The picker is found among all shown dialogs by its base context being this screen, since
        // screens from earlier tests may have shown one too.
        Host.waitFor(() -> (picker[0] = ShadowDialog.getShownDialogs().stream()
                .filter(d -> ((ContextWrapper) d.getContext()).getBaseContext() == activity).findFirst().orElse(null)) != null);
        shadowOf((AlertDialog) picker[0]).clickOnItem(0);
        // The alert shown after the picker is closed with its neutral button, after which login
        // goes on to the web shell.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        Intent web = nextStarted();
        assertEquals("https://clubsite.example/imagine/1002/3333", web.getStringExtra("url"));
        JSONArray history = new JSONArray(prefs.getString("history_array_data", null));
        assertEquals("facebook", history.getJSONObject(0).getString("social"));
        // The history entry records facebook and the name linked to the signed-in account.
        assertEquals("Avi Cohen", history.getJSONObject(0).getString("name"));
        // signs the account out again, so that later login screens start without it
        AccessToken.setCurrentAccessToken(null);
    }
}
