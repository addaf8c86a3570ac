/*
 * The two calls the web presenter makes back on its screen.
 */
package com.cynoro.cynoro2.ui.webview;

interface WebViewMvpView {

    void loadUrl(String url);

    void hideCardAndHomeButton();
}
