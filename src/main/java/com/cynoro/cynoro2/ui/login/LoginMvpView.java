/*
 * Callbacks a login screen implements: read the card and security inputs, show field or
 * resource-string errors, toggle the loading state, and open a URL with the option of finishing.
 */
package com.cynoro.cynoro2.ui.login;

import androidx.annotation.StringRes;

interface LoginMvpView {

    String getCardNumber();

    String getSecurityNumber();

    void showEmptyCardError();

    void showEmptySecurityError();

    void goToUrl(String url, boolean finish);

    void showLoading(boolean show);

    void showError(@StringRes int message);
}
