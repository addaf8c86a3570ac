package com.cynoro.cynoro2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;

import com.android.okhttp.HttpsHandler;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;

import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.robolectric.RuntimeEnvironment;

/**
 * The host's part that Robolectric leaves out: on a device the SDKs' init providers (from their
 * own manifests) start Firebase and Facebook before the first screen, from the app's settings,
 * and URL connections are Android's own.
 */
public final class Host {

    private Host() {
    }

    public static Application start() {
        try {
            // a device's HTTPS connections are Android's own, which send a GET that asks for chunked
            // streaming (as the Facebook SDK's Graph requests do); the JVM's refuse it
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new HttpsHandler() : null);
        } catch (Error alreadySet) {
            // an earlier start in this JVM set it
        }
        Application app = RuntimeEnvironment.getApplication();
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app);
        }
        FacebookSdk.sdkInitialize(app);
        return app;
    }

    /** Runs a scheduled job of that tag as the platform's job service would; null if none. */
    public static Job.Result runJob(String tag) {
        for (JobRequest request : JobManager.instance().getAllJobRequestsForTag(tag)) {
            JobProxy.Common common = new JobProxy.Common(RuntimeEnvironment.getApplication(), new JobCat(tag), request.getJobId());
            return common.executeJobRequest(common.getPendingRequest(true, true), null);
        }
        return null;
    }

    /** What the app has posted to the stub server. */
    public static JSONObject stubState() throws Exception {
        URLConnection connection = new URL("https://club-portal.example/_stub/state").openConnection();
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** Runs the main looper until the condition holds: network answers arrive there. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
    }
}
