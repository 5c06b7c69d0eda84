/*
 * Source-retained annotation whose companion holds the integer codes 0 to 3 for symbol frame
 * shapes.
 */
package com.brabevel.ui.map.models

@Retention(AnnotationRetention.SOURCE)
annotation class CategorySymbolFrame {

    companion object {
        const val NONE = 0
        const val CIRCLE = 1
        const val ROUNDED = 2
        const val SQUARE = 3
    }

}
