package com.bribevio.snapcoder.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static default fonts (DEFAULT, MONOSPACE, SERIF, SANS_SERIF) with a
 * font loaded from the app's assets.
 */
public final class FontsOverride {

    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        try {
            Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            // The name must match one of Typeface's static fields exactly, or this throws and the
            // catch below logs it.
            Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            // A null target sets a static field; only typefaces read after this see the new font.
            staticField.set(null, regular);
        } catch (Exception e) {
            // Runs before any screen: a font that cannot be set leaves the system default.
            Log.e("FontsOverride", "Could not set " + staticTypefaceFieldName + " to " + fontAssetName, e);
        }
    }
}
