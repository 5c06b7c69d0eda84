package com.valsafen.android.internal.chromecast

import android.app.Activity
import android.app.Dialog
import androidx.mediarouter.app.MediaRouteChooserDialog
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter

/**
 * Makes the dialog in which the user picks the receiver to cast to: the media router's chooser,
 * listing the routes the cast context's selector accepts.
 */
internal object Caption {
    fun createDialog(mediaRouter: MediaRouter, selector: MediaRouteSelector?, activity: Activity): Dialog {
        val dialog = MediaRouteChooserDialog(activity)
        if (selector != null) dialog.routeSelector = selector
        return dialog
    }
}
