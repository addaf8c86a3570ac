/*
 * Drives the fuel calculator, the car accident form and both WhatsApp paths through their real
 * screens under Robolectric, reading results from toasts, started intents and stored values. The
 * calculator test chains the screens by feeding each started intent to the next activity. The last
 * test also runs the web shell's location link with Robolectric's location manager and permission
 * grants, checking that GPS updates start, stop and end with the activity.
 */
package com.cynoro.cynoro2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.cynoro.cynoro2.Host;
import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.ui.car_accident.CarAccidentActivity;
import com.cynoro.cynoro2.ui.fuel_calculator.CalculatorListActivity;
import com.cynoro.cynoro2.ui.fuel_calculator.FuelCalculatorActivity;
import com.cynoro.cynoro2.ui.send_whatsapp.SendWhatsappActivity;
import com.cynoro.cynoro2.ui.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The fuel calculator, the car accident screen and WhatsApp. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Opens a calculator with the given start intent, null for a plain start, fills the three
     * fields and clicks save; callers read the outcome from toasts and started intents.
     */
    private static FuelCalculatorActivity calculate(Intent start, String distance, String consumption, String price) {
        FuelCalculatorActivity calculator = Robolectric.buildActivity(FuelCalculatorActivity.class, start).setup().get();
        type(calculator, R.id.distanceET, distance);
        type(calculator, R.id.consumptionET, consumption);
        type(calculator, R.id.priceET, price);
        calculator.findViewById(R.id.saveBtn).performClick();
        return calculator;
    }

    @Test
    public void calculationsGiveLitresAndCostAndTheListShowsThemNewestFirst() {
        Application app = Host.start();
        // A consumption of 0 is refused: a toast appears, the screen stays open and nothing is
        // saved, so the stored list reads as an empty string.
        FuelCalculatorActivity empty = calculate(null, "150", "0", "7.5");
        assertEquals("יש למלא את כל השדות", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());
        assertEquals("", WebViewActivity.getDefaults("calculatorArr", app));
        assertEquals("מרחק (ק\"מ)", ((EditText) empty.findViewById(R.id.distanceET)).getHint().toString());
        empty.findViewById(R.id.web_button_left).performClick();
        assertTrue(empty.isFinishing());

        // Valid input saves and starts the list: 150 km at 15 km per litre is 10 litres, and at
        // 7.5 a litre that costs 75.
        FuelCalculatorActivity first = calculate(null, "150", "15", "7.5");
        Intent firstList = shadowOf(first).getNextStartedActivity();
        assertEquals(CalculatorListActivity.class.getName(), firstList.getComponent().getClassName());
        CalculatorListActivity listScreen = Robolectric.buildActivity(CalculatorListActivity.class, firstList).setup().get();
        listScreen.findViewById(R.id.newCalcBtn).performClick();
        // The second run starts from the list's new-calculation intent: 100 km at 20 km per litre
        // gives 5 litres, and at 8 a litre that costs 40.
        FuelCalculatorActivity second = calculate(shadowOf(listScreen).getNextStartedActivity(), "100", "20", "8");
        // the list under it comes back to the top rather than a second list over it
        int reuse = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        // Masking checks that both flags are present whatever other flags are set.
        assertEquals(reuse, shadowOf(second).getNextStartedActivity().getFlags() & reuse);
        // A fresh list screen with no intent reads the stored calculations, so it shows both saved
        // runs, with the newest at position 0.
        ListView list = Robolectric.buildActivity(CalculatorListActivity.class).setup().get().findViewById(R.id.calcLV);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().contains("100.0 ק\"מ, 5.00 ליטר, 40.00"));
        assertTrue(list.getAdapter().getItem(1).toString().contains("10.00 ליטר, 75.00"));
    }

    @Test
    public void accidentDetailsReachTheShareIntent() {
        CarAccidentActivity accident = Robolectric.buildActivity(CarAccidentActivity.class).setup().get();
        type(accident, R.id.nameET, "Yossi");
        type(accident, R.id.phoneET, "0501234567");
        type(accident, R.id.carNumberET, "12-345-67");
        // With the insurance field still empty the share is refused with a toast and no intent
        // starts.
        accident.findViewById(R.id.shareBtn).performClick();
        assertEquals("יש למלא את כל השדות", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(accident).getNextStartedActivity());

        type(accident, R.id.insuranceET, "Harel");
        accident.findViewById(R.id.shareBtn).performClick();
        Intent chooser = shadowOf(accident).getNextStartedActivity();
        // The share goes out as a chooser wrapping the send intent, which is taken back out of
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // Every typed field appears in the shared text.
        assertTrue(text.contains("Yossi") && text.contains("0501234567") && text.contains("12-345-67") && text.contains("Harel"));
    }

    @Test
    public void whatsappGetsTheCleanedNumberAndTheWebShellSendsTheLocation() {
        SendWhatsappActivity whatsapp = Robolectric.buildActivity(SendWhatsappActivity.class).setup().get();
        // Letters clean down to an empty number, which the send check refuses.
        type(whatsapp, R.id.phoneET, "abc");
        whatsapp.findViewById(R.id.sendBtn).performClick();
        assertEquals("Phone number not valid", ShadowToast.getTextOfLatestToast());
        type(whatsapp, R.id.phoneET, "+972 50-123 4567");
        type(whatsapp, R.id.textET, "see you");
        whatsapp.findViewById(R.id.sendBtn).performClick();
        // The cleaned number loses its '+' and spaces, and the message is form encoded.
        assertEquals(Uri.parse("http://api.whatsapp.com/send?phone=972501234567&text=see+you"),
                shadowOf(whatsapp).getNextStartedActivity().getData());

        Application app = Host.start();
        // Only the approximate location is granted at first.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Stored card and security numbers and a stored Terms_of_use value are set before the
        // shell starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("card_number", "1001")
                .putString("security_number", "2222").putString("Terms_of_use", "true").commit();
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class).setup();
        WebViewActivity web = controller.get();
        WebView webView = web.findViewById(R.id.webView);
        // A location link with no number after it gets a toast and nothing else.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://clubsite.example/whatsapp_gps");
        assertEquals("No Number", ShadowToast.getTextOfLatestToast());
        // approximate location alone: the GPS needs the precise one, which is asked for
        String gpsLink = "https://clubsite.example/whatsapp_gps/0501234567";
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, gpsLink);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(web).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is delivered by hand under request code 1200, since Robolectric does not
        // answer the permission request itself.
        web.onRequestPermissionsResult(1200, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // After the grant the shell has asked for GPS updates.
        assertFalse(gps.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        // Stop on the search dialog ends the GPS updates
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(gps.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        // A second search starts updates again for the simulated fix.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, gpsLink);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(32.08);
        here.setLongitude(34.78);
        // Robolectric's location manager stands in for the GPS
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Running the main looper delivers the simulated fix.
        ShadowLooper.idleMainLooper();
        Intent sent = shadowOf(web).getNextStartedActivity();
        // Started intents are queued, so any that are not views are skipped to reach the WhatsApp
        // link.
        while (sent != null && !Intent.ACTION_VIEW.equals(sent.getAction())) {
            sent = shadowOf(web).getNextStartedActivity();
        }
        // The number from the link is used as written, leading zero included.
        assertTrue(sent.getDataString().startsWith("http://api.whatsapp.com/send?phone=0501234567&text="));
        // The message decodes to a navigation link carrying the fix as latitude,longitude.
        assertTrue(Uri.decode(sent.getDataString()).contains("https://www.waze.com/ul?ll=32.08,34.78&navigate=yes"));
        // a search still running when the web shell is destroyed ends with it
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, gpsLink);
        controller.pause().stop().destroy();
        assertTrue(gps.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }
}
