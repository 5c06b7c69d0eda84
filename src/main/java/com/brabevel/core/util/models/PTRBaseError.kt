package com.brabevel.core.util.models

import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Site
import com.brabevel.core.util.models.error.ErrorCause

/**
 * A base Error model for returning errors.
 */
open class PTRBaseError(errorCause: ErrorCause) {
    /**
     * The error cause is the cause of the error generated.
     *
     * Cause could be refer a error type in @[ErrorCause].
     */
    val cause: ErrorCause = errorCause

    /**
     * The error code of the error cause.
     */
    val code: Int = errorCause.errorCode

    /**
     * The error message of the error cause.
     */
    val message: String = errorCause.description

    companion object {
        /**
         * Return PathFailureReason error and error code for the failed path finding of the SDK.
         *
         * @return path failure reason [PTRBaseError].
         */
        fun getPathFailureReason(destSite: Site? = null): PTRBaseError {
            // Without a running Pointr instance no other check applies, so PointrNotRunning is
            // returned before anything else is examined.
            val permissionManager = Pointr.getPointr()?.permissionManager
                ?: return PTRBaseError(ErrorCause.PointrNotRunning)

            val currentCalculatedPosition = Pointr.getPointr()?.positioningManager?.currentCalculatedPosition
            // With a null destSite this is true only when the position has no site, but it is
            // consulted only when destSite is non-null.
            val isSameSite = currentCalculatedPosition?.site == destSite

            // A valid position means the route itself failed, unless the destination is on a
            // different site than the user.
            return if (currentCalculatedPosition?.isValid() == true) {
               if (destSite != null && !isSameSite) {
                   PTRBaseError(ErrorCause.WayFindingOnlyWorksOnSite)
               } else {
                   PTRBaseError(ErrorCause.RouteSessionFailed)
               }
            } else {
                // Order matters: the imprecise-only permission case must precede the general
                // missing-permission case, which would otherwise hide it.
                when {
                    permissionManager.hasLocationPermissionAlwaysOrWhileInUse.not() &&
                            permissionManager.hasLocationPermissionNotPrecise ->
                        PTRBaseError(ErrorCause.AccuracyAuthorizationNotGranted)

                    permissionManager.hasLocationPermissionAlwaysOrWhileInUse.not() ->
                        PTRBaseError(ErrorCause.LocationPermissionsNotGranted)

                    permissionManager.isLocationServicesEnabled().not() ->
                        PTRBaseError(ErrorCause.LocationServicesNotEnabled)

                    else ->
                        PTRBaseError(ErrorCause.NoPosition)
                }
            }
        }
    }

    fun createErrorMessage(vararg args: Any?): String {
        return "${cause.getMessageWithPlaceholder(*args)} - Error Code:$code"
    }

}
