/*
 * Building provider whose invoke always returns null.
 */
package com.brabevel.ui.map.views.search

import com.brabevel.core.management.models.Building

private object DefaultBuildingProvider : () -> Building? {
    override fun invoke(): Building? = null
}
