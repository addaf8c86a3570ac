/*
 * Builds every page URL the app opens on the club's two sites. Home and card URLs read the card
 * and security numbers from PreferencesHelper on each call, so they follow a login or logout at
 * once; login and categories point at the portal with an app query.
 */
package com.cynoro.cynoro2.util;

import android.content.Context;

import com.cynoro.cynoro2.R;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The club's URLs. The member pages carry the stored card and security numbers in their path,
 * the same form as the app link: https://clubsite.example/<company>/<card>/<security>.
 */
@Singleton
public class LogicUtil {
    private static final String SITE = "https://clubsite.example/";
    private static final String PORTAL = "https://club-portal.example/";

    /**
     * Public so the presenter can build its request queue from it.
     */
    public final Context context;
    private final PreferencesHelper preferencesHelper;

    @Inject
    public LogicUtil(Context context, PreferencesHelper preferencesHelper) {
        this.context = context;
        this.preferencesHelper = preferencesHelper;
    }

    private String company() {
        return context.getString(R.string.company);
    }

    public String getLoginUrl() {
        return PORTAL + "?app=login";
    }

    public String getCategoriesUrl() {
        return PORTAL + "?app=categories";
    }

    public String getHomeUrl() {
        return SITE + company() + "/" + preferencesHelper.getCardNumber() + "/" + preferencesHelper.getSecurityNumber();
    }

    public String getCardUrl() {
        return SITE + "mycard/" + preferencesHelper.getCardNumber() + "/" + preferencesHelper.getSecurityNumber();
    }

    public String getJoinUrl() {
        return SITE + company() + "/join";
    }
}
