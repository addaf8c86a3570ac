/*
 * Drives the login screen: it checks the card and security input, calls the login endpoint through
 * CynoroService on an IO thread and handles the result on the main thread. On an ACTIVE status it
 * stores the credentials, records a login history entry, posts a terms approval, starts an
 * immediate sync and sends the view to the home URL; any other status shows that status's error.
 * When the login stream completes it posts the device id and push token through a shared Volley
 * queue. Login history lives in preferences as one JSON array string, with at most one entry per
 * memberID.
 */
package com.cynoro.cynoro2.ui.login;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cynoro.MyFirebaseMessagingService;
import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.data.LoginResponseDto;
import com.cynoro.cynoro2.injection.ConfigPersistent;
import com.cynoro.cynoro2.remote.CynoroService;
import com.cynoro.cynoro2.remote.SyncJobImmediate;
import com.cynoro.cynoro2.ui.base.BasePresenter;
import com.cynoro.cynoro2.ui.events_history.historyModel;
import com.cynoro.cynoro2.util.LogicUtil;
import com.cynoro.cynoro2.util.PreferencesHelper;
import com.cynoro.cynoro2.util.RxUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

@ConfigPersistent
public class LoginPresenter extends BasePresenter<LoginMvpView> {

  /**
   * Holds the latest login call; each attempt replaces it, and detachView unsubscribes it so no
   * callbacks reach a detached view.
   */
  private Subscription subscription;
  private final CynoroService service;
  private final PreferencesHelper preferencesHelper;
  private final LogicUtil logicUtil;
  /**
   * Built from logicUtil's context in the constructor and shared by the terms and token requests.
   */
  private RequestQueue queue;



  @Inject
  LoginPresenter(CynoroService service, PreferencesHelper preferencesHelper, LogicUtil logicUtil) {
    this.service = service;
    this.preferencesHelper = preferencesHelper;
    this.logicUtil = logicUtil;
    queue = Volley.newRequestQueue(logicUtil.context);
  }


  void  setFirebaseToken(String firebaseToken){
    preferencesHelper.setFirebaseToken(firebaseToken);
  }
  String  getFirebaseToken(){
    return preferencesHelper.getFirebaseToken();
  }


