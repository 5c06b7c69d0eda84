/*
 * Shows a swipe-dismissable banner that promotes a client app, filled from the global banner
 * configuration of the core SDK instance returned by Pointr.getPointr(). applyConfigurationParams
 * sets the package on a shared launch intent and then, on the UI thread, fills the texts, icon and
 * button. The map widget listener registered through mapWidget hides the banner while wayfinding
 * is shown and shows it again afterwards. The install button launches the app, or else opens its
 * Play Store page and polls until a launch succeeds, then posts a notification that opens the app.
 * Analytics events go through a single background executor, and onDetachedFromWindow cancels
 * polling and unregisters the listener.
 */
package com.brabevel.ui.map.views.banner

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.media.RingtoneManager
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.FrameLayout

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.brabevel.core.configuration.BannerConfiguration
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.PtrDataLoadState
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.internal.orElse
import com.brabevel.core.util.models.error.PTRError
import com.brabevel.ui.R
import com.brabevel.ui.databinding.BannerLayoutBinding
import com.brabevel.ui.map.helpers.extensions.gone
import com.brabevel.ui.map.models.events_listeners.MapWidgetEventsListener
import com.brabevel.ui.map.views.PTRMapWidgetFragment

import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * The suppression covers the touch listener set in init, which consumes touch events without
 * calling performClick.
 */
