package com.valsafen.android.internal.abr

import com.valsafen.android.api.abr.Abr
import com.valsafen.android.api.abr.AbrStrategyConfiguration

/**
 * Forwards every call to currentContext, so a context swap redirects all later reads and writes.
 */
class DelegatingAbr(context: Abr) : Abr {
    /**
     * The current inner context.
     * This member is mutable and a change of context requires a copy.
     */
    var currentContext: Abr = context
        set(newContext) {
            // Assigning the current instance again is a no-op, so state is never copied onto
            // itself.
            if (newContext === field) {
                return
            }
            // Copy the state between the new and the old context before switching.
            AbrCopier.copyFrom(newContext, field)
            // Switch to the new context.
            field = newContext
        }

    override fun getAbrStrategy(): AbrStrategyConfiguration {
        return currentContext.getAbrStrategy()
    }

    override fun getTargetBuffer(): Int {
        return currentContext.getTargetBuffer()
    }

    override fun setAbrStrategy(abrStrategyConfiguration: AbrStrategyConfiguration) {
        currentContext.setAbrStrategy(abrStrategyConfiguration)
    }

    override fun setTargetBuffer(targetBuffer: Int) {
        currentContext.setTargetBuffer(targetBuffer)
    }

}
