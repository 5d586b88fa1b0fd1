/*
 * Builds a language tag for the device's first preferred locale from its language and, when
 * present, its country.
 */
package cn.cyrono.gameframework;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

public class LanguageHelper {

    // e.g. "zh-CN"; the language alone when the locale has no country.
    public static String getLanguage(Context context) {
        // Index 0 of getLocales is the user's top preferred locale; getLocales itself needs API
        // level 24.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        if (TextUtils.isEmpty(locale.getCountry())) {
            return locale.getLanguage();
        }
        return locale.getLanguage() + "-" + locale.getCountry();
    }
}
