/*
 * Creates a new SiteOutlineHelper on every call instead of sharing one.
 */
package com.brabevel.ui.map.views

import com.brabevel.ui.map.helpers.SiteOutlineHelper

internal object SiteOutlineHelperFactory : () -> SiteOutlineHelper {
    override fun invoke() = SiteOutlineHelper()

}
