/*
 * Shows a web page in a themed full-screen dialog, with a progress bar while each page loads and a
 * close button. Link taps go to handleUrl: mailto links open an email app, http and https links
 * open an outside browser, and any other scheme loads inside the WebView. The back key steps back
 * through the WebView's history and dismisses the dialog only when there is no history left. When
 * edge-to-edge applies, arrangeInsets merges the window insets into one Insets value and
 * applyInsetsToView turns it into root margins and container padding.
 */
package com.brabevel.ui.map.views.info

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.core.graphics.Insets
import androidx.core.net.toUri
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.ui.R
import com.brabevel.ui.databinding.DialogFullScreenWebViewBinding
import com.brabevel.ui.map.views.PTRMapWidgetFragment

import kotlin.math.max

/**
 * The lint suppression covers turning JavaScript on below; isEdgeToEdgeEnabled forces inset
 * handling on, and isFullScreen decides whether the bottom margin and top padding are applied.
 */
@SuppressLint("SetJavaScriptEnabled")
class FullScreenWebViewDialog(
    context: Context,
    infoURL: String,
    val isEdgeToEdgeEnabled: Boolean = false,
    val isFullScreen: Boolean = true
) : Dialog(
    context,
    android.R.style.Theme_NoTitleBar_Fullscreen
) {

    private val binding: DialogFullScreenWebViewBinding = DialogFullScreenWebViewBinding.inflate(
        LayoutInflater.from(context)
    )

    init {
        // The root must be the dialog's content before arrangeInsets runs, because insets are read
        // from and dispatched to that root.
        setContentView(binding.root)
        binding.root.layoutDirection = View.LAYOUT_DIRECTION_LOCALE
        arrangeInsets()

        findViewById<WebView>(R.id.webView).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true

            webViewClient = object : WebViewClient() {
                // Used on newer API levels; a null request returns false, which lets the WebView
                // handle the load itself.
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    val url = request?.url ?: return false
                    Plog.e("WebView URL clicked: $url")
                    return handleUrl(url.toString())
                }

                @Suppress("DEPRECATION")
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    if (url == null) {
                        return false
                    }
                    Plog.e("WebView URL clicked: $url")
                    return handleUrl(url)
                }

                // Together with onPageStarted, this keeps the spinner visible only between the
                // start and the finish of a page load.
                override fun onPageFinished(view: WebView?, url: String?) {
                    binding.webViewProgress.visibility = View.GONE
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    binding.webViewProgress.visibility = View.VISIBLE
                }
            }
            // loadUrl does not go through shouldOverrideUrlLoading, so the first page always opens
            // inside the dialog even if it is an https URL; later taps go through handleUrl.
            loadUrl(infoURL)
        }
        // Theme colours are read once at construction, so later theme changes do not reach an open
        // dialog.
        binding.webViewProgress.indeterminateTintList =
            ColorStateList.valueOf(PTRMapWidgetFragment.theme.themeColor.baseColor)
        binding.closeButton.backgroundTintList =
            ColorStateList.valueOf(PTRMapWidgetFragment.theme.backgroundColor.v900)
        binding.closeButton.imageTintList =
            ColorStateList.valueOf(PTRMapWidgetFragment.theme.foregroundColor.v700)
        binding.closeButton.setOnClickListener { this.dismiss() }
        setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                if (findViewById<WebView>(R.id.webView).canGoBack()) {
                    findViewById<WebView>(R.id.webView).goBack()
                } else {
                    dismiss()
                }
                true
            } else false
        }
    }

    private fun applyInsetsToView(v: View, insets: Insets) {
        // The cast assumes the root's layout params are MarginLayoutParams and throws otherwise.
        val params = v.layoutParams as ViewGroup.MarginLayoutParams
        params.leftMargin = insets.left
        params.rightMargin = insets.right
        // Left and right margins are always set, but the bottom margin and the top padding are set
        // only in full-screen mode.
        if (isFullScreen) {
            params.bottomMargin = insets.bottom
        }
        v.layoutParams = params

        if (isFullScreen) {
            // The top inset becomes padding on webContentContainer rather than a root margin, and
            // the container's other padding is kept.
            binding.webContentContainer.setPadding(
                binding.webContentContainer.paddingLeft,
                insets.top,
                binding.webContentContainer.paddingRight,
                binding.webContentContainer.paddingBottom,
            )
        }
    }

    /**
     * Because && binds tighter than ||, isEdgeToEdgeEnabled alone is enough; otherwise both the
     * target SDK and the device must be 35 or higher. A null application context counts as
     * targeting 35.
     */
    private fun arrangeInsets() {
        // Insets are applied when edge-to-edge is enabled or enforced from API 35 on
        val isForcedEdgeToEdge = isEdgeToEdgeEnabled ||
                (context.applicationContext?.applicationInfo?.targetSdkVersion ?: 35) >= 35 && Build.VERSION.SDK_INT >= 35

        if (isForcedEdgeToEdge) {
            val contentView = binding.root

            // getRootWindowInsets returns null until the view is attached, so this immediate pass
            // can be skipped; the listener and requestApplyInsets cover later dispatches.
            ViewCompat.getRootWindowInsets(contentView)?.let {
                val mergedInsets = mergedInsetsForOurUse(it)

                applyInsetsToView(contentView, mergedInsets)
            }

            ViewCompat.setOnApplyWindowInsetsListener(contentView) { v, windowInsets ->
                val mergedInsets = mergedInsetsForOurUse(windowInsets)

                applyInsetsToView(v, mergedInsets)

                // Returning CONSUMED stops the insets from reaching child views, so they are not
                // applied a second time further down.
                return@setOnApplyWindowInsetsListener WindowInsetsCompat.CONSUMED
            }

            ViewCompat.requestApplyInsets(contentView)
        }
    }

    private fun handleUrl(url: String): Boolean {
        if (url.startsWith("mailto:")) {   //Send email options
            val emailIntent = Intent(Intent.ACTION_SENDTO)
            emailIntent.data = Uri.parse(url)

            try {
                context.startActivity(emailIntent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, "No email app found", Toast.LENGTH_SHORT).show()
            }
            return true
        } else if (url.startsWith("http://") || url.startsWith("https://")) { //Open any web URL in system Browser
            val browserIntent = Intent(Intent.ACTION_VIEW, url.toUri())

            try {
                context.startActivity(browserIntent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, "No browser app found", Toast.LENGTH_SHORT).show()
            }
            return true
        }
        return false
    }

    // Combines system bar, display cutout and, when visible, IME insets into one bottom inset
    private fun mergedInsetsForOurUse(
        windowInsets: WindowInsetsCompat
    ): Insets {
        val systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())

        val isImeVisible = windowInsets.isVisible(WindowInsetsCompat.Type.ime())
        val ime = windowInsets.getInsets(WindowInsetsCompat.Type.ime())

        val displayCutout = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout())

        // For example, with the IME visible at 900, a navigation bar of 48 and no cutout, the
        // bottom is 900; with the IME hidden, it is 48.
        val bottomMargin = if (isImeVisible) {
            max(
                ime.bottom,
                max(
                    displayCutout.bottom,
                    systemBars.bottom
                )
            )
        } else {
            max(
                displayCutout.bottom,
                systemBars.bottom
            )
        }

        // Left, top and right come from the system bars alone; the cutout and the IME only affect
        // the bottom.
        return Insets.of(systemBars.left, systemBars.top, systemBars.right, bottomMargin)
    }
}
