/*
 * Runs one member-record sync as an android-job Job. runJobImmediately schedules it, onRunJob
 * calls sync, and SyncJobDaily reuses the same sync. sync reads the card and security numbers from
 * PreferencesHelper, blocks on the categories call, and stores the answer.
 */
package com.cynoro.cynoro2.remote;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynoro.cynoro2.CynoroApplication;
import com.cynoro.cynoro2.data.CategoriesResponseDto;
import com.cynoro.cynoro2.injection.component.ApplicationComponent;
import com.cynoro.cynoro2.util.PreferencesHelper;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

import timber.log.Timber;

/**
 * One sync now, after a login: fetches the stored member's record and keeps it. A network
 * failure reschedules the job.
 */
public class SyncJobImmediate extends Job {
    public static final String TAG = "sync_job_immediate";

    /**
     * startNow lets the job manager run it as soon as it can, so the blocking call in sync does
     * not run on the caller's thread.
     */
    public static void runJobImmediately() {
        new JobRequest.Builder(TAG).startNow().build().schedule();
    }

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        return sync(getContext()) ? Result.SUCCESS : Result.RESCHEDULE;
    }

    /** Returns false when the member's record could not be fetched. */
    static boolean sync(Context context) {
        ApplicationComponent component = CynoroApplication.get(context).getComponent();
        PreferencesHelper preferences = component.preferencesHelper();
        String card = preferences.getCardNumber();
        String security = preferences.getSecurityNumber();
        // Missing credentials count as success, so no retry is scheduled for a member who has not
        // logged in.
        if (card == null || security == null) {
            return true;
        }
        try {
            // toBlocking().single() waits for exactly one emission; a network or parse error comes
            // out here as a RuntimeException.
            CategoriesResponseDto categories = component.cynoroService()
                    .categories(component.logicUtil().getCategoriesUrl(), card, security)
                    .toBlocking().single();
            preferences.setCategories(categories);
            return true;
        } catch (RuntimeException e) {
            Timber.w(e, "Sync failed");
            return false;
        }
    }
}
