package com.calberio.lajoinadapter;

import android.content.Context;

import java.util.Locale;

public class Utils {

    /**
     * True when the context's locale language is Chinese ("zh").
     */
    public static boolean isZh(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return "zh".equals(locale.getLanguage());
    }
}
