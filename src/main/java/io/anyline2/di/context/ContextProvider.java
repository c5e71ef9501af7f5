/*
 * Stores the application context of whatever context is passed, so no Activity is held;
 * getInstance returns null until setContext runs.
 */
package io.anyline2.di.context;

import android.content.Context;

/**
 * Holds the application Context that the SDK is given at start.
 */
public final class ContextProvider {

    private static Context context;

    private ContextProvider() {
    }

    public static void setContext(Context context) {
        ContextProvider.context = context.getApplicationContext();
    }

    public static Context getInstance() {
        return context;
    }
}
