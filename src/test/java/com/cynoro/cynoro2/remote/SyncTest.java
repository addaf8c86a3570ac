/*
 * Checks the sync job and the push token post end to end against the stub server, starting from a
 * real login through the login screen's dialog. Preferences are read directly to see what the job
 * stored.
 */
package com.cynoro.cynoro2.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.cynoro.MyFirebaseMessagingService;
import com.cynoro.cynoro2.Host;
import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.ui.login.LoginActivity;
import com.evernote.android.job.Job;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


/** The push token and the sync jobs, from a login on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(Host.start());
    }

    /**
     * Logs in as a member would: checks the screen's check box, opens the dialog with the login
     * button and submits card and security there.
     */
    private void login(String card, String security) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.checkBox.setChecked(true);
        activity.findViewById(R.id.login).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.username)).setText(card);
        ((EditText) dialog.findViewById(R.id.security)).setText(security);
        dialog.findViewById(R.id.loginDialogBtn).performClick();
        // The login answer comes over the network, so the main looper is pumped until the activity
        // finishes; the final idle runs whatever it posted on the way out.
        Host.waitFor(activity::isFinishing);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void loginRunsTheImmediateSyncAndPostsTheNewPushToken() throws Exception {
        // The new token is handed over before login, so member 1004's entry on the stub can only
        // come from the login path.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-1004");
        login("1004", "5555");

        assertEquals(Job.Result.SUCCESS, Host.runJob("sync_job_immediate"));
        JSONObject categories = new JSONObject(prefs.getString("categories", null));
        assertEquals("travel", categories.getString("categories"));
        assertEquals("8", categories.getString("company_id"));
        // The token post goes through a request queue and finishes later, so the stub's state is
        // polled until member 1004 appears.
        Host.waitFor(() -> {
            try {
                return Host.stubState().getJSONObject("tokens").optJSONObject("1004") != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(Host.stubState().getJSONObject("tokens").getJSONObject("1004").toString().contains("token-1004"));
    }

    @Test
    public void withoutMemberTheSyncSendsNothingAndAFailedOneIsRescheduled() {
        // Without stored numbers the job still reports success but stores no categories; with
        // numbers the sync cannot complete for, it asks to be rescheduled.
        SyncJobImmediate.runJobImmediately();
        assertEquals(Job.Result.SUCCESS, Host.runJob("sync_job_immediate"));
        assertNull(prefs.getString("categories", null));

        // commit writes at once, so the job below sees the numbers.
        prefs.edit().putString("card_number", "1004").putString("security_number", "0000").commit();
        SyncJobImmediate.runJobImmediately();
        assertEquals(Job.Result.RESCHEDULE, Host.runJob("sync_job_immediate"));
        assertFalse(prefs.contains("categories"));
    }
}
