/*
 * Gives back the fragment supplied at construction each time it is called.
 */
package com.brabevel.ui.map.views

import androidx.fragment.app.Fragment

internal class PTRMapWidgetFragmentFragmentProvider6(
    private val fragment: Fragment,
) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