@SuppressLint("ClickableViewAccessibility")
internal class BannerView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) :
    FrameLayout(context, attributeSet) {

    companion object {
        const val BANNER_NOTIFICATION_CHANNEL_ID =
            "com.brabevel.ui.map.views.banner.BANNER_NOTIF_CH"
        const val BANNER_NOTIFICATION_TAG = "com.brabevel.ui.map.views.banner.tag"
    }

    /**
     * Set once a swipe dismisses the banner, and nothing resets it, so show() does nothing for the
     * rest of this view's life.
     */
    private var isDismissed = false
    /**
     * Each assignment registers mapWidgetEventsListener with the new fragment, and
     * onDetachedFromWindow removes it. Assigning null registers nothing because of the safe calls.
     */
    internal var mapWidget: WeakReference<PTRMapWidgetFragment>? = null
        set(value) {
            field = value
            field?.get()?.addListener(mapWidgetEventsListener)
        }
    /**
     * Handle to the install-polling task: cancelled before a new one starts, after a successful
     * launch, after the trial limit and on detach.
     */
    private var tryIntentScheduledFuture: ScheduledFuture<*>? = null
    /**
     * Every launch attempt and the notification's pending intent use this one intent, whose
     * package applyConfigurationParams sets from the configured app id.
     */
    private var clientAppIntent: Intent = Intent(Intent.ACTION_VIEW)
    /**
     * A single thread keeps analytics calls off the UI thread and runs them in the order they were
     * submitted.
     */
    private val analyticsNotifierThread: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * With a 1000 ms first delay and 2000 ms between runs, ten failed attempts start at about 1,
     * 3, 5 … 19 seconds, and polling stops after the tenth.
     */
    private val CLIENT_APP_LAUNCH_TRIAL_COUNT: Int = 10

    /**
     * Only the two wayfinding callbacks act; the banner hides while wayfinding is shown and tries
     * to reappear when it is dismissed.
     */
    private val mapWidgetEventsListener = object: MapWidgetEventsListener {
        override fun onMapWidgetWillDisplayWayfinding() {
            hide()
        }

        override fun onMapWidgetWillDismissWayfinding() {
            show()
        }

        override fun onDidStartLoading(siteInternalIdentifier: String) {

        }

        override fun onDidEndLoading(error: String?) {

        }

        override fun onMapLoadStateUpdate(ptrDataLoadState: PtrDataLoadState) {

        }

        override fun onFailure(error: PTRError) {

        }

        override fun onDidShowComponents(action: (() -> Unit)?) {
        }
    }

    /**
     * Inflated and attached to this FrameLayout at construction, so it exists before init runs.
     */
    internal var binding: BannerLayoutBinding? =
        BannerLayoutBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        binding?.bannerView?.setCardBackgroundColor(PTRMapWidgetFragment.theme.backgroundColor.v1000)

        //Update Theme
        updateTheme()

        //Setup scrolling to dismiss functionality
        var downY = 0f
        // Both values live in the listener's closure, so they carry over from ACTION_DOWN to the
        // later events of the same gesture. Example: rawY 300 with view y 100 gives scrollableY
        // 200.
        var scrollableY = 0f
        binding?.bannerView?.setOnTouchListener { touchedView, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downY = event.rawY
                    scrollableY = downY - touchedView.y
                }

                MotionEvent.ACTION_MOVE -> {
                    // Prevent dragging out of bounds
                    if (!(event.rawY > downY || event.rawY < touchedView.y)) {
                        // The view moves only upward, following the finger, and fades in
                        // proportion. Example: downY 300, scrollableY 200, rawY 200 gives
                        // translationY -100 and alpha 0.5.
                        touchedView.animate()
                            .translationY(-(downY - event.rawY))
                            .alpha(1 - ((downY - event.rawY) / scrollableY))
                            .setDuration(0)
                            .start()
                    }
                }

                // A cancelled gesture snaps the banner back; after a dismissal show() ignores it.
                MotionEvent.ACTION_CANCEL -> {
                    show()
                }

                MotionEvent.ACTION_UP -> {
                    val distanceDragged = downY - event.rawY

                    // Example with scrollableY 200: a 50 px drag is under both 190 and 100, so it
                    // snaps back; a 120 px drag dismisses. A downward drag gives a negative
                    // distance and always snaps back.
                    if (distanceDragged < scrollableY - 10 && distanceDragged < 100f) {
                        show()
                    } else {
                        hide()
                        // The dismiss event is sent only when the core instance and its global
                        // configuration are both present.
                        analyticsNotifierThread.submit {
                            Pointr.getPointr()?.let { pointr ->
                                pointr.configurationManager?.globalConfiguration?.let { globalConfiguration ->
                                    val bannerConfiguration: BannerConfiguration =
                                        globalConfiguration.bannerConfiguration
                                    pointr.analyticsManager?.addBannerDismissedEvent(
                                        bannerConfiguration.androidAppName
                                    )
                                }
                            }
                        }
                        // Set after hide() starts, so any later show() call, such as one from
                        // ending wayfinding, keeps the banner hidden.
                        isDismissed = true
                    }
                }

                else -> return@setOnTouchListener false
            }
            // Returning true for handled actions keeps the gesture's later events coming to this
            // listener; any other action returns false.
            true
        }
    }

    /**
     * Safe to call from any thread: a call off the UI thread reposts itself onto the root view and
     * returns. The colors are then read from the fragment's shared theme at that moment.
     */
    fun updateTheme() {
        if (!PointrExecutor.isUiThread()) {
            // If it's not in the UI Thread, execute an update with the UI thread.
            binding?.root?.post(::updateTheme)
            return
        }

        val theme = PTRMapWidgetFragment.theme
        binding?.apply {
            bannerView.setCardBackgroundColor(theme.backgroundColor.v1000)
            bannerHeader.setTextColor(theme.foregroundColor.v500)
            bannerAppName.setTextColor(theme.foregroundColor.v1000)
            bannerAppDescription.setTextColor(theme.foregroundColor.v500)
            bannerInstallBtn.setCardBackgroundColor(theme.themeColor.baseColor)
            bannerInstallText.setTextColor(theme.foregroundColor.v0)
            bannerHeaderSeparator.setBackgroundColor(theme.foregroundColor.v100)
            bannerIconContainer.setCardBackgroundColor(theme.backgroundColor.v1000)
        }
    }


    /**
     * An empty icon string skips loading and shows bannerImage as it is. Otherwise the loader
     * shows while Glide fetches the icon, sized to the logo dimensions.
     */
    private fun arrangeBannerIcon(bannerConfig: BannerConfiguration) {
        if (bannerConfig.androidAppIcon.isEmpty()) {
            binding?.bannerIconLoader?.visibility = GONE
            binding?.bannerImage?.visibility = VISIBLE
        } else {
            binding?.bannerIconLoader?.visibility = VISIBLE
            binding?.bannerImage?.visibility = GONE

            binding?.bannerImage?.let {
                Glide.with(context)
                    .load(bannerConfig.androidAppIcon)
                    .error(R.drawable.poi_failed_image)
                    .centerCrop()
                    .apply(
                        RequestOptions()
                            .override(
                                context.resources.getDimensionPixelSize(R.dimen.poi_logo_image_width),
                                context.resources.getDimensionPixelSize(R.dimen.poi_logo_image_height)
                            )
                    )
                    .dontAnimate()
                    .listener(object : RequestListener<Drawable> {
                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any,
                            target: Target<Drawable>?,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            binding?.bannerIconLoader?.visibility = GONE
                            binding?.bannerImage?.visibility = VISIBLE
                            Plog.v("Banner icon successfully loaded")
                            // Returning false from both callbacks lets Glide put the loaded image
                            // or the error drawable into bannerImage itself; the callbacks only
                            // swap the loader for the image.
                            return false
                        }

                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>,
                            isFirstResource: Boolean
                        ): Boolean {
                            binding?.bannerIconLoader?.visibility = GONE
                            binding?.bannerImage?.visibility = VISIBLE
                            Plog.w("There was an error loading the banner icon. Ex: ${e?.message}")
                            return false
                        }
                    }).into(it)
            }
        }
    }

    /**
     * startActivity serves as the installed check. When it succeeds, the client app is actually
     * launched and the label switches to the open text; when it throws, the configured button
     * title is shown.
     */
    private fun arrangeBannerButton(bannerConfig: BannerConfiguration) {
        binding?.let { binding ->
            try {
                context.startActivity(clientAppIntent)
                binding.bannerInstallText.text =
                    context.getString(R.string.poi_open_tag_text)
            } catch (e: Exception) {
                Plog.w("Could not launch client app due to: $e. Will show button title as configured from PC.")
                Plog.v("Will show button title as configured from PC.")
                binding.bannerInstallText.text = bannerConfig.androidButtonTitle
            }

            // A tap logs the analytics event, then tries the app. On failure it opens the store
            // page for androidAppId and starts polling for the install.
            binding.bannerInstallBtn.setOnClickListener {
                analyticsNotifierThread.submit {
                    Pointr.getPointr()?.let { pointr ->
                        pointr.analyticsManager?.addBannerTappedEvent(
                            bannerConfig.androidAppName
                        )
                    }
                }
                try {
                    this.context.startActivity(clientAppIntent)
                } catch (e: Exception) {
                    Plog.e("Could not launch client app due to: $e")
                    Plog.v("Will direct to play store to download")
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=${bannerConfig.androidAppId}")
                    )
                    // The null second argument means no activity options bundle.
                    this.context.startActivity(intent, null)

                    startListeningForPackageInstalls(bannerConfig)
                }
            }
        }
    }

    /**
     * Runs on the polling thread once the client app launches. It makes sure the high-importance
     * channel exists before building a notification that auto-cancels and opens clientAppIntent.
     */
    private fun createAndNotifyBanner(
        activity: FragmentActivity,
        bannerConfiguration: BannerConfiguration
    ) {
        val notificationManager =
            activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Create the Notification Channel if it does not exist yet
        notificationManager.getNotificationChannel(
            BANNER_NOTIFICATION_CHANNEL_ID
        ).orElse {
            val notificationChannel = NotificationChannel(
                BANNER_NOTIFICATION_CHANNEL_ID, "Pointr App Banner",
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationChannel.description = "Pointr App Banner Notification"
            notificationManager.createNotificationChannel(notificationChannel)
        }

        // When no default notification sound resolves, setSound receives null.
        val soundUri: Uri? = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // Create an intent to launch the requested application
        val appNotificationPendingIntent = PendingIntent.getActivity(
            activity,
            0,
            clientAppIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Create a Notification
        val notification = NotificationCompat.Builder(
            activity,
            BANNER_NOTIFICATION_CHANNEL_ID
        )
            .setContentTitle(
                "Download has finished!"
            )
            .setSmallIcon(R.drawable.pointr_mark)
            .setContentText("Click here to use ${bannerConfiguration.androidAppName}!")
            .setOnlyAlertOnce(true)
            .setAutoCancel(true)
            .setStyle(NotificationCompat.BigTextStyle())
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setSound(soundUri)
            .setContentIntent(appNotificationPendingIntent)

        // Build the notification
        val builtNotification = notification.build()
        val notificationManagerCompat = NotificationManagerCompat.from(activity)

        // Without POST_NOTIFICATIONS nothing is posted. The id is the current time in milliseconds
        // truncated to Int, so repeated posts under the same tag get distinct ids and do not
        // replace each other.
        if (androidx.core.content.ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            Plog.e("Could not post notification due to missing permission")
            return
        } else notificationManagerCompat.notify(
            BANNER_NOTIFICATION_TAG,
            System.currentTimeMillis().toInt(),
            builtNotification
        )
    }

    /**
     * Slides the card up by its own height while fading it out over 200 ms. A cancel goes through
     * the end handler, so an interrupted hide still leaves the card GONE.
     */
    private fun hide() {
        binding?.bannerView?.let { bannerView ->
            bannerView.animate()
                .translationY(-bannerView.height.toFloat())
                .alpha(0f)
                .setDuration(200)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationCancel(animation: Animator) {
                        onAnimationEnd(animation)
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        bannerView.gone()
                        // Removes this listener from the finished animator so it cannot fire
                        // again.
                        animation.removeAllListeners()
                    }
                })
                .start()
        }
    }

    /**
     * False when no widget reference is set, the fragment has been collected, or its config is
     * absent.
     */
    internal fun isBannerVisible(): Boolean {
        return mapWidget?.get()?.widgetConfig?.isAppBannerEnabled ?: false
    }

    /**
     * Posted so it can be called from any thread. The reset takes no time, and the end handler
     * sets the final visibility from isBannerVisible(), so a disabled banner stays GONE.
     */
    private fun show() {
        binding?.root?.post {
            if (!isDismissed)
                binding?.bannerView?.let { bannerView ->
                    bannerView.animate()
                        .translationY(0f)
                        .alpha(1f)
                        .setDuration(0)
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationCancel(animation: Animator) {
                                onAnimationEnd(animation)
                            }

                            override fun onAnimationEnd(animation: Animator) {
                                bannerView.visibility = if (isBannerVisible()) VISIBLE else GONE
                                animation.removeAllListeners()
                            }
                        })
                        .start()
                }
        }
    }

    /**
     * Each call cancels any earlier poll and schedules a fresh single-thread executor. The counter
     * is a captured local that only the polling thread changes, so every poll starts again from
     * zero.
     */
    private fun startListeningForPackageInstalls(bannerConfiguration: BannerConfiguration) {
        var clientAppLaunchCount: Int = 0
        this.tryIntentScheduledFuture?.cancel(true)
        this.tryIntentScheduledFuture =
            Executors.newSingleThreadScheduledExecutor().scheduleWithFixedDelay({
                try {
                    clientAppLaunchCount += 1
                    context.startActivity(clientAppIntent)

                    // If the client app has been installed, launch a notification to direct user to it
                    mapWidget?.get()?.activity?.let { activity ->
                        createAndNotifyBanner(
                            activity,
                            bannerConfiguration
                        )
                    }

                    // A successful launch cancels this task from inside itself, so it ends after a
                    // single notification.
                    tryIntentScheduledFuture?.cancel(true)
                } catch (e: Exception) {
                    Plog.e("Could not launch client app due to: $e")
                    // The counter goes up before each attempt, so the tenth failure sees 10 and
                    // stops the schedule.
                    if (clientAppLaunchCount >= CLIENT_APP_LAUNCH_TRIAL_COUNT) {
                        Plog.w("Tried to launch the client app $CLIENT_APP_LAUNCH_TRIAL_COUNT times. Stopping further attempts.")
                        tryIntentScheduledFuture?.cancel(true)
                    }
                }
            }, 1000, 2000, TimeUnit.MILLISECONDS)

    }


    /**
     * Does nothing unless the core instance, its configuration manager and its global banner
     * configuration are all present. The intent package is set right away, before the posted UI
     * work and any launch attempt that uses it.
     */
    fun applyConfigurationParams() {
        Pointr.getPointr()?.configurationManager?.globalConfiguration?.bannerConfiguration?.let { bannerConfiguration ->
            clientAppIntent.`package` = bannerConfiguration.androidAppId

            binding?.let { b ->
                b.root.post {
                    b.bannerAppName.text = bannerConfiguration.androidAppName
                    b.bannerHeader.text = bannerConfiguration.androidPromotionText
                    b.bannerAppDescription.text = bannerConfiguration.androidAppDescription

                    arrangeBannerIcon(bannerConfiguration)
                    // The button is arranged after the texts and icon because its label check may
                    // launch the client app straight away.
                    arrangeBannerButton(bannerConfiguration)
                }
            }
        }
    }

    /**
     * The listener is removed before clear(), because get() returns null after that. Assigning
     * null then runs the setter without registering anything.
     */
    override fun onDetachedFromWindow() {
        binding?.bannerView?.setOnTouchListener(null)
        this.tryIntentScheduledFuture?.cancel(true)
        mapWidget?.get()?.removeListener(mapWidgetEventsListener)
        mapWidget?.clear()
        mapWidget = null
        super.onDetachedFromWindow()
    }
}
