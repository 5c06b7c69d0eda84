/*
 * Gives each mark-my-car action status a fixed integer code, with Unknown as 0.
 */
package com.brabevel.core.analytics.model

enum class PTRAnalyticsEventMarkMyCarActionStatus(val type: Int) {
    Unknown(0),
    Marked(1),
    Retrieved(2)
}
