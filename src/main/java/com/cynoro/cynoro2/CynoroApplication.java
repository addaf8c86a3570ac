/*
 * Sets up process-wide services when the app starts: it injects itself from a dependency
 * component, registers a job factory and schedules one nightly sync, then sends Timber logs to
 * Crashlytics. getComponent builds the component on first use and keeps it, and setComponent
 * replaces it, so a component set before the first getComponent call is the one injected. The job
 * factory and the scheduled request share the tag strings, which must match. Timber warnings and
 * errors become reported exceptions, and lower priorities become Crashlytics log lines.
 */
package com.cynoro.cynoro2;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.evernote.android.job.DailyJob;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.cynoro.cynoro2.injection.component.ApplicationComponent;
import com.cynoro.cynoro2.injection.component.DaggerApplicationComponent;
import com.cynoro.cynoro2.injection.module.ApplicationModule;
import com.cynoro.cynoro2.remote.SyncJobDaily;
import com.cynoro.cynoro2.remote.SyncJobImmediate;

import io.fabric.sdk.android.Fabric;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class CynoroApplication extends Application {

    ApplicationComponent mApplicationComponent;

    @Override
    public void onCreate() {
        super.onCreate();

        getComponent().inject(this);
        setupSync();

        Fabric.with(this, new Crashlytics());
        Timber.plant(new CrashlyticsTree());

    }

    private void setupSync() {
        // The creator turns a tag back into a job instance, so its cases must match the tags used
        // when scheduling; an unknown tag returns null and gets no job.
        JobManager.create(this).addJobCreator(new JobCreator() {
            @Override
            public Job create(String tag) {
                switch (tag) {
                    case "sync_job_new":
                        return new SyncJobDaily();
                    case "sync_job_immediate":
                        return new SyncJobImmediate();
                    default:
                        return null;
                }
            }
        });

        // Drops pending jobs under the "sync_job" tag, which the creator above no longer maps to
        // any job.
        JobManager.instance().cancelAllForTag("sync_job");

        // schedule new daily job
        if (JobManager.instance().getAllJobsForTag("sync_job_new").isEmpty()) {
            // Scheduling only when no request exists leaves a single daily job across restarts;
            // the window bounds are offsets from midnight in milliseconds, e.g. 1 hour is
            // 3,600,000.
            DailyJob.schedule(
                    new JobRequest.Builder("sync_job_new").setUpdateCurrent(true),
                    TimeUnit.HOURS.toMillis(1), // earliest time of day: 01:00
                    TimeUnit.HOURS.toMillis(6)); // latest time of day: 06:00
        }
    }

    /**
     * Precondition: the context's application context must be this class, or the cast throws
     * ClassCastException.
     */
    public static CynoroApplication get(Context context){
        return (CynoroApplication)context.getApplicationContext();
    }

    private static class CrashlyticsTree extends Timber.Tree{
        @Override
        protected void log(int priority, String tag, String message, Throwable throwable) {
            // warnings and errors are reported as exceptions
            if(priority == Log.ERROR || priority == Log.WARN){
                // The message carries the tag, so tag "Sync" and message "failed" give "Sync:
                // failed"; the original throwable, if any, becomes its cause.
                Throwable exception = new RuntimeException(
                        String.format("%s: %s", tag, message));
                if (throwable != null)
                    exception.initCause(throwable);
                Crashlytics.logException(exception);
                return;
            }

            // Lower priorities are recorded as log lines and not as separate exceptions.
            Crashlytics.log(priority, tag, message);
        }
    }

    public ApplicationComponent getComponent() {
        if (mApplicationComponent == null) {
            mApplicationComponent = DaggerApplicationComponent.builder()
                    .applicationModule(new ApplicationModule(this))
                    .build();
        }
        return mApplicationComponent;
    }

    public void setComponent(ApplicationComponent applicationComponent) {
        mApplicationComponent = applicationComponent;
    }
}
