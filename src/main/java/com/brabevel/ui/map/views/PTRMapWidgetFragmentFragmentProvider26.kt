/*
 * Hands back the same fragment passed to the constructor each time it is invoked.
 */
package com.brabevel.ui.map.views

import androidx.fragment.app.Fragment

internal class PTRMapWidgetFragmentFragmentProvider26(
    private val fragment: Fragment,
) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
