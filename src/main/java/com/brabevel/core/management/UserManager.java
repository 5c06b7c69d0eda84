/*
 * Declares access to the current user session and to the preferred locale, whose setter can also
 * push the locale into an activity's resources, plus a listener for session updates and
 * preferred-language updates.
 */
package com.brabevel.core.management;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.brabevel.core.management.interfaces.Advertiser;

import java.util.Locale;

public interface UserManager extends Advertiser<UserManager.Listener> {

    @NonNull
    UserSession getCurrentUserSession();

    @NonNull
    Locale getPreferredLocale();

    void setPreferredLocale(@NonNull final Activity activity, @NonNull final Locale locale, boolean forceUpdateActivity);

    interface Listener extends PTRListener {

        void onUserManagerUserSessionUpdated(@NonNull final UserSession newUserSession);
        void onUserManagerPreferredLanguageUpdated(@NonNull final String newPreferredLanguage);
    }

}
