/*
 * Returns, on every call, the one fragment it was constructed with.
 */
package com.brabevel.ui.map.views

import androidx.fragment.app.Fragment

internal class PTRMapWidgetFragmentFragmentProvider31(
    private val fragment: Fragment,
) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
