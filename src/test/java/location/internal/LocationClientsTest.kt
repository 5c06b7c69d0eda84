/*
 * Checks the location clients in this package against the host PlayServicesLocationService, which
 * records registrations keyed by PendingIntent. Each client call returns a Task that completes as
 * the main looper is idled, so await pumps the looper until the task finishes. The tests cover
 * adding and removing location updates and geofences, a geofence request failing when location is
 * disabled, and the location settings check. The last test turns location off and checks that
 * ptrHandleLocationRequest hands its callback a ResolvableApiException.
 */
package location.internal

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.brabevel.core.util.extensions.ptrHandleLocationRequest
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.Task
import host.location.PlayServicesLocationService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Each test builds its own clients and PendingIntents, but reads registrations from the service
 * instance returned by PlayServicesLocationService.get().
 */
@RunWith(RobolectricTestRunner::class)
class LocationClientsTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * All intents share request code 0 but use different actions, and intents that differ in
     * action give distinct PendingIntents, so each test's registrations stay under separate keys.
     */
    private fun pendingIntent(action: String): PendingIntent =
        PendingIntent.getBroadcast(context, 0, Intent(action).setPackage(context.packageName), PendingIntent.FLAG_MUTABLE)

    /**
     * Idles the main looper in 5 ms steps for up to 10 s, then fails if the task is still open. It
     * returns the same task so callers can check its result.
     */
    private fun <T> await(task: Task<T>): Task<T> {
        val deadline = System.currentTimeMillis() + 10_000
        while (!task.isComplete && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue("task did not complete", task.isComplete)
        return task
    }

    @Test
    fun requestsAndRemovesLocationUpdates() {
        val client = FusedLocationProviderClient(context)
        val intent = pendingIntent("updates")
        val request = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 5_000).build()

        assertTrue(await(client.requestLocationUpdates(request, intent)).isSuccessful)
        // The service stores the request under the PendingIntent it was registered with, keeping
        // the 5 s interval from the builder.
        assertEquals(5_000L, PlayServicesLocationService.get().locationUpdates[intent]?.intervalMillis)

        assertTrue(await(client.removeLocationUpdates(intent)).isSuccessful)
        // Removal is by PendingIntent alone and drops the key entirely.
        assertFalse(PlayServicesLocationService.get().locationUpdates.containsKey(intent))
    }

    @Test
    fun addsGeofencesAndRemovesThemByPendingIntent() {
        val client = ActivityRecognitionClient(context)
        val intent = pendingIntent("geofences")
        val geofence = Geofence.Builder()
            .setRequestId("entrance")
            .setCircularRegion(51.5, -0.12, 50f)
            .setExpirationDuration(Geofence.NEVER_EXPIRE)
            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT)
            .build()
        val request = GeofencingRequest.Builder().addGeofence(geofence).build()

        assertTrue(await(client.requestActivityUpdates(request, intent)).isSuccessful)
        // The service keeps the request's geofences under the intent, checked here by request id.
        assertEquals(listOf("entrance"), PlayServicesLocationService.get().geofences[intent]?.map { it.requestId })

        assertTrue(await(client.removeActivityUpdates(intent)).isSuccessful)
        assertFalse(PlayServicesLocationService.get().geofences.containsKey(intent))
    }

    @Test
    fun geofencesWithLocationOffFailAsNotAvailable() {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Turns location off through the LocationManager shadow, which the geofence request is
        // expected to fail on.
        shadowOf(locationManager).setLocationEnabled(false)
        val intent = pendingIntent("geofences-off")
        val request = GeofencingRequest.Builder().addGeofence(
            Geofence.Builder().setRequestId("gate").setCircularRegion(51.5, -0.12, 50f)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build()
        ).build()

        val task = await(ActivityRecognitionClient(context).requestActivityUpdates(request, intent))

        assertFalse(task.isSuccessful)
        // The failure carries its status through the ApiException, which is geofence-not-available
        // here.
        assertEquals(GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE, (task.exception as ApiException).statusCode)
        // A failed request leaves nothing registered under its intent.
        assertFalse(PlayServicesLocationService.get().geofences.containsKey(intent))
    }

    @Test
    fun settingsCheckGivesTheSettingsResponse() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val request = LocationSettingsRequest.Builder()
            .addLocationRequest(LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, 1_000).build())
            .build()

        // SettingsClient is built from an Activity here, and the check succeeds with location on.
        val task = await(SettingsClient(activity).checkLocationSettings(request))

        assertTrue(task.isSuccessful)
        val response: LocationSettingsResponse = task.result
        assertTrue(response.locationSettingsStates!!.isLocationPresent)
    }

    @Test
    fun settingsFailureWithResolutionReachesActivityCallerAsResolvableException() {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // With location off, the settings check fails in a way that needs a resolution.
        shadowOf(locationManager).setLocationEnabled(false)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val results = mutableListOf<Exception?>()

        activity.ptrHandleLocationRequest { results.add(it) }
        val deadline = System.currentTimeMillis() + 10_000
        // The callback has no Task to await, so the loop idles the main looper until a result
        // arrives or 10 s pass.
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }

        // The callback fires exactly once. The cast fails the test if the exception is not a
        // ResolvableApiException.
        assertEquals(1, results.size)
        val exception = results[0] as ResolvableApiException
        assertEquals(CommonStatusCodes.RESOLUTION_REQUIRED, exception.statusCode)
    }
}
