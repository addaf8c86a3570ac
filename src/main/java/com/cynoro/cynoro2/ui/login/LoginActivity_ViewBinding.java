/*
 * Connects LoginActivity's fields and handlers to views found under a given root view, and undoes
 * that wiring on unbind. The constructor looks up each required view by id and assigns the typed
 * ones to the activity's fields. It attaches debounced click listeners for join and login, and
 * text watchers on the username and security fields that call the activity's change callbacks.
 * Each view with a listener, and each watcher, is kept in a field so unbind can detach exactly
 * those listeners before nulling everything; unbind may run only once.
 */
package com.cynoro.cynoro2.ui.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.widget.ProgressIndicator;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here to detect a second call.
   */
  private LoginActivity target;

  private View view7f0900ed;

  private View view7f090107;

  /**
   * Kept so the same instance can be passed to removeTextChangedListener in unbind, since a fresh
   * watcher would not match the registered one.
   */
  private TextWatcher view7f090213TextWatcher;

  private View view7f090213;

  private TextWatcher view7f09018bTextWatcher;

  private View view7f09018b;

  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's layout must already be
    // set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.progressIndicator = Utils.findRequiredViewAsType(source, R.id.login_progress, "field 'progressIndicator'", ProgressIndicator.class);
    target.content = Utils.findRequiredView(source, R.id.content, "field 'content'");
    target.logo = Utils.findRequiredViewAsType(source, R.id.loginLogo, "field 'logo'", ImageView.class);
    // One lookup serves both the field and the click handler; the description string is what the
    // exception reports if the id is absent from the layout.
    view = Utils.findRequiredView(source, R.id.join, "field 'buttonjoin' and method 'onClickJoin'");
    target.buttonjoin = Utils.castView(view, R.id.join, "field 'buttonjoin'", Button.class);
    view7f0900ed = view;
    // Debounced so a quick second tap does not call onClickJoin twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickJoin();
      }
    });
    view = Utils.findRequiredView(source, R.id.login, "method 'onClickLogin'");
    view7f090107 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.username, "method 'onUsernameTextChanged'");
    view7f090213 = view;
    view7f090213TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onUsernameTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f090213TextWatcher);
    // The cast on the addTextChangedListener line assumes this id is a TextView; any other view
    // type fails there with ClassCastException.
    view = Utils.findRequiredView(source, R.id.security, "method 'onSecurityTextChanged'");
    view7f09018b = view;
    view7f09018bTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onSecurityTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f09018bTextWatcher);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws here instead of failing later on the already nulled view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressIndicator = null;
    target.content = null;
    target.logo = null;
    target.buttonjoin = null;

    // Removing listeners drops the anonymous classes' references to target, so the views no longer
    // keep the activity alive.
    view7f0900ed.setOnClickListener(null);
    view7f0900ed = null;
    view7f090107.setOnClickListener(null);
    view7f090107 = null;
    ((TextView) view7f090213).removeTextChangedListener(view7f090213TextWatcher);
    view7f090213TextWatcher = null;
    view7f090213 = null;
    ((TextView) view7f09018b).removeTextChangedListener(view7f09018bTextWatcher);
    view7f09018bTextWatcher = null;
    view7f09018b = null;
  }
}
