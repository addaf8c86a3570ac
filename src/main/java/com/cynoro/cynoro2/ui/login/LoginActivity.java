/*
 * Runs the login screen, which offers card-and-code login in a reusable dialog plus Google and
 * Facebook sign-in; the card, Google and Facebook-cover buttons all check the terms checkbox
 * first. Card login hands off to the injected presenter. Social sign-in ends in a Volley POST, and
 * a positive apiNum and its apiSec go to the presenter with a historyModel JSON. When the
 * multi_company integer resource is positive, a company list fetched at startup decides whether
 * the user picks a company, gets the only one chosen automatically, or must retry; a phone-number
 * dialog then comes before the phone-login request. onStart logs out of both providers, and
 * Facebook profile loading is driven by the access token tracker rather than the login callback,
 * while preferences hold a device UUID and a terms flag.
 */
package com.cynoro.cynoro2.ui.login;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.injection.component.ActivityComponent;
import com.cynoro.cynoro2.ui.base.BaseActivity;
import com.cynoro.cynoro2.ui.events_history.historyModel;
import com.cynoro.cynoro2.ui.webview.WebViewActivity;
import com.cynoro.cynoro2.util.SoftKeyboardHelper;
import com.cynoro.cynoro2.widget.ProgressIndicator;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements LoginMvpView {
    /**
     * Anchor view for the error snackbars made in showError.
     */
    @BindView(R.id.content) View content;
    @BindView(R.id.loginLogo)
    ImageView logo;
    @BindView(R.id.join)
    Button buttonjoin;
    @BindView(R.id.login_progress)
    ProgressIndicator progressIndicator;
    /**
     * Terms-of-use checkbox; while it is unchecked, the card, Google and Facebook-cover paths only
     * show cantLoginAlert.
     */
    public CheckBox checkBox;
    /**
     * facebookCoverBtn forwards a click to facebookloginBtn only after the terms check; googleBtn
     * starts Google sign-in under the same check.
     */
    ImageView googleBtn,facebookCoverBtn;
    LoginButton facebookloginBtn;

    /**
     * Request code for the Google sign-in activity, matched in onActivityResult; it differs from
     * the permission codes declared at the end of the class.
     */
    final int GOOGLE = 10001;

    /**
     * These wrappers and fields live inside mView, the card-login dialog layout, not the activity
     * layout; field errors are set and cleared on the wrappers.
     */
    TextInputLayout usernameWrapper,securityWrapper;
    EditText username,security;
    LinearLayout bottomBar;
    FrameLayout backBtn;
    /**
     * dialogBuilder is reused for every card-login dialog; dialog holds the latest one so the
     * dialog's login button can dismiss it.
     */
    AlertDialog.Builder dialogBuilder;
    AlertDialog dialog;
    /**
     * Inflated once in onCreate and reattached to each new dialog by loginDialogAlert, so typed
     * values and app-link prefills persist between dialogs.
     */
    View mView;
    // the snackbar manager holds a snackbar waiting for its turn only weakly: kept here, so that a
    // garbage collection before the previous one is gone doesn't drop the message
    Snackbar snackbar;


    public TextView termsTV;

    @Inject
    LoginPresenter presenter;
    @Inject
    SoftKeyboardHelper softKeyboardHelper;

    /**
     * Builds a plain intent with no extras, so the bottom bar stays hidden unless a caller adds a
     * true showBar extra.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }
    /**
     * Created in onCreate and stopped in onDestroy; every login and company-list POST goes through
     * this queue.
     */
    private RequestQueue queue;
    /**
     * prefix is the first path segment of an app link that opened the screen and fullUrl is the
     * whole link; both stay empty otherwise, and onResume uses them to prefill the card fields.
     */
    String prefix = "";
    String fullUrl = "";
    /**
     * Companies offered for social login when multi_company is on; each company-list request
     * replaces the list rather than appending, and it stays empty until a response names MULTY or
     * SINGLE_COMPANY.
     */
    List<CompanyModule> companyKeysList = new ArrayList<>();

    /**
     * Taken from the launching intent's showBar extra; false when there are no extras or the key
     * is absent.
     */
    boolean showBar = false;
    /**
     * Wires the views and listeners, reads app-link data, fixes the device id, requests
     * permissions and, for multi-company builds, starts loading the company list. The presenter is
     * attached before the Firebase listener can call setFirebaseToken on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        queue = Volley.newRequestQueue(this);

        bottomBar = findViewById(R.id.bottomBar);
        backBtn = findViewById(R.id.web_button_left);
        bottomBar.setVisibility(View.GONE);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            showBar = extras.getBoolean("showBar"); // Retrieve Value.
        }
        if (showBar) {
            bottomBar.setVisibility(View.VISIBLE);
        }
        backBtn.setOnClickListener(view -> finish());

        facebookCoverBtn = findViewById(R.id.facebookCoverBtn);
        dialogBuilder = new AlertDialog.Builder(this);
        // With a null parent, the root layout params of the dialog layout are not applied; the
        // view is added to each AlertDialog later.
        mView = this.getLayoutInflater().inflate(R.layout.dialog_alert_login, null);
        securityWrapper = mView.findViewById(R.id.securityWrapper);
        usernameWrapper = mView.findViewById(R.id.usernameWrapper);
        security = mView.findViewById(R.id.security);
        username = mView.findViewById(R.id.username);
        Button button = mView.findViewById(R.id.loginDialogBtn);
        // Hides the keyboard, asks the presenter to log in from the field values, then closes the
        // dialog; dialog is null only if no dialog has been shown yet.
        button.setOnClickListener(view -> {
            softKeyboardHelper.hideKeyboard(security);
            presenter.onClickLogin();
            if (dialog != null){
                dialog.dismiss();
            }
        });

        facebookCoverBtn.setOnClickListener(view -> {
            if (checkBox.isChecked()) {
                facebookloginBtn.performClick();
            } else {
                cantLoginAlert();
            }
        });

        Intent appLinkIntent = getIntent();
        if (appLinkIntent != null) {
            Uri appLinkData = appLinkIntent.getData();

            if (appLinkData != null) {
                // Only the first path segment is kept as prefix; a link with no path leaves prefix
                // empty, so onResume does nothing.
                List<String> path = appLinkData.getPathSegments();
                if (path.size() > 0){
                    prefix = path.get(0);
                    fullUrl = appLinkData.toString();
                }
            }
        }

        // A fresh id is a random UUID with the current epoch milliseconds appended, used only when
        // nothing is stored yet; a stored id wins, so the same value survives restarts and is
        // written back each time.
        String uniqueID = UUID.randomUUID().toString() + Calendar.getInstance().getTimeInMillis();
        if (!getUserUUID().isEmpty()) {
            uniqueID = getUserUUID();
        }
        devId = uniqueID;
        setUserUUID(uniqueID);

        // The checkbox's own label is cleared; the visible terms text and its link come from
        // termsTV beside it.
        checkBox = findViewById(R.id.termsCB);
        termsTV = findViewById(R.id.termsTV);
        checkBox.setText("");
        termsTV.setTextColor(getResources().getColor(R.color.joinTextLoginPage));
        termsTV.setText(Html.fromHtml("קראתי והסכמתי <a href='https://club.example/?app=app_terms'>לתנאי השימוש</a>"));
        termsTV.setClickable(true);
        termsTV.setMovementMethod(LinkMovementMethod.getInstance());
        // the app's context: this static field outlives the screen
        context = getApplicationContext();
        // Enter as a key event or the GO IME action runs the same terms-checked onClickLogin as
        // the login button; true consumes the action, false leaves others to default handling.
        security.setOnEditorActionListener((v, actionId, event) -> {
            if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_GO)) {
                onClickLogin();
                return true;
            }
            return false;
        });
        // hide the login logo when the drawable is empty
        Drawable logoImg = ResourcesCompat.getDrawable(getResources(),R.drawable.login_logo,null);
        // getIntrinsicHeight returns -1 for drawables without an intrinsic size, so those are
        // hidden too.
        int imageHeight = (logoImg != null ? logoImg.getIntrinsicHeight() : 0);
        if (imageHeight > 0)
            logo.setImageDrawable(logoImg);
        else
            logo.setVisibility(View.GONE);

        presenter.attachView(this);
        // Cleared first so a token from an earlier instance isn't reused; the listener fills it
        // only on success and is scoped to this activity.
        tokenId = "";
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(this, instanceIdResult -> {
                    tokenId = instanceIdResult.getToken();
                    presenter.setFirebaseToken(tokenId);
                });


        // Permissions are asked one at a time: camera first, and storage here only when camera is
        // already granted; otherwise onRequestPermissionsResult asks for storage after camera is
        // granted.
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)==PackageManager.PERMISSION_DENIED){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},CAMERA_REQUEST_CODE);
        }
        else if(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_DENIED){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},WRITE_EXTERNAL_STORAGE_CODE);
        }


        // Per-company tweaks keyed on the company string resource.
        if(getResources().getString(R.string.company).equals("center")){
            buttonjoin.setText(getResources().getText(R.string.join_text));
        }

        if(getResources().getString(R.string.company).equals("tirathacrmel") || getResources().getString(R.string.company).equals("yok")){
            termsTV.setBackgroundColor(Color.WHITE);
        }


        try {
            // getIdentifier returns 0 when this package has no color of that name, leaving the
            // join button's color from the layout; any exception is only printed.
            int joinTextLoginPage =  getResources().getIdentifier("joinTextLoginPage",  "color",  getPackageName());
            if(joinTextLoginPage!=0) {
                buttonjoin.setTextColor(getResources().getColor(R.color.joinTextLoginPage));
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }



        googleBtn = findViewById(R.id.googleBtn);
        facebookloginBtn = findViewById(R.id.facebookLogin);
        // Email is requested on top of the default profile so signInHandleTask can read it.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this,gso);
        // Starts an asynchronous sign-out of any cached Google account and then launches the
        // sign-in intent, both only once terms are accepted.
        googleBtn.setOnClickListener(view -> {
            if (checkBox.isChecked()) {
                signOut();
                googleSignInAction();
            } else {
                cantLoginAlert();
            }
        });

        // Facebook Login
        callbackManager = CallbackManager.Factory.create();
        // Only the email permission is asked for; loadFacebookProfile uses just id, name and email
        // from its wider field list.
        facebookloginBtn.setPermissions(Collections.singletonList("email"));
        // The callback only prints on success; the profile is loaded when accessTokenTracker sees
        // the new token, not here.
        facebookloginBtn.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                System.out.println("success");
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });
        // Native Facebook app first with fallback, set on both the shared manager and the button.
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        facebookloginBtn.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);

        // check if is multi company
        if(getResources().getInteger(R.integer.multi_company) > 0){
            postReqCompanyKeysList();
        }
    }

    /**
     * Fetches the Facebook user's id, name and email with the given token, builds the picture link
     * from the id, then routes like Google sign-in: company choice and phone dialog when
     * multi_company is on, a direct social-login POST otherwise. A missing field or null result
     * throws inside the try and is only printed, so nothing further happens.
     */
    private void loadFacebookProfile(final AccessToken currentAccessToken) {
        GraphRequest request = GraphRequest.newMeRequest(currentAccessToken, (object, response) -> {
            try {
                String first_name = object.getString("name");
                String email = object.getString("email");
                String fbId = object.getString("id");
                String image_url = "https://graph.facebook.com/" + fbId + "/picture?type=normal";
                if (getResources().getInteger(R.integer.multi_company) > 0) {
                    if (companyKeysList.isEmpty()) {
                        // company list not loaded yet: reload it, ask the user to retry and log out
                        postReqCompanyKeysList();
                        Toast.makeText(LoginActivity.this, "נסה שנית בעוד כמה רגעים", Toast.LENGTH_LONG).show();
                        LoginManager.getInstance().logOut();
                    } else if (companyKeysList.size() == 1) {
                        alertDialog("facebook", fbId, first_name, image_url, email, companyKeysList.get(0).getId());
                    } else {
                        // Several companies: the picker calls alertDialog with the chosen id.
                        alertCompanyPicker(companyKeysList.toArray((new CompanyModule[0])), "facebook", fbId, first_name, image_url, email);
                    }
                } else {
                    postReqAutoLogin(getResources().getString(R.string.company), "facebook", fbId, first_name, image_url, email);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        });
        // The fields parameter limits what the Graph request returns; the callback above runs when
        // the asynchronous request completes.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender,birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }
    /**
     * The result comes back to onActivityResult under request code GOOGLE.
     */
    private void googleSignInAction() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent,GOOGLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == GOOGLE) {
                System.out.println("google");
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                signInHandleTask(task);
            } else if (requestCode == 64206) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } else if (data != null && data.getExtras() != null) {
            System.out.println(data.getExtras().get("googleSignInStatus"));
        }
    }

    /**
     * getResult rethrows a failed sign-in as ApiException, caught below to show error_login; on
     * success the account is read back through getLastSignedInAccount rather than from the task,
     * and a null photo becomes an empty string.
     */
    private void signInHandleTask(Task<GoogleSignInAccount> completedTask) {
        try {
            completedTask.getResult(ApiException.class);
            GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(this);
            if (acct != null) {
                String personId = acct.getId();
                String personName = acct.getDisplayName();
                String personEmail = acct.getEmail();
                String personPhoto = "";
                if (acct.getPhotoUrl() != null) {
                    personPhoto = acct.getPhotoUrl().toString();
                }

                System.out.println("id >" + personId);
                // Same company routing as loadFacebookProfile, except that an empty list does not
                // log out of any provider.
                if (getResources().getInteger(R.integer.multi_company) > 0) {
                    if (companyKeysList.isEmpty()) {
                        // company list not loaded yet: reload it and ask the user to retry
                        postReqCompanyKeysList();
                        Toast.makeText(LoginActivity.this, "נסה שנית בעוד כמה רגעים", Toast.LENGTH_LONG).show();
                    } else
                        if (companyKeysList.size() == 1) {
                        alertDialog("google", personId, personName, personPhoto, personEmail, companyKeysList.get(0).getId());
                    } else {
                        alertCompanyPicker(companyKeysList.toArray((new CompanyModule[0])), "google", personId, personName, personPhoto, personEmail);
                    }
                } else {
                    postReqAutoLogin(getResources().getString(R.string.company), "google", personId, personName, personPhoto, personEmail);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            showError(R.string.error_login);
        }
    }

    /**
     * Each start signs out a cached Google account and logs out of Facebook, so a new sign-in is
     * needed and a later Facebook login shows up as a fresh token change in accessTokenTracker.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if(account != null){
            signOut();
        }

        LoginManager.getInstance().logOut();
    }

    /**
     * The completion listener is empty, so callers continue without waiting for sign-out to
     * finish.
     */
    private void signOut() {
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, task -> {
                });
    }


    /**
     * Asks for a mobile number before the phone-login POST. Listeners for the positive and neutral
     * buttons are set after show(), because getButton returns them only once shown and listeners
     * set there don't auto-dismiss, so an invalid number shows a toast and keeps the dialog open.
     */
    void alertDialog(final String type, final String sid, final String name, final String profile_url, final String email, final String comp_id){
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
        builder.setTitle("כניסה");
        builder.setMessage("הקלד מספר טלפון נייד");
        final EditText input = new EditText(this);
        input.setTextColor(Color.BLACK);
        input.setHintTextColor(Color.LTGRAY);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        builder.setView(input);
        // click handling is set on the shown dialog's buttons below
        builder.setPositiveButton("המשך", (dialog, which) -> {
        });
        builder.setNeutralButton("דלג", (dialog, which) -> {
        });
        // Closing also logs out of Facebook, so a later attempt goes through a new token change.
        builder.setNegativeButton("סגור", (dialog, which) -> {
            LoginManager.getInstance().logOut();
            dialog.cancel();
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            String phoneNumb = input.getText().toString().trim();
            // Valid means exactly ten characters starting with 05; the length test comes first so
            // substring never sees short input. For 0521234567 a dash is inserted at offset 3,
            // giving 052-1234567, which is what the request and savePhoneNumber receive.
            boolean invalid = phoneNumb.length() != 10 || !phoneNumb.substring(0, 2).equals("05");
            if (!invalid) {
                StringBuffer stringBuffer = new StringBuffer(phoneNumb);
                phoneNumb = stringBuffer.insert(3, "-").toString();
                postReqAutoLogin(getResources().getString(R.string.company), type, sid, name, profile_url, email, phoneNumb, comp_id);
                alertDialog.dismiss();
            } else {
                Toast.makeText(LoginActivity.this, "המספר שגוי", Toast.LENGTH_LONG).show();
            }
        });
        // Skip sends an empty mobile number but still logs in to the chosen company.
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(view -> {
            postReqAutoLogin(getResources().getString(R.string.company), type, sid, name, profile_url, email, "", comp_id);
            alertDialog.dismiss();
        });
    }

    /**
     * When an app link's first path segment equals this build's company, the text after company/
     * is split into card and security numbers and written to the dialog fields. For a link ending
     * in company/12345/678, temp[1] is 12345/678, giving card 12345 and security 678; any further
     * segments are ignored.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(!prefix.isEmpty() && prefix.equals(getResources().getString(R.string.company))){
            String splitTo = prefix+"/";
            String[] temp = fullUrl.split(splitTo);
            // a link without both card and security number after the company fills nothing
            String[] login_details = (temp.length > 1 ? temp[1] : "").split("/");
            if (login_details.length < 2) return;
            String cardNumber = login_details[0];
            String securityNumber = login_details[1];
            username.setText("");
            security.setText("");
            username.setText(cardNumber);
            security.setText(securityNumber);
        }
    }

    /**
     * Continues the one-at-a-time permission chain: a granted camera or phone-state result leads
     * to the storage request if storage is still denied; a denied result or the storage result
     * ends the chain.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch (requestCode){
            case REQUEST_READ_PHONE_STATE:
                if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    if(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_DENIED){
                        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},WRITE_EXTERNAL_STORAGE_CODE);
                    }
                }
                break;

            case CAMERA_REQUEST_CODE:
                if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    if(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_DENIED){
                        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},WRITE_EXTERNAL_STORAGE_CODE);
                    }
                }
                break;



            case WRITE_EXTERNAL_STORAGE_CODE:
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;

        }
    }

    /**
     * Stops token tracking and the Volley queue's dispatching and detaches the presenter, all
     * before the base-class teardown.
     */
    @Override
    protected void onDestroy() {
        accessTokenTracker.stopTracking();
        queue.stop();
        presenter.detachView();
        super.onDestroy();
    }

    /**
     * Clear a field's error once the user edits it.
     */
    void onUsernameTextChanged() {
        usernameWrapper.setError(null);
    }

    void onSecurityTextChanged() {
        securityWrapper.setError(null);
    }

    @Override
    protected void inject(ActivityComponent activityComponent) {
        activityComponent.inject(this);
    }

    @OnClick(R.id.join)
    void onClickJoin() {
        presenter.onClickJoin();
    }

    /**
     * Both getters trim surrounding whitespace from the dialog fields.
     */
    @Override
    public String getSecurityNumber() {
        return security.getText().toString().trim();
    }

    @Override
    public String getCardNumber() {
        return username.getText().toString().trim();
    }

    @Override
    public void showEmptySecurityError() {
        securityWrapper.setError(getString(R.string.error_empty_field));
    }

    @Override
    public void showEmptyCardError() {
        usernameWrapper.setError(getString(R.string.error_empty_field));
    }

    /**
     * Opens the web view at url and, when finish is true, also closes this screen so back doesn't
     * return here.
     */
    @Override
    public void goToUrl(String url, boolean finish) {
        startActivity(WebViewActivity.newIntent(this, url));
        if (finish) {
            finish();
        }
    }

    @Override
    public void showLoading(boolean show) {
        if (show)
            progressIndicator.show();
        else
            progressIndicator.hide();
    }

    /**
     * Each call replaces the held snackbar; Snackbar queues it behind one still on screen.
     */
    @Override
    public void showError(@StringRes final int message) {
        snackbar = Snackbar.make(content, message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    /**
     * Creates and shows a new dialog around the shared mView on each call, replacing the reference
     * in dialog.
     */
    private void loginDialogAlert() {
        // the dialog view is reused, so detach it from a previous dialog first
        if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        dialogBuilder.setView(mView);
        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Bound to intercom_button and also called from the security field's editor action.
     */
    @OnClick(R.id.intercom_button)
    void onClickLogin() {
        if(checkBox.isChecked()) {
            loginDialogAlert();
        }
        else {
            cantLoginAlert();
        }
    }

    /**
     * Social login for single-company builds. Marks terms accepted, POSTs provider, member id,
     * name, image and email, and on a positive apiNum passes apiNum, apiSec and a historyModel
     * JSON to presenter.onClickLogin. A zero or negative apiNum shows err's message, which also
     * logs out of Facebook; a JSON or network error logs out without a message.
     */
    void postReqAutoLogin(final String company,final String type, final String sid, final String name, final String profile_url, final String email) {
        setDefaults("Terms_of_use", "true", context);
        String url = "https://club.example/?app=social_login";
        StringRequest postReq = new StringRequest(Request.Method.POST,url, response -> {
            try {
                JSONObject res;
                // When this marker is present, the first three characters are dropped before
                // parsing, which removes it when it leads the response.
                if(response.contains("ï»¿")){
                    res = new JSONObject(response.substring(3));
                }else {
                    res = new JSONObject(response);
                }
                String apiNum = res.getString("apiNum");
                int tempNum = Integer.valueOf(apiNum);
                if (tempNum > 0) {
                    String apiSec = res.getString("apiSec");
                    presenter.onClickLogin(apiNum, apiSec, new historyModel(apiNum, apiSec, name, email, company, "",type,sid,"","").getJsonObj());
                } else {
                    Toast.makeText(LoginActivity.this, err(tempNum), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // display exeptions details
                e.printStackTrace();
                LoginManager.getInstance().logOut();

            }
        }, error -> {
            Log.d("Error.Response", error.toString());
            LoginManager.getInstance().logOut();
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("key","YOUR_SOCIAL_LOGIN_KEY");
                params.put("app_name",company);
                params.put("social_from",type);
                params.put("social_member_id",sid);
                params.put("name",name);
                params.put("social_image",profile_url);
                params.put("email",email);
                return params;
            }
        };
        queue.add(postReq);
    }

    /**
     * Phone login after the phone dialog. Responses are handled as in the social variant, except
     * that history gets the title of the companyKeysList entry whose id matches comp_id, falling
     * back to company, and the phone number is saved through the presenter.
     */
    void postReqAutoLogin(final String company,final String type, final String sid, final String name, final String profile_url, final String email,final String phoneNumber,final String comp_id) {
        setDefaults("Terms_of_use", "true", context);
        String url = "https://club.example/?app=phone_login";
        StringRequest postReq = new StringRequest(Request.Method.POST,url, response -> {
            try {
                JSONObject res;
                if(response.contains("ï»¿")){
                    res = new JSONObject(response.substring(3));
                }else {
                    res = new JSONObject(response);
                }
                String apiNum = res.getString("apiNum");
                int tempNum = Integer.valueOf(apiNum);
                if (tempNum > 0) {
                    String apiSec = res.getString("apiSec");
                    String selectedCompName = company;
                    // A full scan with no break, so if ids repeat the last match wins.
                    for(int i =0;i<companyKeysList.size();i++){
                        if(companyKeysList.get(i).id.equals(comp_id)){
                            selectedCompName = companyKeysList.get(i).title;
                        }
                    }
                    presenter.onClickLogin(apiNum, apiSec, new historyModel(apiNum, apiSec, name, email, selectedCompName, comp_id,type,sid,phoneNumber,"").getJsonObj());
                    presenter.savePhoneNumber(phoneNumber);
                } else {
                    Toast.makeText(LoginActivity.this, err(tempNum), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // display exeptions details
                e.printStackTrace();
                LoginManager.getInstance().logOut();
            }
        }, error -> {
            Log.d("Error.Response", error.toString());
            LoginManager.getInstance().logOut();

        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("key","YOUR_PHONE_LOGIN_KEY");
                params.put("social_from",type);
                params.put("social_member_id",sid);
                params.put("name",name);
                params.put("social_image",profile_url);
                params.put("email",email);
                params.put("mobile",phoneNumber);
                params.put("comp_id",comp_id);
                return params;
            }
        };
        queue.add(postReq);
    }
    /**
     * Loads the selectable companies for this app name. The list is reset before the request, so
     * until a response arrives, or after a failure, social login finds it empty and asks for a
     * retry. MULTY fills it from apiArr and SINGLE_COMPANY from apiTitle and apiId, with
     * Html.fromHtml turning markup and entities in titles into plain text.
     */
    private void postReqCompanyKeysList() {
        // Hidden again after a parsed response, a JSONException or a network error.
        progressIndicator.show();

        companyKeysList = new ArrayList<>();
        setDefaults("Terms_of_use", "true", context);
        String url = "https://club.example/?app=group_login";
        StringRequest postReq = new StringRequest(Request.Method.POST,url, response -> {
            try {
                JSONObject res = new JSONObject(response);
                String apiMsg = res.getString("apiMsg");
                if (apiMsg.contains("MULTY")) {
                    JSONArray jsonArray = res.getJSONArray("apiArr");
                    companyKeysList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String title = Html.fromHtml(jsonArray.getJSONObject(i).getString("title")).toString();
                        String id = jsonArray.getJSONObject(i).getString("id");
                        companyKeysList.add(new CompanyModule(title, id));
                    }
                } else if (apiMsg.contains("SINGLE_COMPANY")) {
                    companyKeysList = new ArrayList<>();
                    String title = Html.fromHtml(res.getString("apiTitle")).toString();
                    String id = res.getString("apiId");
                    companyKeysList.add(new CompanyModule(title, id));
                }
                progressIndicator.hide();
            } catch (JSONException e) {
                // display exeptions details
                e.printStackTrace();
                progressIndicator.hide();
                LoginManager.getInstance().logOut();
            }
        }, error -> {
            // hide loader while error
            Log.d("Error.Response", error.toString());
            LoginManager.getInstance().logOut();
            progressIndicator.hide();
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("key","YOUR_GROUP_LOGIN_KEY");
                params.put("app_name",getResources().getString(R.string.company));
                return params;
            }
        };
        queue.add(postReq);
    }
    /**
     * Turns a non-positive apiNum into a user message: -7 gets its own text, every other value a
     * generic one, and both paths log out of Facebook.
     */
    String err(int errorNum) {
        switch (errorNum) {
            case -7:
                LoginManager.getInstance().logOut();
                return "המשתמש לא פעיל";
            default:
                LoginManager.getInstance().logOut();
                return "שגיאה";
        }
    }

    /**
     * Shown when a login path is tried before the terms checkbox is ticked; it has no buttons and
     * closes with back or a touch outside.
     */
    public void cantLoginAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("תנאי שימוש");
        builder.setMessage("יש לאשר את תנאי השימוש");
        builder.setCancelable(true);
        builder.create().show();
    }
    /**
     * Lists company titles in array order with nothing preselected (-1); tapping one opens the
     * phone dialog with that company's id and closes the picker.
     */
    void alertCompanyPicker(final CompanyModule[] comps, final String type, final String sid, final String name, final String profile_url, final String email){
        String [] companiesName = new String[comps.length];
        for(int i = 0;i<companiesName.length;i++){
            companiesName[i] = comps[i].getTitle();
        }
        // array of options
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("בחר אירוע")
                .setSingleChoiceItems(companiesName, -1, (dialog, which) -> {
                    alertDialog(type, sid, name, profile_url, email,comps[which].getId());
                    dialog.dismiss();
                    // dismiss screen if click option
                });
        builder.create().show();
    }

    /**
     * Stored under PREF_KEY_USER_UUID; getUserUUID returns an empty string when nothing is stored,
     * which onCreate treats as no id yet.
     */
    public void setUserUUID(String userUUID){
        setDefaults("PREF_KEY_USER_UUID", userUUID, this);
    }
    public String getUserUUID(){
        return getDefaults("PREF_KEY_USER_UUID", this);
    }

    /**
     * Both helpers use the default SharedPreferences; a missing key reads as an empty string, and
     * apply updates memory at once and writes to disk asynchronously.
     */
    public static String getDefaults(String key, Context context) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getString(key, "");
    }
    public static void setDefaults(String key, String value, Context context) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(key, value);
        editor.apply();
    }

    GoogleSignInClient mGoogleSignInClient;
    private CallbackManager callbackManager;
    /**
     * Drives Facebook profile loading: a new non-null token loads the profile, while a null token,
     * as after the logOut calls in onStart and on errors, only prints a message. Tracking stops in
     * onDestroy.
     */
    AccessTokenTracker accessTokenTracker = new AccessTokenTracker() {
        @Override
        protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
            if (currentAccessToken == null) {
                System.out.println("user logged out");
            } else {
                loadFacebookProfile(currentAccessToken);
            }
        }
    };

    /**
     * Static, so shared across instances of this screen: tokenId is the Firebase token, empty
     * until the listener fires; devId is the stored device UUID; context is the application
     * context.
     */
    static String tokenId;
    static String devId;
    static Context context;
    /**
     * Permission request codes matched in onRequestPermissionsResult, distinct from each other and
     * from GOOGLE.
     */
    static final int REQUEST_READ_PHONE_STATE =10101;
    static final int CAMERA_REQUEST_CODE=10102;
    static final int WRITE_EXTERNAL_STORAGE_CODE= 10103;

}
