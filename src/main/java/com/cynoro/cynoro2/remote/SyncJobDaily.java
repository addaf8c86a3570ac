package com.cynoro.cynoro2.remote;

import androidx.annotation.NonNull;

import com.evernote.android.job.DailyJob;

/**
 * The nightly sync that CynoroApplication schedules; a failure waits for the next day.
 */
public class SyncJobDaily extends DailyJob {

    @NonNull
    @Override
    protected DailyJobResult onRunDailyJob(@NonNull Params params) {
        return SyncJobImmediate.sync(getContext()) ? DailyJobResult.SUCCESS : DailyJobResult.CANCEL;
    }
}
