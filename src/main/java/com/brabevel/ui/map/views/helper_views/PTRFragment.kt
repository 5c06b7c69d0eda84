/*
 * Base fragment that inflates an optional layout, passes resume, stop and view-created callbacks
 * on to overridable hooks, and re-applies the SDK user's preferred locale. onCreateView and the
 * default handleOnResume both call handleLanguageChanges, so the locale is set again before the
 * view is built and each time the fragment resumes.
 */
package com.brabevel.ui.map.views.helper_views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.brabevel.core.management.Pointr
import com.brabevel.ui.util.hideKeyboard
import com.brabevel.ui.util.showKeyboard

abstract class PTRFragment(
    private val layoutResourceId: Int? = null
) : Fragment() {

    /**
     * The running SDK, or null before it is created.
     */
    internal val pointr: Pointr?
        get() = Pointr.getPointr()

    /**
     *  Overridable hooks
     */
    open fun handleOnResume() = handleLanguageChanges()

    open fun handleOnStop() { }

    internal open fun handleOnActivityCreated(saveInstanceState: Bundle?) { }

    /**
     *  System callbacks
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        handleLanguageChanges()
        // With no layoutResourceId nothing is inflated and null is returned, so the fragment has
        // no view.
        return layoutResourceId?.let { inflater.inflate(it, container, false) }
    }

    override fun onResume() {
        super.onResume()
        handleOnResume()
    }

    override fun onStop() {
        super.onStop()
        handleOnStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after the view exists, so an override of handleOnActivityCreated can already use
        // view.
        handleOnActivityCreated(savedInstanceState)
    }

    /**
     *  Convenience methods
     */

    fun toast(stringResId: Int) = toast(getString(stringResId))

    fun toast(text: String?) {
        // Does nothing when the fragment is detached; getColor below likewise returns 0 without a
        // context.
        context?.let { Toast.makeText(it, "$text", Toast.LENGTH_LONG).show() }
    }

    fun getColor(@ColorRes colorResId: Int) = context?.let {
        ContextCompat.getColor(it, colorResId)
    } ?: 0

    fun getPointr() = Pointr.getPointr()

    fun hideKeyboard() = com.brabevel.ui.util.hideKeyboard(view)

    fun showKeyboard(et: EditText) = com.brabevel.ui.util.showKeyboard(et)


    /**
     * Language handler
     */
    internal fun handleLanguageChanges() {
        getPointr()?.let {
            // Only a RUNNING SDK gets its locale set again; requireActivity throws if the fragment
            // is not attached, which the callers in onCreateView and onResume avoid.
            if (it.state == Pointr.State.RUNNING) {
                Pointr.getPointr()?.userManager?.apply {
                    setPreferredLocale(requireActivity(), preferredLocale, true)
                }
            }
        }
    }
}
