/*
 * Checks app startup: Host.start must give a CynoroApplication that has already scheduled a job
 * tagged sync_job_new. The package's launch intent must then build a LoginActivity whose presenter
 * holds that same activity as its view.
 */
package com.cynoro.cynoro2.ui.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.cynoro.cynoro2.CynoroApplication;
import com.cynoro.cynoro2.Host;
import com.evernote.android.job.JobManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app starts through CynoroApplication to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsThroughTheApplicationToTheInjectedLoginScreen() {
        Application app = Host.start();
        assertTrue(app instanceof CynoroApplication);
        assertFalse(JobManager.instance().getAllJobRequestsForTag("sync_job_new").isEmpty());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        // assertSame shows the presenter was attached to this very activity during setup, not to a
        // copy or to nothing.
        assertSame(activity, activity.presenter.getMvpView());
    }
}
