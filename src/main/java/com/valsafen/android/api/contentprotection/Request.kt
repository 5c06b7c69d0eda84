package com.valsafen.android.api.contentprotection

/**
 * A certificate or licence request of a content protection integration, which the integration
 * may change before it is sent.
 */
class Request(var url: String) {
    var method: RequestMethod = RequestMethod.POST
    var headers: MutableMap<String, String> = LinkedHashMap()
    var body: ByteArray? = null
}
