package com.brabevel.core.util

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.management.Pointr
import com.brabevel.core.service.PointrServiceParams
import com.brabevel.core.util.internal.DistanceAndBearing
import com.brabevel.core.wayfinding.model.Route

class Utils {
    companion object {
        /**
         * Returns null for a non-list or when any element is not a T; an empty list passes for
         * every T.
         */
        inline fun <reified T> Any.checkIsListOf(): List<T>? {
            return if (this is List<*> && all { it is T })
                this as List<T> else null
        }

        /**
         *  Compute the distance and the bearing between 2 GeoPoints
         *
         *  @param from The first GeoPoint
         *  @param to The second GeoPoint
         *  @return the computed DistanceAndBearing
         */
        fun computeDistanceAndBearing(from: GeoPoint, to: GeoPoint): DistanceAndBearing {
            return computeDistanceAndBearing0(from.cppSharedPtr, to.cppSharedPtr)
        }

        /**
         *  Converts meters to feet
         *  @param meters A double distance measured in meters
         *  @return the distance measured in feet
         */
        fun convertMetersToFeet(meters: Double): Double {
            return metersToFeet0(meters)
        }

        /**
         *  Converts meters to miles
         *  @param meters A double distance measured in meters
         *  @return the distance measured in miles
         */
        fun convertMetersToMiles(meters: Double): Double {
            return metersToMiles0(meters)
        }

        /**
         *  Compute the change or difference in angle between two angles
         *
         *  @param from The first angle in degrees
         *  @param to The second angle in degrees
         *  @return The angle shift in degrees
         */
        fun getAngleChangeInDegrees(from: Double, to: Double): Double {
            // Each angle is brought into [0, 360) before subtracting, so the result lies in (-360,
            // 360) and is not the shortest turn: from 350 to 10 gives -340.
            val firstDegree = normalizeAngleInDegrees(from)
            val secondDegree = normalizeAngleInDegrees(to)
            return secondDegree - firstDegree
        }

        /**
         *  Compute the change or difference in angle between two angles
         *
         *  @param from The first angle in radians
         *  @param to The second angle in radians
         *  @return The angle shift in radians
         */
        fun getAngleChangeInRadians(from: Double, to: Double): Double {
            return getAngleChange0(from, to)
        }

        /**
         * Returns notification that can be used while running location updates in foreground.
         *
         * @param params [PointrServiceParams] instance that is used to give title, description and small icon for the service notification.
         * @param pendingIntent Intent that opens the activity when clicked on the notification.
         * @param appContext Application context
         */
        fun getForegroundServiceNotification(
            params: PointrServiceParams? = null,
            pendingIntent: PendingIntent? = null,
            appContext: Context
        ): Notification {
            val title: String = params?.title ?: ""
            val description: String = params?.description ?: ""
            // A notification without a small icon is rejected by the platform, hence the fallback
            // icon.
            val smallIcon: Int = params?.smallIconRes ?: android.R.drawable.ic_dialog_info

            return NotificationCompat.Builder(appContext, Pointr.NOTIFICATION_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(description)
                .setSmallIcon(smallIcon)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build()
        }


		fun getLookAheadAngle(route: Route, lookAhead: Double, shouldIncludeSource: Boolean): Double {
			return getLookAheadAngle0(route.cppSharedPtr, lookAhead, shouldIncludeSource)
		}

        /**
         * Degrees go to [0, 360), then to radians in [0, 2π); values above π are shifted by -2π.
         * Example: 270° becomes 3π/2, then -π/2, while 180° stays π.
         */
        internal fun mapAngleFromMaplibreToSDK(degree: Double): Double {
            val normalized = normalizeAngleInDegrees(degree)
            val mirroredRadian = Math.toRadians(normalized)
            return if (mirroredRadian > Math.PI) {
                mirroredRadian - 2.0 * Math.PI
            } else {
                mirroredRadian
            }
        }

        /**
         * Maplibre uses angle in degrees to draw the GPS rotation, but its values range from 0 to 360, where north corresponds to 0. While Pointr SDK
         * handles rotation as radian values that go from -PI to PI, but north corresponds to 0. This function is to convert Pointr SDK angle to Maplibre.
         *
         * @param radian Angle value from Pointr SDK in radian.
         * @return Degree angle in doubles that range from 0 to 360 where north corresponds to 0.
         */
        fun mapAngleFromSDKToMaplibre(radian: Double): Double {
            val normalized = normalizeAngleInRadians(radian)
            val mirroredDegree = Math.toDegrees(normalized)
            // Negative results are wrapped by +360. Example: -π/2 becomes -90°, then 270°.
            return if (mirroredDegree < 0.0) {
                360.0 + mirroredDegree
            } else {
                mirroredDegree
            }
        }

        /**
         * Negative inputs are raised by whole turns and inputs of 360 or more are reduced modulo
         * 360. Examples: -30 gives 330, 725 gives 5, -720 gives 0.
         */
        fun normalizeAngleInDegrees(degree: Double): Double {
            var angle = degree
            while (angle < 0.0) {
                angle += 360.0
            }
            if (angle >= 360.0) {
                angle %= 360
            }
            return angle
        }

        fun normalizeAngleInRadians(radian: Double): Double {
            return normalizeAngle0(radian)
        }

		init {
			// Loading the native library in the companion's init means the external functions
			// below resolve before their first call.
			Pointr.loadLibrary()
		}

		@JvmStatic
		private external fun computeDistanceAndBearing0(p1: CppSharedPtr, p2: CppSharedPtr): DistanceAndBearing
		@JvmStatic
		private external fun metersToFeet0(meters: Double): Double
		@JvmStatic
		private external fun metersToMiles0(meters: Double): Double
		@JvmStatic
		private external fun getAngleChange0(from: Double, to: Double): Double
		@JvmStatic
		private external fun getLookAheadAngle0(ptrPath: CppSharedPtr, angleLookAhead: Double, includeSource: Boolean): Double
		@JvmStatic
		private external fun normalizeAngle0(angle: Double): Double
    }
}
