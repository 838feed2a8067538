/*
 * Helpers for views that need their hosting activity. getActivity walks the chain of
 * ContextWrapper base contexts, and checkActivity turns a missing activity into an
 * IllegalStateException.
 */
package com.ixnolin.faceet.liveness.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.Nullable;

public final class ContextUtils {

    private ContextUtils() {
    }

    // Unwraps the context until an activity is found, or returns null when there is none.
    @Nullable
    public static Activity getActivity(Context context) {
        // A null context or a non-wrapper base context ends the loop, so both lead to null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static void checkActivity(@Nullable Activity activity) {
        if (activity == null)
            throw new IllegalStateException("The view must be placed in an activity");
    }
}
