/*
 * Gives each quick-access action status a fixed integer code, with Unknown as 0.
 */
package com.brabevel.core.analytics.model

enum class PTRAnalyticsEventQuickAccessActionStatus(val type: Int) {
    Unknown(0),
    Selected(1),
    Expanded(2)
}
