package com.brabevel.core.management

import com.brabevel.core.management.interfaces.Advertiser
import com.brabevel.core.management.models.Persona

/**
 * onPersonaManagerUpdated signals that personas became available or changed, so re-query them
 * then.
 */
interface PersonaManager : Advertiser<PersonaManager.Listener> {

    fun getPersonas(): List<Persona>

    /**
     * The result is nullable, so callers must handle having no current persona.
     */
    fun getCurrentPersona(): Persona?

    interface Listener: PTRListener {

        /**
         * Called by the Pointr Manager when the personas are available or receive an update.
         */
        fun onPersonaManagerUpdated()
    }
}
