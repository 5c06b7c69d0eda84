/*
 * Two TextView helpers. ptrSetClickableText wraps the styled text in a SpannableString, turns a
 * matching substring into a coloured click target and sets link movement. fromHtml parses markup
 * in compact mode before showing it.
 */
package com.brabevel.ui.util.extensions

import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat

/**
 * Shows [text] and makes its first occurrence of [clickablePart] a link in [linkColor] that runs
 * [onClick].
 */
fun TextView.ptrSetClickableText(text: Spanned, clickablePart: String, linkColor: Int, onClick: () -> Unit) {
    val spannable = SpannableString(text)
    // The match is case-sensitive. If the part is not found, indexOf gives -1, and the text is
    // shown without a link.
    val start = spannable.indexOf(clickablePart)
    if (start >= 0) {
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = onClick()

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = linkColor
            }
        }, start, start + clickablePart.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan, so
        // onClick would never run.
        movementMethod = LinkMovementMethod.getInstance()
    }
    this.text = spannable
}

/**
 * Shows [html] with its markup applied.
 */
fun TextView.fromHtml(html: String) {
    text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT)
}
