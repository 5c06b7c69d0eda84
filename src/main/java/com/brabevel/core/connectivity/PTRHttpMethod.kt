/*
 * A source-only annotation that groups the integer HTTP method codes submitHttp turns into verbs.
 */
package com.brabevel.core.connectivity

@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.TYPE_PARAMETER, AnnotationTarget.TYPE)
annotation class PTRHttpMethod {
    companion object {

        const val Get = 0
        const val Post = 1
        const val Delete = 2
        const val Put = 3

    }
}
