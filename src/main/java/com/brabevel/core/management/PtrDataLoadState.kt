/*
 * Three load states, declared in order PREPARING, UPDATING, UPTO_DATE, with ordinals 0 to 2.
 */
package com.brabevel.core.management

enum class PtrDataLoadState {
    PREPARING,
    UPDATING,
    UPTO_DATE
}
