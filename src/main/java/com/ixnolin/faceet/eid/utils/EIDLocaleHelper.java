package com.ixnolin.faceet.eid.utils;

import android.content.Context;

import com.ixnolin.faceet.liveness.utils.LocaleHelper;

/**
 * The eID SDK's name for the liveness SDK's locale helper.
 */
public final class EIDLocaleHelper {

    private EIDLocaleHelper() {
    }

    public static void setLocale(Context context, String language) {
        LocaleHelper.setLocale(context, language);
    }
}
