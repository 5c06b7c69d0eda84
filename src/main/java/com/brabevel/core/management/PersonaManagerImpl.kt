/*
 * Implements PersonaManager over a native handle, with listener registration going through the two
 * native overrides used by AbstractListenerAdvertiser. Each persona query calls native code afresh
 * and wraps the returned handles in new Persona objects, so nothing is cached between calls.
 */
package com.brabevel.core.management

import com.brabevel.core.AbstractListenerAdvertiser
import com.brabevel.core.management.models.Persona
import com.brabevel.core.util.CppSharedPtr

internal class PersonaManagerImpl(val cppPtr: CppSharedPtr) : AbstractListenerAdvertiser<PersonaManager.Listener>(cppPtr), PersonaManager {

    external override fun addListener0(nativeRef: CppSharedPtr, listener: PersonaManager.Listener): CppSharedPtr
    external override fun removeListener0(nativeRef: CppSharedPtr, listenerWrapper: CppSharedPtr)
    private external fun getCurrentPersona0(cppSharedPtr: CppSharedPtr): CppSharedPtr?
    private external fun getPersonas0(cppSharedPtr: CppSharedPtr): List<CppSharedPtr>

    override fun getCurrentPersona(): Persona? {
        val jniAccessCurrentPersona = getCurrentPersona0(cppPtr)
        // A null handle means there is no current persona.
        return jniAccessCurrentPersona?.let { Persona(it) }
    }

    override fun getPersonas(): List<Persona> {
        val jniAccessPersonas = getPersonas0(cppPtr)
        return jniAccessPersonas.map { Persona(it) }
    }
}
