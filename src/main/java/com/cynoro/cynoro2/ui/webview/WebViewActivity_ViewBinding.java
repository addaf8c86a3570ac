/*
 * Binds WebViewActivity's fields and click handlers to views in its layout and undoes this in
 * unbind. The one-argument constructor searches the activity's window decor view. Each lookup is
 * required, so a missing id fails at once with the description string naming the field or method.
 * Home, card and QR fill a field and call a handler, while left and right only call one. The views
 * are kept here so unbind can detach their listeners.
 */
package com.cynoro.cynoro2.ui.webview;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.widget.ProgressView;

public class WebViewActivity_ViewBinding implements Unbinder {
  private WebViewActivity target;

  private View viewHome;

  private View viewCard;

  private View viewQr;

  private View viewLeft;

  private View viewRight;

  public WebViewActivity_ViewBinding(WebViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WebViewActivity_ViewBinding(final WebViewActivity target, View source) {
    this.target = target;

    View view;
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressView.class);
    target.webViewWrapper = Utils.findRequiredViewAsType(source, R.id.webView_wrapper, "field 'webViewWrapper'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.web_button_home, "field 'homeButton' and method 'onClickHome'");
    target.homeButton = view;
    viewHome = view;
    // Clicks go through a debouncing listener, so a quick second tap is dropped rather than
    // calling onClickHome twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHome();
      }
    });
    view = Utils.findRequiredView(source, R.id.web_button_card, "field 'cardButton' and method 'onClickCard'");
    target.cardButton = view;
    viewCard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCard();
      }
    });
    view = Utils.findRequiredView(source, R.id.web_button_qr, "field 'qrButton' and method 'onClickQR'");
    target.qrButton = view;
    viewQr = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickQR();
      }
    });
    // Left and right are bound by method only, so the activity has no field for them.
    view = Utils.findRequiredView(source, R.id.web_button_left, "method 'onClickLeft'");
    viewLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLeft();
      }
    });
    view = Utils.findRequiredView(source, R.id.web_button_right, "method 'onClickRight'");
    viewRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRight();
      }
    });
  }

  @Override
  public void unbind() {
    WebViewActivity target = this.target;
    // A second unbind throws, because target is already null by then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's fields and then the listeners means no click reaches the activity
    // after unbind and the views no longer refer back to it.
    target.webView = null;
    target.progress = null;
    target.webViewWrapper = null;
    target.homeButton = null;
    target.cardButton = null;
    target.qrButton = null;

    viewHome.setOnClickListener(null);
    viewHome = null;
    viewCard.setOnClickListener(null);
    viewCard = null;
    viewQr.setOnClickListener(null);
    viewQr = null;
    viewLeft.setOnClickListener(null);
    viewLeft = null;
    viewRight.setOnClickListener(null);
    viewRight = null;
  }
}
