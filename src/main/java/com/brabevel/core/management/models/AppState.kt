/*
 * Defines a source-retained Int annotation whose allowed values are the constants below, so lint
 * can flag annotated Int values outside that set.
 */
package com.brabevel.core.management.models

import androidx.annotation.IntDef

@IntDef(value = [AppState.LAUNCHING,AppState.ACTIVE,AppState.INACTIVE,AppState.LEAVING_ACTIVE,AppState.ENTERING_ACTIVE,AppState.WILL_TERMINATE,AppState.APP_VISIBLE_BEFORE_FOCUS,AppState.APP_VISIBLE_LOST_FOCUS,AppState.UNKNOWN])
/**
 * Represents current UI state of the application on the visibility phase
 */
@Retention(AnnotationRetention.SOURCE)
annotation class AppState {

    companion object {
        const val LAUNCHING = 1
        const val ACTIVE = 2
        const val INACTIVE = 3
        const val LEAVING_ACTIVE = 4
        const val ENTERING_ACTIVE = 5
        const val WILL_TERMINATE = 6
        const val APP_VISIBLE_BEFORE_FOCUS = 7
        const val APP_VISIBLE_LOST_FOCUS = 8
        /**
         * UNKNOWN takes 0, outside the 1 to 8 range used by the named states.
         */
        const val UNKNOWN = 0
    }

}
