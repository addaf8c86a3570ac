package com.cynoro.cynoro2.ui.qr_redere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynoro.cynoro2.Host;
import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.ui.webview.WebViewActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** J10-J12: the scanners, handed what the camera's scanner view reads. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    private static final String BOOKING = "https://clubsite.example/scan_booking/booking/55/7";
    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = Host.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("card_number", "1001").putString("security_number", "2222").commit();
    }

    @After
    public void tearDown() {
        ShadowLooper.idleMainLooper();
    }

    private static Result qr(String text) {
        return new Result(text, null, null, BarcodeFormat.QR_CODE);
    }

    private void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? "" : ((TextView) toast.getView().findViewById(R.id.toastTxt)).getText().toString();
    }

    private static String presence() {
        try {
            return Host.stubState().getJSONObject("presence").optString("55/1002");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void qrResultGoesBackOrOffersTheLinkInABrowser() {
        QRActivity back = Robolectric.buildActivity(QRActivity.class).setup().get();
        back.handleResult(qr("https://clubsite.example/scan/5"));
        assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());
        assertEquals("https://clubsite.example/scan/5", shadowOf(back).getResultIntent().getStringExtra("result"));
        assertTrue(back.isFinishing());

        QRActivity out = Robolectric.buildActivity(QRActivity.class,
                new Intent(app, QRActivity.class).putExtra("outlink", true)).setup().get();
        out.handleResult(qr("example.org/menu"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent browser = shadowOf(out).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://example.org/menu"), browser.getData());
    }

    @Test
    public void memberCardScanIsRecordedAndASecondInGetsTheServersNote() {
        InOutGoingQrScanerActivity scanner = Robolectric.buildActivity(InOutGoingQrScanerActivity.class,
                new Intent(app, InOutGoingQrScanerActivity.class).putExtra("url", BOOKING)).setup().get();
        scanner.handleResult(qr("https://members.example/qrbm/mycard/1002"));
        Host.waitFor(() -> "in".equals(presence()));
        Host.waitFor(() -> toast().startsWith("Avi Cohen: in"));
        scanner.handleResult(qr("https://members.example/qrbm/mycard/1002"));
        Host.waitFor(() -> toast().equals("Avi Cohen is already in"));

        scanner.findViewById(R.id.inOutBtn).performClick();
        assertEquals(R.drawable.btn_out, shadowOf(((ImageView) scanner.findViewById(R.id.inOutBtn)).getDrawable()).getCreatedFromResId());
        scanner.handleResult(qr("https://members.example/qrbm/mycard/1002"));
        Host.waitFor(() -> "out".equals(presence()));
    }

    @Test
    public void offlineScanIsQueuedAndSentWhenTheNetworkReturns() throws Exception {
        network(false);
        InOutGoingQrScanerActivity scanner = Robolectric.buildActivity(InOutGoingQrScanerActivity.class,
                new Intent(app, InOutGoingQrScanerActivity.class).putExtra("url", BOOKING)).setup().get();
        scanner.findViewById(R.id.inOutBtn).performClick();
        scanner.handleResult(qr("https://members.example/qrbm/mycard/1004"));
        assertEquals("נשמר בהצלחה", toast());
        JSONObject queued = new JSONArray(prefs.getString("postQR", "")).getJSONObject(0);
        assertEquals("1004", queued.getString("member_id"));
        assertEquals("out", queued.getString("status"));
        assertEquals("1001", queued.getString("scaned_by"));

        Robolectric.buildActivity(InOutGoingQrScanerActivity.class).setup().get()
                .handleResult(qr("https://members.example/qrbm/mycard/1004"));
        assertEquals("פתח מחדש את סורק ה-qr", toast());

        // the web shell registers the receiver once a process
        Field filter = WebViewActivity.class.getDeclaredField("filter");
        filter.setAccessible(true);
        filter.set(null, null);
        Robolectric.buildActivity(WebViewActivity.class).setup();
        network(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.waitFor(() -> prefs.getString("postQR", "").isEmpty());
        assertEquals("out", Host.stubState().getJSONObject("presence").getString("55/1004"));
    }
}
