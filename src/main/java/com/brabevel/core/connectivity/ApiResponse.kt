/*
 * Wraps an HTTP outcome in a native response object, built in the constructor. The body
 * constructor makes a success and the error constructor makes a failure. The companion loads the
 * native library first.
 */
package com.brabevel.core.connectivity

import com.brabevel.core.management.Pointr
import com.brabevel.core.util.CppSharedPtr

class ApiResponse {

    internal constructor(body: String, statusCode:Int = 0) {
        cppResponse = createSuccess0(body, statusCode)
    }

    /**
     * Status defaults to -1 here and to 0 for success, so a failure created without a server code
     * reports -1.
     */
    internal constructor(error: String, debugError: String = "", statusCode:Int = -1) {
        cppResponse = createFailure0(error, debugError, statusCode)
    }

    internal val cppResponse: CppSharedPtr

    internal companion object {
        init {
            Pointr.loadLibrary()
        }
    }

    private external fun createSuccess0(body: String, statusCode:Int): CppSharedPtr
    private external fun createFailure0(error: String, debugError: String, statusCode:Int): CppSharedPtr

}
