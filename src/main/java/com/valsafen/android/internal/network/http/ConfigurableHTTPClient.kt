package com.valsafen.android.internal.network.http

internal interface ConfigurableHTTPClient : HTTPClient {
    /**
     * A default Options() leaves useHttpEngine false.
     */
    data class Options(
        val useHttpEngine: Boolean = false,
    )

    fun setOptions(options: Options)
    fun getOptions(): Options
}
