/*
 * Connects the user session and language settings to a native user manager. The preferred language
 * is stored natively as a Locale.toString string. SetPreferredLocale writes it, and
 * getPreferredLocale turns it back into a Locale. GetPreferredLocale prefers a case-insensitive
 * exact match among the platform's available locales before building a Locale by hand.
 */
package com.brabevel.core.management;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.brabevel.core.AbstractListenerAdvertiser;
import com.brabevel.core.analytics.AnalyticsManagerKt;
import com.brabevel.core.util.CppSharedPtr;

import java.util.Locale;

public class UserManagerImpl extends AbstractListenerAdvertiser<UserManager.Listener> implements UserManager {

    static {
        Pointr.loadLibrary();
    }

    private native UserSession getCurrentUserSession0(@NonNull CppSharedPtr nativePointer);

    private native String getPreferredLanguage0(@NonNull CppSharedPtr nativePointer);

    private native void setPreferredLanguage0(@NonNull CppSharedPtr nativePointer, @NonNull String preferredLanguage);


    public UserManagerImpl(@NonNull CppSharedPtr nativeKeyValueStoreRef) {
        super(nativeKeyValueStoreRef);
    }

    @NonNull
    @Override
    public final UserSession getCurrentUserSession() {
        AnalyticsManagerKt.notifySDKUse();
        return getCurrentUserSession0(nativeRef);
    }

    @NonNull
    @Override
    public final Locale getPreferredLocale() {
        String languageString = getPreferredLanguage0(nativeRef);

        // A blank stored value falls back to "en"; isBlank also counts whitespace-only strings as
        // blank.
        if (languageString.isBlank()) languageString = "en";

        final String lowerCaseLanguageString = languageString.toLowerCase(Locale.ROOT);

        Locale[] availableLocales = Locale.getAvailableLocales();

        // Case is ignored, so a stored "EN_us" matches the available locale whose toString is
        // "en_US", and that instance is returned.
        for (Locale locale : availableLocales) {
            String lowerCaseLocaleString = locale.toString().toLowerCase(Locale.ROOT);

            if (lowerCaseLocaleString.equals(lowerCaseLanguageString)) {
                return locale;
            }
        }

        // Without a match, "pt_br" splits into "pt" and "br" and becomes language pt with country
        // BR; parts after the second, as in "a_b_c", are dropped, and a single part like "xx"
        // gives a language-only Locale.
        String[] split = lowerCaseLanguageString.split("_");

        if (split.length > 1) {
            return new Locale(split[0], split[1].toUpperCase(Locale.ROOT));
        }

        return new Locale(split[0]);
    }

    @Override
    public native void removeListener0(@NonNull CppSharedPtr nativeUserManagerApiRef, @NonNull CppSharedPtr nativeListenerRef);

    @NonNull
    @Override
    public native CppSharedPtr addListener0(@NonNull final CppSharedPtr nativeRef, @NonNull final UserManager.Listener listener);

    @Override
    public final void setPreferredLocale(@NonNull Activity activity, @NonNull Locale locale, boolean forceUpdateActivity) {
        AnalyticsManagerKt.notifySDKUse();
        // Stores locale.toString(), e.g. "pt_BR", the format getPreferredLocale parses back; this
        // happens even when the activity is left unchanged.
        setPreferredLanguage0(nativeRef, locale.toString());

        if (!forceUpdateActivity) {
            return;
        }

        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();
        // Mutates the activity's own Resources configuration, then applies it with display metrics
        // taken from a context created for that configuration.
        configuration.setLocale(locale);

        Context context = activity.createConfigurationContext(configuration);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        resources.updateConfiguration(configuration, displayMetrics);
    }
}
