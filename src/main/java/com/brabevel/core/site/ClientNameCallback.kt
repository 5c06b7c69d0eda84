/*
 * Forwards the client name from a native call to the optional callback.
 */
package com.brabevel.core.site

class ClientNameCallback(private val callback: ((String) -> Unit)?,
)
                    : SiteManagerImpl.InternalListener {


    override fun onClientName(clientTitle: String) {
        callback?.invoke(clientTitle)
    }
}
