package com.pelvolia.xdate.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.pelvolia.xdate.MyApplication;

import java.util.HashMap;

/**
 * Loads asset fonts once and keeps them. The context may be null or not yet attached (callers
 * read fonts in field initialisers), so the application context is used whenever it can be.
 */
public class FontCache {

    private static final HashMap<String, Typeface> fontCache = new HashMap<>();

    /**
     * Synchronized so the plain HashMap is never read and written at the same time.
     */
    public static synchronized Typeface getTypeface(String fontName, Context context) {
        Typeface typeface = fontCache.get(fontName);
        if (typeface != null) {
            return typeface;
        }
        // The application context comes first, because it is valid even when the passed context is
        // not attached yet.
        Context appContext = MyApplication.getContext();
        if (appContext == null && context != null) {
            try {
                appContext = context.getApplicationContext();
            } catch (RuntimeException e) {
                // The context is not attached yet.
            }
        }
        if (appContext == null) {
            // DEFAULT is not cached, so a later call tries again once a context exists.
            return Typeface.DEFAULT;
        }
        try {
            typeface = Typeface.createFromAsset(appContext.getAssets(), fontName);
        } catch (Exception e) {
            Log.w("FontCache", "Font not found: " + fontName);
            // A missing font is not cached either, so each call tries the asset again.
            return Typeface.DEFAULT;
        }
        fontCache.put(fontName, typeface);
        return typeface;
    }
}
