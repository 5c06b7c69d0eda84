/*
 * Builds the map widget's first screen on the view's message queue, after layout. It shows the
 * splash or hides it, and applies theme colours to the loading screen, buttons and toast. It then
 * attaches the map fragment and sets up components and analytics. Last, it runs the fragment's
 * pending action. The splash path also schedules a delayed hand-off to the onboarding stages
 * through the fragment's ready-task handler.
 */
package com.brabevel.ui.map.views

import android.content.res.ColorStateList
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import com.bumptech.glide.Glide
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.ui.R
import com.brabevel.ui.map.helpers.extensions.setViewVisible
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Executed inside `view.post {}` to set up the splash screen,
 * configure UI components, register the map fragment, and perform
 * the fragment's action.
 */
internal class OnViewCreatedPost(
    private val view: View,
    private val fragment: PTRMapWidgetFragment
) : () -> Boolean {
    /**
     * Returns View.post's result, which is true when the block was queued. The setup itself runs
     * later, so none of it has happened when this returns.
     */
    override fun invoke(): Boolean {
        val result = view.post {
            fragment.updateLoadingView()

            // With the splash disabled, the container is hidden at once and no delayed onboarding
            // hand-off is scheduled from here.
            if (!fragment.isSplashScreenEnabled()) {
                fragment.mapWidgetBinding?.widgetSplashContainer?.visibility = View.GONE
            } else {
                fragment.mapWidgetBinding?.widgetSplashContainer?.visibility = View.VISIBLE
                // Preloads the logo URL into Glide's cache so the later load into the logo view
                // can be served from it.
                fragment.context?.let {
                    Glide.with(it)
                        .load(fragment.obLogoUrl)
                        .preload()
                }
                // If the overlay binding is null, the container stays visible and the delayed hide
                // and onboarding hand-off below are never scheduled.
                fragment.mapWidgetBinding?.widgetSplashOverlay?.let { splashBinding ->
                    splashBinding.clientName.text = fragment.getString(
                        R.string.express_maps_for_x,
                        fragment.widgetConfig.onBoardingConfiguration.appTitle
                    )
                    // The top image is used only when onboarding is explicitly true, and a null
                    // flag counts as false. For example, with onboarding enabled and topImageResId
                    // null, the logo URL is loaded.
                    fragment.context?.let {
                        Glide.with(it)
                            .load(
                                if (fragment.widgetConfig.isOnboardingEnabled == true)
                                    fragment.widgetConfig.onBoardingConfiguration.topImageResId
                                        ?: fragment.obLogoUrl
                                else
                                    fragment.obLogoUrl
                            )
                            .into(splashBinding.clientLogo)
                    }
                    splashBinding.root.setBackgroundColor(
                        fragment.widgetConfig.theme.themeColor.baseColor
                    )
                    splashBinding.clientName.setTextColor(
                        fragment.widgetConfig.theme.foregroundColor.v0
                    )
                    splashBinding.progressBar.indeterminateTintList =
                        ColorStateList.valueOf(fragment.widgetConfig.theme.foregroundColor.v0)
                    splashBinding.loadingText.setTextColor(
                        fragment.widgetConfig.theme.foregroundColor.v0
                    )
                    splashBinding.versionText.setTextColor(
                        fragment.widgetConfig.theme.backgroundColor.v1000
                    )
                    // The version label joins the current year, formatted with the default locale,
                    // and this version string.
                    val version = "9.9.0"
                    splashBinding.versionText.text =
                        fragment.getString(
                            R.string.pointr_versioning,
                            SimpleDateFormat("yyyy", Locale.getDefault()).format(Date()),
                            version
                        )
                    // After 2000 ms on the main looper, the splash is hidden and onboarding
                    // begins. This runs even if the fragment's view has changed by then, and each
                    // access is null-safe.
                    Handler(Looper.getMainLooper()).postDelayed({
                        fragment.mapWidgetBinding?.widgetSplashContainer?.visibility = View.GONE
                        Plog.v("Hiding splash screen")
                        fragment.pointrRunningReadyTaskHandler.handle(
                            HandleOnBoardingStagesAction(fragment)
                        )
                    }, 2000)
                }
            }
            // The loading screen is styled whether or not the splash is shown.
            fragment.mapWidgetBinding?.loadingText?.setText(R.string.loading)
            fragment.mapWidgetBinding?.onboardingLoadingScreen?.setBackgroundColor(
                fragment.widgetConfig.theme.themeColor.baseColor
            )
            fragment.mapWidgetBinding?.loadingProgress?.indeterminateTintList =
                ColorStateList.valueOf(fragment.widgetConfig.theme.themeColor.v0)
            fragment.mapWidgetBinding?.loadingText?.setTextColor(
                fragment.widgetConfig.theme.themeColor.v0
            )

            fragment.mapWidgetBinding?.exitBtn?.setText(R.string.Exit)
            fragment.mapWidgetBinding?.exitBtn?.backgroundTintList =
                ColorStateList.valueOf(fragment.widgetConfig.theme.foregroundColor.v500)
            fragment.mapWidgetBinding?.exitBtn?.setTextColor(
                fragment.widgetConfig.theme.foregroundColor.v100
            )

            fragment.mapWidgetBinding?.toastMessageCard?.setCardBackgroundColor(
                fragment.widgetConfig.theme.backgroundColor.v1000
            )
            fragment.mapWidgetBinding?.toastMessageText?.setTextColor(
                fragment.widgetConfig.theme.foregroundColor.v600
            )

            fragment.mapWidgetBinding?.infoButton?.backgroundTintList =
                ColorStateList.valueOf(fragment.widgetConfig.theme.backgroundColor.v1000)
            fragment.mapWidgetBinding?.infoButton?.imageTintList =
                ColorStateList.valueOf(fragment.widgetConfig.theme.foregroundColor.v500)
            // The info button starts hidden.
            fragment.mapWidgetBinding?.infoButton?.setViewVisible(false)

            fragment.mapWidgetBinding?.markMyCarBtn?.let { btn ->
                btn.setOnClickListener {
                    // Each click builds a new notifier with this button and hands it to the
                    // fragment's advertise.
                    fragment.advertise(MarkMyCarButtonClickNotifier(fragment, btn))
                }
            }

            // commit() schedules the transaction rather than running it now. The map fragment is
            // therefore not yet attached when the setup calls below run.
            fragment.mapFragment?.let { mapFragment ->
                fragment.childFragmentManager.beginTransaction()
                    .replace(R.id.mapFragmentHolder, mapFragment)
                    .commit()
            }

            // Components and handlers are set up before performAction, so that the action finds
            // them ready.
            fragment.setupComponentsAndHandlers()
            fragment.addAnalyticsListeners()

            // ADJUST_PAN pans the window instead of resizing it when the keyboard opens.
            fragment.activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

            fragment.mapWidgetBinding?.wayfindingView?.dismissInstant()
            // The blue-dot overlay is taken out of the root layout at startup.
            fragment.mapWidgetBinding?.rootLayout?.removeView(fragment.mapWidgetBinding?.blueDotOverlayView)

            fragment.mapWidgetBinding?.levelSelectorView?.setOutsideTouchListener(LevelSelectorCollapsedAction(fragment))
            // Runs last, once all views are styled and the handlers are set up.
            fragment.performAction(fragment.action, fragment.widgetConfig.animationType)
        }
        return result
    }
}