  /**
   * Both checks run before deciding, so empty card and empty security each show their own error.
   * Example: card "" and security "123" shows only the card error and sends no request.
   */
  void onClickLogin() {
    boolean valid = true;

    String card = getMvpView().getCardNumber();
    String security = getMvpView().getSecurityNumber();
    //login history entry, saved once the server accepts the member
    JSONObject historyModel = new historyModel(card, security, "", "", LoginActivity.context.getResources().getString(R.string.app_name), "", "", "", "", "").getJsonObj();

    if (TextUtils.isEmpty(card)) {
      getMvpView().showEmptyCardError();
      valid = false;
    }
    if (TextUtils.isEmpty(security)) {
      getMvpView().showEmptySecurityError();
      valid = false;
    }

    if (valid) {
      getMvpView().showLoading(true);
      String url = logicUtil.getLoginUrl();

      // Network work runs on the IO scheduler; results come back on the main thread so the
      // callbacks can touch the view.
      subscription = service
        .login(url, card, security)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<LoginResponseDto>() {
          @Override
          public void onCompleted() {
            // onCompleted follows onNext whatever the status, so the token is posted even when
            // login was not ACTIVE; an empty LoginActivity.tokenId falls back to the messaging
            // service's token.
            String deviceId = LoginActivity.devId;
            String tokenId;
            if (LoginActivity.tokenId.equals(""))
              tokenId = MyFirebaseMessagingService.myToken;
            else
              tokenId = LoginActivity.tokenId;

             myPostRequest(card, security, deviceId, tokenId);
          }

          @Override
          public void onError(Throwable e) {
            Timber.e(e, "Error getting login response");
            if (isViewAttached()) {
              getMvpView().showLoading(false);
              // An IOException, such as a lost connection, shows network_error; every other
              // failure shows error_login.
              int resId = e instanceof IOException
                ? R.string.network_error
                : R.string.error_login;
              getMvpView().showError(resId);
            }
          }

          @Override
          public void onNext(LoginResponseDto loginResponse) {
            LoginResponseDto.Status status = loginResponse.status();
            // Credentials and history are saved before the attach check, so they are stored even
            // if the view has gone.
            if (status == LoginResponseDto.Status.ACTIVE) {
              preferencesHelper.setCardNumber(card);
              preferencesHelper.setSecurityNumber(security);
              saveLoginData(historyModel);
              postReqTerms(card, security);
              SyncJobImmediate.runJobImmediately();
            }
            if (isViewAttached()) {
              getMvpView().showLoading(false);
              if (status == LoginResponseDto.Status.ACTIVE) {
                getMvpView().goToUrl(logicUtil.getHomeUrl(), true);
              } else {
                getMvpView().showError(status.resId());
              }
            }
          }
        });
    }
  }

  /**
   * Takes values the caller already has: it runs no empty-input checks and saves the history entry
   * before the request instead of after an ACTIVE reply.
   */
  void onClickLogin(String card,String security, JSONObject historyEntry) {
      //saving login history
      saveLoginData(historyEntry);

      getMvpView().showLoading(true);
      String url = logicUtil.getLoginUrl();

      subscription = service
              .login(url, card, security)
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Subscriber<LoginResponseDto>() {
                  @Override
                  public void onCompleted() {
                      String deviceId = LoginActivity.devId;
                      String tokenId;
                      if (LoginActivity.tokenId.equals(""))
                          tokenId = MyFirebaseMessagingService.myToken;
                      else
                          tokenId = LoginActivity.tokenId;

                      myPostRequest(card, security, deviceId, tokenId);
                  }

                  @Override
                  public void onError(Throwable e) {
                      Timber.e(e, "Error getting login response");
                      if (isViewAttached()) {
                          getMvpView().showLoading(false);
                          int resId = e instanceof IOException
                                  ? R.string.network_error
                                  : R.string.error_login;
                          getMvpView().showError(resId);
                      }
                  }

                  @Override
                  public void onNext(LoginResponseDto loginResponse) {
                      LoginResponseDto.Status status = loginResponse.status();
                      // No history save here, since this overload stored the entry before calling
                      // the server.
                      if (status == LoginResponseDto.Status.ACTIVE) {
                          preferencesHelper.setCardNumber(card);
                          preferencesHelper.setSecurityNumber(security);
                          postReqTerms(card, security);
                          SyncJobImmediate.runJobImmediately();
                      }
                      if (isViewAttached()) {
                          getMvpView().showLoading(false);
                          if (status == LoginResponseDto.Status.ACTIVE) {
                              getMvpView().goToUrl(logicUtil.getHomeUrl(), true);
                          } else {
                              getMvpView().showError(status.resId());
                          }
                      }
                  }
              });
  }



  /**
   * Reads the stored array, returns without writing if any element's memberID equals the entry's,
   * otherwise appends and writes back. Null or empty storage gives a one-element array. Example:
   * stored [{memberID:"A"}] plus entry "B" becomes [A,B]; entry "A" leaves storage untouched.
   */
  private void saveLoginData(JSONObject historyEntry) {
    String historyArray = loadLoginData();
    JSONArray array = new JSONArray();

    if (historyArray == null || historyArray.isEmpty()){
      array.put(historyEntry);
    }else {
      try {
        array = new JSONArray(historyArray);
        for(int i = 0; i < array.length(); i++){
          if (array.getJSONObject(i).getString("memberID").equals(historyEntry.getString("memberID")))
            return;
        }
        array.put(historyEntry);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Resolves to the String overload below, which writes the raw text to preferences.
    saveLoginData(array.toString());
  }

  @Override
  public void detachView() {
    // Unsubscribes before the base class detaches, so a late reply cannot reach a view that is
    // going away.
    RxUtil.unsubscribe(subscription);
    super.detachView();
  }



  void savePhoneNumber(String number) {
    preferencesHelper.setPrefKeyPhone(number);
  }

  private void saveLoginData(String history){
    preferencesHelper.historyArray(history);
  }


  private String loadLoginData(){
    return preferencesHelper.historyArray();
  }




  /**
   * The Terms_of_use flag is set before the request and again on success, so it reads true even if
   * the post fails; errors are only logged.
   */
  private void postReqTerms(String cardID, String sec) {
    LoginActivity.setDefaults("Terms_of_use", "true", LoginActivity.context);


    StringRequest getRequest = new StringRequest(Request.Method.POST, "https://club-portal.example/?app=terms_approved",
      response -> {
        LoginActivity.setDefaults("Terms_of_use", "true", LoginActivity.context);

      },
      error -> {
        Log.d("Error.Response", error.toString());
      }
    ) {

      @Override
      protected Map<String, String> getParams() {
        // Volley sends these as a form-encoded POST body.
        Map<String, String> params = new HashMap<String, String>();
        params.put("member_id", cardID);
        params.put("sn", sec);

        return params;
      }
    };
    queue.add(getRequest);
  }

  void onClickJoin() {
    getMvpView().goToUrl(logicUtil.getJoinUrl(), false);
  }

  /**
   * Sends member id, security number, device id and token as a POST with handler post_set_token;
   * the response and errors are only logged, so a failure here does not affect the login flow.
   */
  private void myPostRequest(String id, String secure, String deviceId, String tokenId) {
    String url = "https://club-portal.example/_source/firebase/controller.php";

    StringRequest postRequest = new StringRequest(Request.Method.POST, url,
      response -> {
         Log.d("Response", response);
      },
      error -> {
        Log.d("Error.Response", error.toString());
      }
    ) {
      @Override
      protected Map<String, String> getParams()
      {
        Map<String, String>  params = new HashMap<>();
        params.put("handler", "post_set_token");
        params.put("member_id", id);
        params.put("member_sn", secure);
        params.put("device", deviceId);
        params.put("token", tokenId);

        return params;
      }
    };
    queue.add(postRequest);
  }
}
