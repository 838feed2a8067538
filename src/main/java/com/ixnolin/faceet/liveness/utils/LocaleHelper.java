package com.ixnolin.faceet.liveness.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Keeps the language the SDK screens show ("FA" or "EN", in any case) and applies it to the
 * resources of the given context.
 */
public final class LocaleHelper {

    private static Locale locale = Locale.getDefault();

    private LocaleHelper() {
    }

    @SuppressWarnings("deprecation")
    public static void setLocale(Context context, String language) {
        locale = new Locale(language.toLowerCase(Locale.ROOT));
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static Locale getLocale() {
        return locale;
    }
}
