/*
 * Hosts the app's main WebView and sends certain links on the club and book-portal sites to native
 * screens, dialogs and POST requests. onCreate configures the WebView and installs three handlers:
 * a WebViewClient that checks connectivity, prompts for terms and injects login scripts; a
 * WebChromeClient that answers page permission requests, opens an image chooser and drives the
 * progress bar; and a download listener. It then hands the start URL from the intent to the
 * presenter. The class shares a static context, one Volley queue used by all four POST helpers, a
 * pending download kept across recreation, and a location manager and listener pair for location
 * sharing. Results from permission requests and started activities come back through request codes
 * that this class sets when it starts each flow.
 */
package com.cynoro.cynoro2.ui.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.PermissionRequest;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.transition.TransitionManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.f2prateek.rx.preferences.RxSharedPreferences;
import com.cynoro.MyFirebaseMessagingService;
import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.data.DownloadRequest;
import com.cynoro.cynoro2.injection.component.ActivityComponent;
import com.cynoro.cynoro2.ui.base.BaseActivity;
import com.cynoro.cynoro2.ui.car_accident.CarAccidentActivity;
import com.cynoro.cynoro2.ui.chat.ChatActivity;
import com.cynoro.cynoro2.ui.events_history.EventsActivity;
import com.cynoro.cynoro2.ui.events_history.historyModel;
import com.cynoro.cynoro2.ui.fuel_calculator.CalculatorListActivity;
import com.cynoro.cynoro2.ui.fuel_calculator.FuelCalculatorActivity;
import com.cynoro.cynoro2.ui.login.CompanyModule;
import com.cynoro.cynoro2.ui.login.LoginActivity;
import com.cynoro.cynoro2.ui.qr_redere.InOutGoingQrScanerActivity;
import com.cynoro.cynoro2.ui.qr_redere.NetworkChangeReceiver;
import com.cynoro.cynoro2.ui.qr_redere.QRActivity;
import com.cynoro.cynoro2.ui.quiz.ExamsModel;
import com.cynoro.cynoro2.ui.quiz.MainQuizList;
import com.cynoro.cynoro2.ui.quiz.QuizRulesActivity;
import com.cynoro.cynoro2.ui.send_whatsapp.SendWhatsappActivity;
import com.cynoro.cynoro2.widget.ProgressView;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity implements WebViewMvpView {
     /**
      * Request code for the image chooser started in onShowFileChooser; onActivityResult matches
      * it to hand the chosen URI to mFilePathCallback.
      */
     public static final int INPUT_FILE_REQUEST_CODE=1000;
    private static final String EXTRA_URL = "url";
    /**
     * Compared with 0 in onPageFinished to decide whether the injected login script also clicks
     * the login button. It starts at 0 and this class only reads it.
     */
    private int count=0;
    /**
     * Read in onActivityResult as the result when the chooser returns no data; this class never
     * assigns it, so that case yields a null result.
     */
    private String mCameraPhotoPath;
    /**
     * Only consulted in the pre-Lollipop branch of onActivityResult, where it is cleared.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * The page's pending file-chooser callback, held from onShowFileChooser until onActivityResult
     * answers it and sets it back to null.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    String mCurrentPhotoPath;
    private static final String KEY_DOWNLOAD_REQUEST = "download_request";
    private static final int REQUEST_WRITE_EXTERNAL = 2;
    /**
     * A download waiting for storage permission. It is saved in onSaveInstanceState and restored
     * in onCreate, so a grant that arrives after the activity is recreated can still start it; it
     * is set to null once the download is enqueued.
     */
    private DownloadRequest downloadRequest;
    /**
     * Created in onCreate and stopped in onDestroy; every POST helper in this class adds its
     * request to it.
     */
    private RequestQueue queue;
    /**
     * Created for each location-sharing link. The listener removes itself after the first fix and
     * nulls both fields, and the loading dialog's stop button also removes it.
     */
    LocationManager locationManager;
    LocationListener locationListener;
    /**
     * Reset to true for each location request; the stop button sets it to false so that a late fix
     * only unregisters the listener and sends nothing.
     */
    private boolean continueGetLocation = true;
    /**
     * Makes sure the floating-button layout is added to the WebView only once, because adding a
     * view that already has a parent throws IllegalStateException.
     */
    private boolean viewFloatingAdded=false;
    FloatingActionButton fabHistory,fabLogin;
    ConstraintLayout floatBtnCont;
    ImageView noNetImg;
    /**
     * Static so the receiver is shared by every instance. A null filter means the receiver is not
     * registered; sign-out unregisters it and nulls the filter so the next onCreate registers it
     * again.
     */
    static NetworkChangeReceiver networkChangeReceiver;
    static IntentFilter filter;
    /**
     * The most recently created instance. The callbacks, dialogs and the Volley queue in this
     * class use it as their context.
     */
    static Context context;
    /**
     * RxSharedPreferences over the default preferences; postGetExamData reads the card number from
     * it.
     */
    RxSharedPreferences rxPreferences;

    @Inject
    WebViewPresenter presenter;

    @BindView(R.id.webView)
    WebView webView;

    @BindView(R.id.progress)
    ProgressView progress;

    @BindView(R.id.webView_wrapper)
    ViewGroup webViewWrapper;

    @BindView(R.id.web_button_home)
    View homeButton;

    @BindView(R.id.web_button_card)
    View cardButton;

    @BindView(R.id.web_button_qr)
    View qrButton;


    /**
     * Puts the start URL in the extra that onCreate passes to presenter.loadUrl.
     */
    public static Intent newIntent(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        return intent;
    }



    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets back a download that was still waiting for permission, so
        // onRequestPermissionsResult has something to retry.
        if (savedInstanceState != null) {
            downloadRequest = savedInstanceState.getParcelable(KEY_DOWNLOAD_REQUEST);
        }
        // Inflated without a parent; onPageFinished attaches it to the WebView after the first
        // page that finishes while online.
        final View floatingButtons = LayoutInflater.from(this).inflate(R.layout.floating_btn, null);
        rxPreferences=RxSharedPreferences.create(PreferenceManager.getDefaultSharedPreferences(this));
        floatBtnCont=floatingButtons.findViewById(R.id.floatContainer);

        fabHistory=floatingButtons.findViewById(R.id.fabHistory);
        fabLogin=floatingButtons.findViewById(R.id.fabLogin);
            // Opens the login screen with "showBar" set, the same intent the "add_memb" link
            // sends.
            if(fabLogin!=null)fabLogin.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(WebViewActivity.this, LoginActivity.class);
                    i.putExtra("showBar",true);
                    startActivity(i);
                }
            });
            // Opens the history screen with the presenter's history and card number under request
            // code 20101; onActivityResult reads a "web_result" extra back for that code.
            if(fabHistory!=null)fabHistory.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(WebViewActivity.this, EventsActivity.class);
                    i.putExtra("history",presenter.getStrHistory());
                    i.putExtra("userID",presenter.getCardNumber());

                    WebViewActivity.this.startActivityForResult(i,20101);
                }
            });
        // Registration happens only while the static filter is null, so later instances skip it
        // until sign-out clears the filter.
        if(filter==null){
            filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            networkChangeReceiver = new NetworkChangeReceiver();
            // registered once for the whole app, as the static filter says, so that no screen holds it
            getApplicationContext().registerReceiver(networkChangeReceiver, filter);
        }
        // Assigned before the queue is created, because the queue is built from this static field.
        context=this;
        queue = Volley.newRequestQueue(WebViewActivity.context);
        setContentView(R.layout.activity_web_view);

        // JavaScript and DOM storage must be on for the site's pages and for the javascript: URLs
        // this class injects to fill in login forms.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        // setAllowFileAccessFromFileURLs exists only from API 16, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(true);
        }
        webSettings.setSaveFormData(true);

        webView.getSettings().setAppCacheEnabled(true);

        CookieManager cookieManager = CookieManager.getInstance();
        // Below Lollipop, CookieSyncManager must exist before cookies are synced; on newer
        // versions CookieManager syncs by itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this);
        }
        cookieManager.setAcceptCookie(true);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //chromium, enable hardware acceleration
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            //older android version, disable hardware acceleration
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // The page is laid out at the width its viewport declares and then zoomed out to fit the
        // screen.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.setWebViewClient(new WebViewClient() {

            // Runs after each page load. It checks connectivity first; while offline it shows the
            // no-network image and returns before any other step. Online, it shows the terms
            // prompt if needed, then handles the studio-key dialog, then the book-portal
            // auto-login or login-failure page.
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                        noNetImg = findViewById(R.id.noNetImg);
                        if (!DetectConnection.checkInternetConnection(context)) {
                            noNetImg.setVisibility(View.VISIBLE);
                            return;
                        }else {
                            noNetImg.setVisibility(View.GONE);
                            if (webView != null) {
                                if (!viewFloatingAdded){
                                    // The floating buttons become a child of the WebView on the
                                    // first online page finish, and their container is hidden
                                    // after every page.
                                    webView.addView(floatingButtons);
                                    viewFloatingAdded=true;
                                }
                                floatBtnCont.setVisibility(View.GONE);
                                if(url.contains("mycard")){
                                }
                            }
                        }
                // Any page whose URL lacks "new_req" checks the stored acceptance. getDefaults
                // returns "" when the key was never written, so the non-cancelable terms dialog
                // appears until the user accepts.
                if (!url.contains("new_req")){
                    String active = getDefaults("Terms_of_use", context);
                    if (active.isEmpty()){
                        termsAlertDialog();
                    }
                }
                // A club or portal URL that also contains "gmaster_studio" goes home and asks for
                // a key, prefilled with the saved one. OK saves the key and loads the studio page
                // with the key encoded as a path segment; for example, "a b" becomes "a%20b".
                if (url.contains("clubsite")||url.contains("bookportal")){
                    if(url.contains("gmaster_studio")) {
                        onClickHome();
                        String alertSaved = getDefaults("gmaster_studio", context);
                        onClickHome();
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        final EditText edittext = new EditText(context);
                        builder.setTitle("Enter Your Key code");
                        edittext.setText(alertSaved);
                        builder.setView(edittext);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String key = edittext.getText().toString();
                                setDefaults("gmaster_studio", key, context);
                                onClickHome();
                                loadUrl("https://app.wa.studio/crm/"+Uri.encode(key));
                            }
                        });
                        builder.setNegativeButton("Cancel", null);
                        builder.show();
                    }
                }
                // Both the substring and the parsed host must match, so a URL on another host
                // whose query merely contains the portal path does not trigger auto-login.
                if (url.contains("bookportal.example/mb") && isOwnHost(Uri.parse(url).getHost())) {
                                // All cookies are removed before the login form is filled, so the
                                // portal page starts without an earlier session.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    CookieManager.getInstance().removeAllCookies(null);
                                } else {
                                    CookieSyncManager.createInstance(WebViewActivity.context);
                                    CookieManager cookieManager = CookieManager.getInstance();
                                    if (cookieManager != null) {
                                        cookieManager.removeAllCookie();
                                    }
                                    CookieSyncManager.getInstance().sync();
                                }
                            String greenMail = getDefaults("greenbook_mb_username", context);
                            String greenPas = getDefaults("greenbook_mb_password", context);
                            // With both saved credentials present, a script that runs on document
                            // ready fills the username and password inputs. Without them, the
                            // login dialog opens with isLogged false, and its Save button injects
                            // the same script.
                            if (!greenMail.isEmpty() && !greenPas.isEmpty()){
                                // values are quoted as JavaScript string literals before injection
                                if (count==0){
                                    view.loadUrl("javascript:$(document).ready(function(){$('input[name=username]').val(" + JSONObject.quote(greenMail) + ");$('input[name=password]').val(" + JSONObject.quote(greenPas) + ");$('.login').click();});");
                                }else {
                                    view.loadUrl("javascript:$(document).ready(function(){$('input[name=username]').val(" + JSONObject.quote(greenMail) + ");$('input[name=password]').val(" + JSONObject.quote(greenPas) + ");});");
                                }
                            }else {
                                alertGreenBookLoginDialog(false,view);
                            }
                }else if (url.contains("bookportal.example/?app=mb") && isOwnHost(Uri.parse(url).getHost())) {
                    setDefaults("greenbook_mb_username", "", context);
                    setDefaults("greenbook_mb_password", "", context);
                    Toast.makeText(context,"המישתמש שגוי",Toast.LENGTH_LONG).show();
                    loadUrl("https://bookportal.example/mb");
                                    }
                            }

            // Returning true stops the WebView from loading the URL; returning false lets it load.
            // While offline it returns false and only shows the no-network image. Links on this
            // app's own hosts open native screens but still return false, so the WebView loads
            // them too. The only exception is a quiz link with an id, which returns true.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                noNetImg = findViewById(R.id.noNetImg);
                if (!DetectConnection.checkInternetConnection(context)) {
                    noNetImg.setVisibility(View.VISIBLE);
                    return false;
                }else {
                    noNetImg.setVisibility(View.GONE);
                }

                // isNetworkUrl accepts only http and https. Any other scheme, for example a tel:
                // link, is handed to the system with ACTION_VIEW, and the WebView never loads it.
                if(!URLUtil.isNetworkUrl(url)) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // no installed app opens this link: the page stays as it is
                    }
                    return true;
                } else {
                    // Keyword routing happens only on the app's own hosts, so a keyword inside a
                    // URL on another host is loaded as an ordinary page.
                    if (isOwnHost(Uri.parse(url).getHost())) {
                        // The quiz check is a separate if, so a URL that matches "quiz" still
                        // falls through to the else-if chain below.
                        if (url.contains("quiz")){
                            onClickHome();
                            if (url.contains("quiz/")){
                                // For a URL ending in "quiz/42", the second part is "42", which is
                                // posted as the exam id while the WebView load is cancelled. A URL
                                // ending in "quiz/" splits into one part, because split drops
                                // trailing empty strings, and opens the quiz list instead.
                                String[] quizParts=url.split("quiz/");
                                if (quizParts.length>1&&quizParts[1]!=null&&!quizParts[1].isEmpty()){
                                    postGetExamData(quizParts[1]);
                                    onClickHome();
                                    return true;
                                }
                            }
                            startActivity(new Intent(WebViewActivity.this,MainQuizList.class));
                            onClickHome();
                        }
                        // Only the first of these keyword branches that matches runs.
                        if (url.contains("history_memb")) {
                            Intent i = new Intent(WebViewActivity.this, EventsActivity.class);
                            i.putExtra("history",presenter.getStrHistory());
                            i.putExtra("userID",presenter.getCardNumber());
                            WebViewActivity.this.startActivityForResult(i,20101);
                        } else if (url.contains("add_memb")) {
                            Intent i = new Intent(WebViewActivity.this, LoginActivity.class);
                            i.putExtra("showBar",true);
                            startActivity(i);
                            presenter.onClickHome();
                        }else if  (url.contains("chat/")) {
                            onClickHome();
                            // The text after the first "chat/" is split on "/". For example,
                            // "m/r/u/s/c" gives five parts, sent as module, room, member, member
                            // secret and company id. A trailing slash still gives five parts; any
                            // other count opens nothing.
                            String urlSecond = url.split("chat/", -1)[1];
                            String[] strs = urlSecond.split("/");
                            if (strs.length==5){
                                Intent i = new Intent(WebViewActivity.this, ChatActivity.class);
                                i.putExtra("room_module",strs[0]);
                                i.putExtra("room_id",strs[1]);
                                i.putExtra("member_id",strs[2]);
                                i.putExtra("member_sec",strs[3]);
                                i.putExtra("company_id",strs[4]);
                                WebViewActivity.this.startActivityForResult(i,20101);
                            }
                        }else if  (url.contains("scan_booking/booking/")) {
                            onClickHome();
                            // The camera permission is requested with code 10102, which
                            // onRequestPermissionsResult passes to the superclass, so the scanner
                            // opens only when the link is followed again after the grant.
                            if (ContextCompat.checkSelfPermission(WebViewActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(WebViewActivity.this, new String[]{Manifest.permission.CAMERA}, 10102);
                            } else {
                                // The scanner receives the whole link URL in its "url" extra.
                                startActivity(new Intent(WebViewActivity.this,InOutGoingQrScanerActivity.class).putExtra("url", url));
                            }
                        }else  if  (url.contains("gmaster_congrats")) {
                            alertGBCongratsLoginDialog(view);
                            presenter.onClickHome();
                        }else  if  (url.contains("gmaster_whatsapp")) {
                            onClickHome();
                            startActivity(new Intent(WebViewActivity.this,SendWhatsappActivity.class));
                        }else  if  (url.contains("gmaster_qr")) {
                            onClickHome();
                            if (ContextCompat.checkSelfPermission(WebViewActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(WebViewActivity.this, new String[]{Manifest.permission.CAMERA}, 10102);
                            } else {
                                    startActivity( new Intent(WebViewActivity.this, QRActivity.class).putExtra("outlink",true));
                            }
                        }else  if  (url.contains("calculator")) {
                            onClickHome();
                            // The saved "calculatorArr" JSON decides the screen. A non-empty array
                            // opens the calculator list; a missing, empty or unparsable value
                            // leaves the array empty and opens a new calculator.
                            JSONArray calculators=new JSONArray();
                            String savedCalculators = getDefaults("calculatorArr", WebViewActivity.this);
                            try {
                                if (!savedCalculators.isEmpty()){
                                    calculators=new JSONArray(savedCalculators);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (calculators.length()>0){
                                startActivity( new Intent(WebViewActivity.this, CalculatorListActivity.class));
                            }else {
                                startActivity( new Intent(WebViewActivity.this, FuelCalculatorActivity.class));
                            }
                        }else  if  (url.contains("car_accident")) {
                            onClickHome();
                            startActivity(new Intent(WebViewActivity.this, CarAccidentActivity.class));
                        }
                        else if (url.contains("whatsapp_gps")) {
                            String numberGot;
                            // The number is the text after the marker with every "/" removed; for
                            // example, "/12345/" becomes "12345". An empty remainder shows a toast
                            // instead.
                            numberGot=url.split("whatsapp_gps", -1)[1];
                            onClickHome();
                            if (!numberGot.isEmpty()){
                                numberGot= numberGot.replace("/", "");
                                String finalNumberGot = numberGot;
                                onClickHome();
                                // A non-cancelable progress dialog stays up until the first fix or
                                // the stop button.
                                AlertDialog loadingDialog = loadingDialog();
                                        continueGetLocation=true;
                                        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                                        // The first non-null fix that arrives while
                                        // continueGetLocation is true closes the dialog, sends the
                                        // coordinates to the number and unregisters the listener.
                                        // Both location fields are then nulled, so onDestroy finds
                                        // nothing to remove.
                                        locationListener = new LocationListener() {
                                            @Override
                                            public void onLocationChanged(final Location location) {
                                                if (location == null) {
                                                    return;
                                                }
                                                if(!continueGetLocation) {
                                                    locationManager.removeUpdates(this);
                                                    return;
                                                }
                                                loadingDialog.dismiss();
                                                sendWhatsappLocation(finalNumberGot,"", location.getLatitude(), location.getLongitude());
                                                locationManager.removeUpdates(locationListener);
                                                locationManager = null;
                                                locationListener = null;
                                            }

                                            @Override
                                            public void onStatusChanged(String provider, int status, Bundle extras) {

                                            }

                                            @Override
                                            public void onProviderEnabled(String provider) { }

                                            @Override
                                            public void onProviderDisabled(String provider) {
                                                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                startActivity(myIntent);
                                            }
                                        };
                                        // Either starts updates or asks for location permission;
                                        // on a grant, onRequestPermissionsResult calls it again
                                        // for code 1200.
                                        gpsBtnAction();
                            }else {
                                Toast.makeText(WebViewActivity.this,"No Number",Toast.LENGTH_LONG).show();
                            }
                        }
                        return false;
                    }
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                noNetImg = findViewById(R.id.noNetImg);
                if (!DetectConnection.checkInternetConnection(context)) {
                    noNetImg.setVisibility(View.VISIBLE);
                    Toast.makeText(context, "Your Internet Connection May not be active", Toast.LENGTH_LONG).show();
                }else {
                    noNetImg.setVisibility(View.GONE);
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Uri origin = request.getOrigin();
                            if (origin != null && isOwnHost(origin.getHost())) {
                                request.grant(request.getResources());
                            } else {
                                request.deny();
                            }
                        }
                    }
                });
            }

            // Any earlier callback is answered with null first, so the page that opened it is
            // released. The new callback is kept for onActivityResult, and a chooser for openable
            // images starts with no extra intents. Returning true means this class must answer the
            // callback.
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                // Double check that we don't have any existing callbacks
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;

                Intent contentSelectionIntent = new Intent(
                        Intent.ACTION_GET_CONTENT);
                contentSelectionIntent
                        .addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("image/*");

                Intent[] intentArray;
                intentArray = new Intent[0];

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT,
                        contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE,
                        "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        intentArray);
                startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (webViewWrapper != null) {
                    TransitionManager.beginDelayedTransition(webViewWrapper);
                    progress.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                    progress.setProgress(newProgress);
                }
            }

        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The download is wrapped so it can wait for storage permission and survive
                // recreation.
                downloadUrl(DownloadRequest.create(url, contentDisposition, mimetype));
            }
        });

        presenter.attachView(this);
        // The presenter gets the URL from the intent's extra.
        presenter.loadUrl(getIntent().getStringExtra(EXTRA_URL));

        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            // A new id is a random UUID followed by the current time in milliseconds. It is saved
            // only when no id is stored yet, so the same id is kept across launches.
            String newUUID = UUID.randomUUID().toString()+String.valueOf(Calendar.getInstance().getTimeInMillis());
            setUserUUID(!(getUserUUID().isEmpty())? getUserUUID():newUUID);
            String uuid = getUserUUID();

            // A one-element array so the asynchronous listener can read and write it. Before the
            // listener runs, it takes the presenter's stored token and then the messaging
            // service's static token, with the latter winning and also being stored.
            final String[] token = {""};
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String mToken = instanceIdResult.getToken();
                            // no cached token was posted below: the device is registered with this one
                            if (token[0].isEmpty() && !uuid.isEmpty()) presenter.myPostRequest(uuid, mToken);
                            token[0]=mToken;
                        }
                    });
            String firebaseToken = presenter.getFirebaseToken();
            if (firebaseToken!=null && !firebaseToken.isEmpty()){
                token[0] =firebaseToken;
            }
            if(MyFirebaseMessagingService.myToken!=null && !MyFirebaseMessagingService.myToken.isEmpty()){
                token[0] = MyFirebaseMessagingService.myToken;
                presenter.setFirebaseToken(MyFirebaseMessagingService.myToken);
            }
            // The QR button is shown only when the presenter has both a security number and a card
            // number.
            if (presenter.getSecurityNumber()!=null && presenter.getCardNumber()!=null){
                getQrButton().setVisibility(View.VISIBLE);
            }else {
                getQrButton().setVisibility(View.GONE);
            }
            // When a cached token is available, the device is registered right away rather than
            // waiting for the asynchronous lookup.
            if (!token[0].isEmpty() && !uuid.isEmpty()){
                presenter.myPostRequest(uuid, token[0]);
            }
        // Fills companyKeysList from the server at start-up.
        postReqCompanyKeysList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        noNetImg = findViewById(R.id.noNetImg);
        if (!DetectConnection.checkInternetConnection(context)) {
            noNetImg.setVisibility(View.VISIBLE);
        }else {
            noNetImg.setVisibility(View.GONE);
        }
    }

    /**
     * Without fine location permission, both location permissions are requested on API 23 and
     * above with code 1200; below that, nothing happens. With the permission, GPS updates are
     * asked for at most every 100 ms with no minimum distance.
     */
    private void gpsBtnAction(){
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},
                        1200);
            }
        }else {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 0, locationListener);
        }
    }

    public View getQrButton() {
        return qrButton;
    }

    /**
     * Asks for portal credentials and saves them only when both trimmed fields are non-empty;
     * otherwise it shows a toast and opens a fresh copy of the dialog. With isLogged false, Save
     * also injects the login script into the page. With isLogged true, a Clear button appears that
     * empties the saved credentials.
     */
    void alertGreenBookLoginDialog(Boolean isLogged, WebView view){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Bookportal Auto login");
        final EditText input = new EditText(this);
        final EditText input2 = new EditText(this);
        input.setHint("Username");
        input2.setHint("Password");
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(input);
        linearLayout.addView(input2);
        builder.setView(linearLayout);
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String username=input.getText().toString().trim();
                String password=input2.getText().toString().trim();
                if(!username.isEmpty() && !password.isEmpty()) {
                    setDefaults("greenbook_mb_username", username, context);
                    setDefaults("greenbook_mb_password", password, context);
                    if (!isLogged){
                        view.loadUrl("javascript:$(document).ready(function(){$('input[name=username]').val(" + JSONObject.quote(username) + ");$('input[name=password]').val(" + JSONObject.quote(password) + ");$('.login').click();});");
                    }
                } else {
                    Toast.makeText(context,"Can`t save empty fields",Toast.LENGTH_LONG).show();
                    alertGreenBookLoginDialog(isLogged,view);
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        if (isLogged) builder.setNeutralButton("Clear", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setDefaults("greenbook_mb_username", "", context);
                setDefaults("greenbook_mb_password", "", context);
            }
        });
        builder.show();
    }
    /**
     * Prefills the fields only when both a saved id and a saved password exist. Enter saves the
     * trimmed values and loads the portal start page with both values encoded as the id and sn
     * query parameters; an empty field shows a toast and reopens the dialog.
     */
    void alertGBCongratsLoginDialog(WebView view){
        String savedId=getDefaults("gb_congrat_username",context);
        String savedPassword=getDefaults("gb_congrat_password",context);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("כניסה לברכות");
        final EditText userKey = new EditText(this);
        final EditText password = new EditText(this);
        userKey.setHint("Userkey");
        password.setHint("Password");
        if(!savedId.isEmpty() && !savedPassword.isEmpty()) {
            userKey.setText(savedId);
            password.setText(savedPassword);
        }
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(userKey);
        linearLayout.addView(password);
        builder.setView(linearLayout);
        builder.setPositiveButton("Enter", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String username=userKey.getText().toString().trim();
                String password2=password.getText().toString().trim();
                if(!username.isEmpty() && !password2.isEmpty()) {
                    setDefaults("gb_congrat_username", username, context);
                    setDefaults("gb_congrat_password", password2, context);
                    view.loadUrl("https://bookportal.example/?app=start&id="+Uri.encode(username)+"&sn="+Uri.encode(password2));
                } else {
                    Toast.makeText(context,"Can`t save empty fields",Toast.LENGTH_LONG).show();
                    alertGBCongratsLoginDialog(view);
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }
    /**
     * The number is cleaned by SendWhatsappActivity and its "+" is removed before validation. The
     * message is a navigation link for the coordinates, for example ll=32.1,34.8, followed by two
     * newlines and the text. Both parts are URL-encoded, so an empty text adds "%0A%0A". The link
     * opens with ACTION_VIEW in a new task, and any failure is shown in a toast.
     */
    public void sendWhatsappLocation(String numberGot, String text,double lat,double lon){
        String number = SendWhatsappActivity.cleanJunkFromNumber(numberGot);
        number = number.replace("+","");
        if (PhoneNumberUtils.isGlobalPhoneNumber(number)) {
            try{
                String wazeLink = URLEncoder.encode("https://www.waze.com/ul?ll="+lat+","+lon+"&navigate=yes", "utf-8");
                String encodedText = URLEncoder.encode("\n\n"+text, "utf-8");
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendIntent.setData(Uri.parse("http://api.whatsapp.com/send?phone="+number +"&text="+ wazeLink + encodedText));
               startActivity(sendIntent);
            }catch (Exception e){
                Toast.makeText(this,"Error/n"+e.toString(), Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(this,"Phone number not valid", Toast.LENGTH_SHORT).show();

        }
    }
    public void termsAlertDialog(){
        // The message is HTML containing a link to the terms page.
        Spanned text= Html.fromHtml("קראתי והסכמתי <a href='https://clubsite.example/?app=app_terms'>לתנאי השימוש</a>");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Terms of use");
        builder.setMessage(text);
        // Not cancelable, so the user must choose. Declining finishes the activity; accepting
        // stores the flag and posts the acceptance with the saved card and security numbers.
        builder.setCancelable(false);
        builder.setPositiveButton("כן", (dialog, id) -> {
            setDefaults("Terms_of_use", "true", context);
            String cardId = getDefaults("card_number", context);
            String securityNum = getDefaults("security_number", context);
            postReqTerms(cardId,securityNum);
        });// positive button
        builder.setNegativeButton("לא", (dialog, id) -> finish());
        AlertDialog dialog = builder.create();
        dialog.show();
        ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }
    /**
     * Stores the acceptance flag before sending and again on success, so the prompt stops even if
     * the request fails; errors are only logged. The card and security numbers go as the member_id
     * and sn form fields.
     */
    void postReqTerms(String cardId,String securityNum) {
        String url = "https://clubsite.example/?app=terms_approved";


        setDefaults("Terms_of_use", "true", context);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        setDefaults("Terms_of_use", "true", context);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<>();
                params.put("member_id", cardId);
                params.put("sn", securityNum);
                return params;
            }
        };
        queue.add(postRequest);
    }
    /**
     * Posts the exam id with the stored card number. An apiNum of "1" parses "exams_arr" and opens
     * the rules screen for the first exam only ("one" true, "learn" 0) and goes home; an empty
     * list shows a toast. An apiMsg of "3" also shows that toast. Any other response, or a parse
     * error, does nothing visible.
     */
    void postGetExamData(String id) {
        String url = "https://clubsite.example/?app=api_exams_list";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        System.out.println(response);
                        try {
                            JSONObject mainObject = new JSONObject(response);
                            String apiMsg = mainObject.getString("apiMsg");
                            String apiNum = mainObject.getString("apiNum");
                            String member_name = mainObject.getString("member_name");
                            List<ExamsModel> examsList = new ArrayList<>();
                            if (apiNum.equals("1")){
                                JSONArray jsonArray = mainObject.getJSONArray("exams_arr");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    ExamsModel examsModel = new ExamsModel(jsonObject);
                                    examsList.add(examsModel);
                                }
                                if (examsList.size()>0){
                                    ExamsModel exam = examsList.get(0);
                                    Intent intent = new Intent(WebViewActivity.this, QuizRulesActivity.class);
                                    intent.putExtra("learn", 0);
                                    intent.putExtra("title", exam.getTitle());
                                    intent.putExtra("obj", exam.getModelObject());
                                    intent.putExtra("name",member_name);
                                    intent.putExtra("one",true);
                                    startActivity(intent);
                                    onClickHome();

                                }else {
                                    Toast.makeText(WebViewActivity.this,"אין שאלונים",Toast.LENGTH_LONG).show();
                                }
                            }else if (apiMsg.equals("3")){
                                Toast.makeText(WebViewActivity.this,"אין שאלונים",Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", "YOUR_EXAMS_API_KEY");
                params.put("member_id", rxPreferences.getString("card_number", null).get());
                params.put("exam_id",id);
                return params;
            }
        };
        queue.add(postRequest);
    }
    /**
     * With write permission, the file is enqueued to DownloadManager under the public Downloads
     * folder, with a name guessed from the URL, content disposition and MIME type. Without it, the
     * request is kept in downloadRequest and permission is asked with REQUEST_WRITE_EXTERNAL, so
     * the result handler can retry it.
     */
    private void downloadUrl(DownloadRequest request) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            DownloadManager.Request r = new DownloadManager.Request(Uri.parse(request.url()));

            // Make sure the file will be scanned
            r.allowScanningByMediaScanner();

            // Display it in notifications
            r.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            // Use the same fname as the server
            String filename = URLUtil.guessFileName(
                    request.url(),
                    request.contentDisposition(),
                    request.mimetype());
            r.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

            // Add it to the manager
            DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            //noinspection ConstantConditions
            manager.enqueue(r);

            Toast.makeText(getApplicationContext(), R.string.downloading_file, Toast.LENGTH_LONG).show();

            downloadRequest = null;
        } else {
            downloadRequest = request;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the pending download, which may be null, so onCreate can restore it.
        outState.putParcelable(KEY_DOWNLOAD_REQUEST, downloadRequest);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        if (requestCode == 1200){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gpsBtnAction();
            }
        }
        if (requestCode == REQUEST_WRITE_EXTERNAL) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadUrl(downloadRequest);
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    protected void onDestroy() {
        // The chrome client is cleared, any active location listener is removed, the Volley queue
        // is stopped and the presenter is detached before the superclass destroys the activity.
        webView.setWebChromeClient(null);
        if (locationListener != null) locationManager.removeUpdates(locationListener);
        queue.stop();
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    protected void inject(ActivityComponent component) {
        component.inject(this);
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void hideCardAndHomeButton() {
        cardButton.setVisibility(View.INVISIBLE);
        homeButton.setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.web_button_left)
    void onClickLeft() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            alertDialogSignOut();
        }
    }
    /**
     * Confirming unregisters the shared receiver from the application context (a failure is only
     * printed) and nulls the filter so the next onCreate registers it again. It then has the
     * presenter clear the card and security numbers, opens login and finishes this activity.
     */
    void alertDialogSignOut() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle("Sign Out!")
                .setMessage("Are you sure you want log out?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            getApplicationContext().unregisterReceiver(networkChangeReceiver);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        filter = null;
                        presenter.setCardNumber();
                        presenter.setSecurityNumber();
                        Intent i = new Intent(WebViewActivity.this, LoginActivity.class);
                        startActivity(i);
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @OnClick(R.id.web_button_right)
    void onClickRight() {
        noNetImg = findViewById(R.id.noNetImg);
        if (!DetectConnection.checkInternetConnection(context)) {
            noNetImg.setVisibility(View.VISIBLE);
        }else {
            noNetImg.setVisibility(View.GONE);
            if (webView.canGoForward()) webView.goForward();
        }
    }

    @OnClick(R.id.web_button_card)
    void onClickCard() {
        noNetImg = findViewById(R.id.noNetImg);
        if (!DetectConnection.checkInternetConnection(context)) {
            noNetImg.setVisibility(View.VISIBLE);
        }else {
            noNetImg.setVisibility(View.GONE);
            presenter.onClickCard();
        }
    }

    @OnClick(R.id.web_button_qr)
    void onClickQR() {
        noNetImg = findViewById(R.id.noNetImg);
        if (!DetectConnection.checkInternetConnection(context)) {
            noNetImg.setVisibility(View.VISIBLE);
        }else {
            noNetImg.setVisibility(View.GONE);
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 10102);
            } else {
                startActivityForResult(new Intent(this, QRActivity.class), 10101);
            }
        }
    }

    @OnClick(R.id.web_button_home)
    void onClickHome() {
        noNetImg = findViewById(R.id.noNetImg);
        if (!DetectConnection.checkInternetConnection(context)) {
            noNetImg.setVisibility(View.VISIBLE);
        }else {
            noNetImg.setVisibility(View.GONE);
            presenter.onClickHome();
        }
    }

    @Override
    public void onBackPressed() {
        noNetImg = findViewById(R.id.noNetImg);
        if (!DetectConnection.checkInternetConnection(context)) {
            noNetImg.setVisibility(View.VISIBLE);
        }else {
            noNetImg.setVisibility(View.GONE);
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                    super.onBackPressed();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10101) {
            if (resultCode == Activity.RESULT_OK && data.getExtras() != null) {
                String result = data.getExtras().getString("result");
                if (result != null && !result.isEmpty()) {
                    if ((result.contains("clubsite") || result.contains("bookportal")) && isOwnHost(Uri.parse(result).getHost())) {
                        webView.loadUrl(result + "/" + presenter.getCardNumber() + "/" + presenter.getSecurityNumber());
                    }
                }
                return;
            }
        } else if (requestCode == 20101){
            if (resultCode == Activity.RESULT_OK) {
                if (data!=null){
                    if (data.getExtras() != null) {
                        String web_result = data.getExtras().getString("web_result");
                        if (web_result==null) return;
                        switch (web_result) {
                            case "home":
                                onClickHome();
                                break;
                            case "card":

                                onClickCard();
                                break;
                            case "qr":
                                onClickQR();
                                break;
                            default:
                        }
                        return;
                    }
                }
            }
        }

        // From Lollipop on, only the chooser code with a pending callback is handled. A cancelled
        // choice, or one with no data, sends null, which the WebView treats as a cancelled choice.
        // The callback is then cleared so the next chooser starts fresh.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode != INPUT_FILE_REQUEST_CODE || mFilePathCallback == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }

            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    // If there is not data, then we may have taken a photo
                    if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
                if (requestCode == resultCode&& data !=null){
                    if (mUploadMessage == null) {
                        return;
                    }else {
                        mUploadMessage=null;
                    }
                }else {
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }
        }
    }
    /**
     * Lists company titles in a single-choice dialog. Picking the company lh already belongs to
     * shows a toast. Otherwise, the saved login history is searched for an entry whose compID
     * equals lh's compID; a match gets a new date, is saved, becomes the current card and security
     * numbers, and sends the user home. Entries that fail to parse are skipped. With no match, or
     * with an empty history, the app auto-logs in with the chosen title and lh's details.
     */
    void alertCompanyPicker(final CompanyModule[] keysList,final historyModel lh,final JSONArray loginHistory){
            AlertDialog.Builder builder;
            String[] arr=new String[keysList.length];
            for (int i=0;i<arr.length;i++){
                arr[i]=keysList[i].getTitle();
            }
                builder = new AlertDialog.Builder(this);
        builder.setTitle("בחר אירוע").setSingleChoiceItems(arr, -1,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String compSelected=keysList[which].getId();

                if (lh.getCompID().equals(compSelected)){
                    Toast.makeText(WebViewActivity.this, "המשתמש מחובר", Toast.LENGTH_LONG).show();
                }else if (loginHistory.length()>0) {
                    boolean userExist=false;
                    for (int i=0;i<loginHistory.length();i++) {
                        try {
                            JSONObject obj = loginHistory.getJSONObject(i);
                            String compLog = obj.getString("compID");
                            if (!compLog.isEmpty() && lh.getCompID().equals(compLog)) {
                                userExist=true;
                                obj.put("date", String.valueOf(System.currentTimeMillis()));
                                presenter.saveLoginData(obj);
                                presenter.setCardNumber(obj.getString("memberID"));
                                presenter.setSecurityNumber(obj.getString("memberSec"));
                                onClickHome();
                                dialog.dismiss();
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                     if (!userExist) postReqAutoLogin( keysList[which].getTitle(), lh.getSocial(), lh.getSocialKey(), lh.getName(), "", lh.getEmail(), lh.getNumber(), lh.getCompID());
                }else{
                    postReqAutoLogin( keysList[which].getTitle(), lh.getSocial(), lh.getSocialKey(), lh.getName(), "", lh.getEmail(), lh.getNumber(), lh.getCompID());
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    /**
     * Filled by postReqCompanyKeysList.
     */
    private ArrayList<CompanyModule> companyKeysList;
    /**
     * The list is reset before the request, so any response without "MULTY" or "SINGLE_COMPANY"
     * leaves it empty. Titles pass through Html.fromHtml so that entities such as "&amp;" become
     * plain characters. The app's company string resource is sent as app_name.
     */
    private void postReqCompanyKeysList() {
        companyKeysList = new ArrayList<>();
        String url = "https://clubsite.example/?app=group_login";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        try {
                            JSONObject mainObject = new JSONObject(response);
                            String apiMsg = mainObject.getString("apiMsg");
                            if (apiMsg.contains("MULTY")) {
                                JSONArray companies = mainObject.getJSONArray("apiArr");
                                companyKeysList=new ArrayList<>();
                                for (int i = 0; i < companies.length(); i++) {
                                    String title = Html.fromHtml(companies.getJSONObject(i).getString("title")).toString();
                                    String id = companies.getJSONObject(i).getString("id");
                                    companyKeysList.add(new CompanyModule(title,id));
                                }
                            } else if (apiMsg.contains("SINGLE_COMPANY")) {
                                companyKeysList=new ArrayList<>();
                                String title = Html.fromHtml(mainObject.getString("apiTitle")).toString();
                                String id = mainObject.getString("apiId");
                                companyKeysList.add(new CompanyModule(title,id));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", "YOUR_GROUP_LOGIN_API_KEY");
                params.put("app_name", getResources().getString(R.string.company));
                return params;
            }
        };
        queue.add(postRequest);
    }
    /**
     * Marks the terms as accepted before the request is sent. When the response contains the
     * marker sequence, its first three characters are removed before parsing. An apiNum above 0
     * saves a new history record stamped with the current time, stores the returned member id and
     * secret as the card and security numbers, and sends the user home.
     */
    void postReqAutoLogin(String companyName, String social_from,String id,String name, String social_image,String email, String mobile, String compID) {

        String url = "https://clubsite.example/?app=phone_login";
        setDefaults("Terms_of_use", "true", context);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        try {
                            JSONObject mainObject;
                            if(response.contains("ï»¿")) {
                                mainObject = new JSONObject(response.substring(3));
                            }else {
                                mainObject = new JSONObject(response);
                            }
                            String apiNum= mainObject.getString("apiNum");
                            if (Integer.valueOf(apiNum)>0) {
                                String apiSec= mainObject.getString("apiSec");
                                historyModel historyData = new historyModel(apiNum,apiSec,name,email,companyName,compID,social_from,id,mobile, String.valueOf(System.currentTimeMillis()));
                                presenter.saveLoginData(historyData.getJsonObj());
                                presenter.setCardNumber(mainObject.getString("memberID"));
                                presenter.setSecurityNumber(mainObject.getString("memberSec"));
                                onClickHome();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", "YOUR_PHONE_LOGIN_API_KEY");
                params.put("social_from", social_from);
                params.put("social_member_id", id);
                params.put("name", name);
                params.put("social_image", social_image);
                params.put("email", email);
                params.put("mobile", mobile);
                params.put("comp_id", compID);
                return params;
            }
        };
        queue.add(postRequest);
    }
    /**
     * Asks for a message and then sends it with the coordinates, passing an empty number to
     * sendWhatsappLocation.
     */
    public void gpsTextDialog(double lat,double lon){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("שליחת מיקום");
        builder.setMessage("הוסף טקסט");
        final EditText input = new EditText(this);
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        builder.setView(input);
        builder.setPositiveButton("המשך", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text=input.getText().toString();
                sendWhatsappLocation("",text,lat,lon);
            }
        });
        builder.setNegativeButton("סגור", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }
    /**
     * Not cancelable, so only the stop button closes it before a fix. Stop clears
     * continueGetLocation and removes the listener. The shown dialog is returned so the location
     * listener can dismiss it on the first fix.
     */
    public AlertDialog loadingDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("מחפש נקודות ציון");
        builder.setCancelable(false);
        LayoutInflater inflater=getLayoutInflater();
        View layoutLoading=inflater.inflate(R.layout.loading_lc,null);
        builder.setView(layoutLoading);
        builder.setPositiveButton("עצור", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                continueGetLocation=false;
                locationManager.removeUpdates(locationListener);
                dialog.cancel();
            }
        });

        return builder.show();
    }
    /**
     * The match is case-insensitive: a host passes when it equals one of the two site domains or
     * ends with a dot followed by one of them. A null host fails, and so does a host that only
     * starts with a site domain and adds more labels after it.
     */
    private static boolean isOwnHost(String host) {
        if (host == null) return false;
        String h = host.toLowerCase(Locale.ROOT);
        return h.equals("clubsite.example") || h.endsWith(".clubsite.example")
                || h.equals("bookportal.example") || h.endsWith(".bookportal.example");
    }
    /**
     * The device id is kept as a plain string preference.
     */
    public void setUserUUID(String uuid) {
        setDefaults("PREF_KEY_USER_UUID", uuid, this);
    }
    public String getUserUUID() {
        return getDefaults("PREF_KEY_USER_UUID", this);
    }
    /**
     * A missing key returns "", which callers treat as unset.
     */
    public static String getDefaults(String key, Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    /**
     * apply makes the new value visible to the next getDefaults at once and writes it to disk in
     * the background.
     */
    public static void setDefaults(String key, String value, Context context) {
        SharedPreferences.Editor editor = android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.apply();

    }
}
