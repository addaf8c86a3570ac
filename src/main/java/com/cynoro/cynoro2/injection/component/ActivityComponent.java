/*
 * Dagger subcomponent in the ConfigPersistent scope, obtained from
 * ApplicationComponent.activityComponent(). It fills the injected fields of the login and web view
 * activities.
 */
package com.cynoro.cynoro2.injection.component;

import com.cynoro.cynoro2.injection.ConfigPersistent;
import com.cynoro.cynoro2.ui.login.LoginActivity;
import com.cynoro.cynoro2.ui.webview.WebViewActivity;

import dagger.Subcomponent;

@ConfigPersistent
@Subcomponent
public interface ActivityComponent {

    void inject(LoginActivity activity);

    void inject(WebViewActivity activity);
}
