package com.cynoro.cynoro2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * The host's part that Robolectric leaves out: on a device the SDKs' init providers (from their
 * own manifests) start Firebase and Facebook before the first screen, from the app's settings.
 */
public final class Host {

    private Host() {
    }

    public static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app);
        }
        FacebookSdk.sdkInitialize(app);
        return app;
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
