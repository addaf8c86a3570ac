/*
 * Drives the QR scanners with generated camera frames. setUp stores member 1001's credentials and
 * registers one camera. read waits for the scanner to open it, starts the preview and passes it
 * one frame with a QR code drawn inside its framing rectangle. One test covers QRActivity
 * returning or offering a link. The others cover in and out card scans on
 * InOutGoingQrScanerActivity: these are recorded in the stub's presence state, or queued under
 * postQR while offline and sent on a connectivity broadcast.
 */
package com.cynoro.cynoro2.ui.qr_redere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynoro.cynoro2.Host;
import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.ui.login.LoginActivity;
import com.cynoro.cynoro2.ui.webview.WebViewActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.CameraPreview;
import me.dm7.barcodescanner.core.CameraWrapper;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The scanners, shown codes through the device's camera. */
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
        // Registers camera 0 with the shadow so the scanner has a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    @After
    public void tearDown() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * The scanner's camera and preview sit in private fields of BarcodeScannerView, so they are
     * read by reflection; a missing field fails the test with an AssertionError.
     */
    private static Object scannerField(ZXingScannerView view, String name) {
        try {
            Field field = BarcodeScannerView.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The device's part: once the scanner's camera is open its preview surface comes up, and the
     * camera shows the scanner a frame with the code inside its viewfinder.
     */
    private static void read(Activity scanner, String code) throws Exception {
        ZXingScannerView view = scanner.findViewById(R.id.scanner);
        // The camera wrapper is set only once the scanner has opened the camera, so the wait keeps
        // the frame from being built too early.
        Host.waitFor(() -> scannerField(view, "mCameraWrapper") != null);
        ((CameraPreview) scannerField(view, "mPreview")).showCameraPreview();
        Camera camera = ((CameraWrapper) scannerField(view, "mCameraWrapper")).mCamera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        Rect finder = view.getFramingRectInPreview(size.width, size.height);
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, finder.width(), finder.height());
        // The preview frame holds width times height luminance bytes plus half as many again for
        // colour; a 640 by 480 preview would give 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // All bytes at 255 make a white frame; only the dark modules are set to 0, at index
        // (finder.top + y) * width + finder.left + x of the luminance plane.
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < finder.height(); y++) {
            for (int x = 0; x < finder.width(); x++) {
                if (qr.get(x, y)) frame[(finder.top + y) * size.width + finder.left + x] = 0;
            }
        }
        // The frame goes straight into onPreviewFrame, the callback the camera uses for preview
        // frames; idling runs the handlers the decoded result posts.
        view.onPreviewFrame(frame, camera);
        ShadowLooper.idleMainLooper();
    }

    private void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected makes a Wi-Fi network the active one; disconnected leaves no active network.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // The toasts here have their own view, so the text is read from its toastTxt view; with no
        // toast yet the result is an empty string.
        return toast == null ? "" : ((TextView) toast.getView().findViewById(R.id.toastTxt)).getText().toString();
    }

    private static String presence() {
        try {
            // Presence is keyed by booking id and member, so 55/1002 is member 1002 in booking 55
            // of BOOKING; optString gives an empty string while no entry exists.
            return Host.stubState().getJSONObject("presence").optString("55/1002");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void qrResultGoesBackOrOffersTheLinkInABrowserAndScansOn() throws Exception {
        QRActivity back = Robolectric.buildActivity(QRActivity.class).setup().get();
        read(back, "https://clubsite.example/scan/5");
        assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());
        // Without the outlink extra the scanned text goes back as the result extra and the scanner
        // finishes.
        assertEquals("https://clubsite.example/scan/5", shadowOf(back).getResultIntent().getStringExtra("result"));
        assertTrue(back.isFinishing());

        QRActivity out = Robolectric.buildActivity(QRActivity.class,
                new Intent(app, QRActivity.class).putExtra("outlink", true)).setup().get();
        read(out, "example.org/menu");
        // Declining the first link keeps the scanner reading, so the second code brings a new
        // dialog showing its text.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        read(out, "example.org/bar");
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("example.org/bar", shadowOf(second).getMessage().toString());
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent browser = shadowOf(out).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The text without a scheme is opened in a browser with https put in front.
        assertEquals(Uri.parse("https://example.org/bar"), browser.getData());
    }

    @Test
    public void memberCardScanIsRecordedAndASecondInGetsTheServersNote() throws Exception {
        InOutGoingQrScanerActivity scanner = Robolectric.buildActivity(InOutGoingQrScanerActivity.class,
                new Intent(app, InOutGoingQrScanerActivity.class).putExtra("url", BOOKING)).setup().get();
        // codes that are no member card are passed over and the scanner reads on
        read(scanner, "https://example.org/menu");
        // A card link without a member number is passed over as well.
        read(scanner, "https://members.example/qrbm/mycard/");
        read(scanner, "https://members.example/qrbm/mycard/1002");
        Host.waitFor(() -> "in".equals(presence()));
        Host.waitFor(() -> toast().startsWith("Avi Cohen: in"));
        // A second in-scan of the same member shows the server's note instead of a new record.
        read(scanner, "https://members.example/qrbm/mycard/1002");
        Host.waitFor(() -> toast().equals("Avi Cohen is already in"));

        // The in/out button switches the direction, shown by the out drawable, and the next scan
        // records out.
        scanner.findViewById(R.id.inOutBtn).performClick();
        assertEquals(R.drawable.btn_out, shadowOf(((ImageView) scanner.findViewById(R.id.inOutBtn)).getDrawable()).getCreatedFromResId());
        read(scanner, "https://members.example/qrbm/mycard/1002");
        Host.waitFor(() -> "out".equals(presence()));
    }

    @Test
    public void offlineScansAreQueuedAndSentWhenTheNetworkReturnsAfterANewLogin() throws Exception {
        network(false);
        InOutGoingQrScanerActivity scanner = Robolectric.buildActivity(InOutGoingQrScanerActivity.class,
                new Intent(app, InOutGoingQrScanerActivity.class).putExtra("url", BOOKING)).setup().get();
        // Out mode is set before scanning, so both offline scans are queued in order under postQR
        // with member, status out and the scanning member 1001.
        scanner.findViewById(R.id.inOutBtn).performClick();
        read(scanner, "https://members.example/qrbm/mycard/1004");
        assertEquals("נשמר בהצלחה", toast());
        read(scanner, "https://members.example/qrbm/mycard/1001");
        JSONArray queue = new JSONArray(prefs.getString("postQR", ""));
        assertEquals(2, queue.length());
        JSONObject queued = queue.getJSONObject(0);
        assertEquals("1004", queued.getString("member_id"));
        assertEquals("out", queued.getString("status"));
        assertEquals("1001", queued.getString("scaned_by"));
        assertEquals("1001", queue.getJSONObject(1).getString("member_id"));

        // A scanner started without the url extra rejects the card scan with its own toast.
        read(Robolectric.buildActivity(InOutGoingQrScanerActivity.class).setup().get(),
                "https://members.example/qrbm/mycard/1004");
        assertEquals("פתח מחדש את סורק ה-qr", toast());

        // sign out of the web shell, then a new member logs in before the network returns
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        // Signing out of the shell goes through a confirm alert; the login screen is built from
        // the intent the shell then started.
        web.findViewById(R.id.web_button_left).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        network(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(web).getNextStartedActivity()).setup().get();
        ((CheckBox) login.findViewById(R.id.termsCB)).setChecked(true);
        login.findViewById(R.id.login).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.username)).setText("1002");
        ((EditText) dialog.findViewById(R.id.security)).setText("3333");
        dialog.findViewById(R.id.loginDialogBtn).performClick();
        Intent[] home = new Intent[1];
        // As in nextStarted of the login tests, started intents are skipped until one targets
        // WebViewActivity.
        Host.waitFor(() -> (home[0] = shadowOf(login).getNextStartedActivity()) != null && home[0].getComponent() != null
                && home[0].getComponent().getClassName().equals(WebViewActivity.class.getName()));
        // The new member's web shell is set up before connectivity returns.
        Robolectric.buildActivity(WebViewActivity.class, home[0]).setup();

        // The connectivity broadcast sends the queue; once postQR is empty the stub holds both
        // queued members as out in booking 55, even though 1002 logged in since.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.waitFor(() -> prefs.getString("postQR", "").isEmpty());
        JSONObject presence = Host.stubState().getJSONObject("presence");
        assertEquals("out", presence.getString("55/1004"));
        assertEquals("out", presence.getString("55/1001"));
    }
}
