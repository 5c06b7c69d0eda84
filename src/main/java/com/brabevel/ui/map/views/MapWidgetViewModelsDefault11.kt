/*
 * Hands back the fragment it was built with, every time it is invoked.
 */
package com.brabevel.ui.map.views

import androidx.fragment.app.Fragment

class MapWidgetViewModelsDefault11(private val fragment: Fragment) : () -> Fragment
{
    override fun invoke(): Fragment {
        return this.fragment
    }
}
