/*
 * Gives each integration type a fixed priority number, and provides a comparator that orders
 * integrations by it with lower numbers first.
 */
package com.valsafen.android.internal.integrations

import com.valsafen.android.api.Integration
import com.valsafen.android.api.IntegrationType
import java.util.Comparator

fun IntegrationType.getPriority() =
    when (this) {
        IntegrationType.THEO_LIVE -> 0
        IntegrationType.CAST -> 1
        IntegrationType.GOOGLE_DAI -> 2
        IntegrationType.GOOGLE_IMA -> 3
        IntegrationType.THEO_ADS -> 4
        IntegrationType.AWS_MEDIATAILOR -> 5
        IntegrationType.ANALYTICS -> 6
        IntegrationType.MEDIA3 -> 7
        IntegrationType.MILLICAST -> 8
    }

val compareIntegrationByPriority: Comparator<Integration> by lazy(mode = LazyThreadSafetyMode.NONE) {
    // Equal priorities compare as 0, so they only happen for integrations of the same type.
    Comparator { o1: Integration, o2: Integration -> Integer.compare(o1.type.getPriority(), o2.type.getPriority()) }
}
