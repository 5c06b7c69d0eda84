/*
 * Receives Google Play services geofencing intents and forwards enter and exit events to listeners
 * kept in a static set shared by all instances. handleBroadcast parses the event and logs errors.
 * It continues only when the Pointr instance exists and its state is not OFF. The triggering
 * geofence request ids and the transition then go to each listener on a thread of its own.
 */
package com.brabevel.core.receiver;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import android.content.Context;
import android.content.Intent;

import com.brabevel.core.management.Pointr;
import com.brabevel.core.nativecore.wrappers.Plog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class GpsGeofenceBroadcastReceiver extends PointrBroadcastReceiver {

    /**
     * Static, so listeners added through any instance or none receive events. Adding the same
     * listener twice keeps one entry, and iteration tolerates concurrent adds and removes.
     */
    private static final Set<Listener> geofenceListeners = new CopyOnWriteArraySet<>();

    public interface Listener {
        /**
         * Will be called on a new thread when a geofencing event was triggered.
         * @param geofenceIds geofence ids which triggered the geofence event
         * @param geofenceTransition 1 for enter, 2 for exit
         */
        void onGeofenceEvent(List<String> geofenceIds, int geofenceTransition);
    }

    public static void addStaticListener(GpsGeofenceBroadcastReceiver.Listener listener) {
        geofenceListeners.add(listener);
    }

    /**
     * Only transitions 1 and 2 reach listeners; any other value is logged and dropped.
     */
    private void handleReceivedEventAndPassToListeners(GeofencingEvent geofencingEvent) {
        int geofenceTransition = geofencingEvent.getGeofenceTransition();
        // 1 = enter, 2 = exit
        if (geofenceTransition == 1
                || geofenceTransition == 2) {
            // Get the geofences that were triggered.
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
            // Ids follow the order of the triggering geofences. For example, fences A and B
            // entering give [A, B] with transition 1.
            List<String> triggeringGeoFenceIds = new ArrayList<>();

            for (Geofence segment : triggeringGeofences) {
                triggeringGeoFenceIds.add(segment.getRequestId());
            }
            if (geofenceTransition == 1) {
                Plog.v("Google geofence event is enter");
            } else {
                Plog.v("Google geofence event is exit");
            }
            Plog.v("The ids of the triggered geofences are : " + triggeringGeoFenceIds.toString());

            notifyEvent(triggeringGeoFenceIds, geofenceTransition);
        } else {
            Plog.w("The geofence event is not of the recorded events");
        }
    }

    /**
     * Starts a new thread per listener per event. An exception from one listener is logged and
     * does not affect the others.
     */
    private void notifyEvent(List<String> triggeringGeoFenceIds, int geofenceTransition) {
        for (Listener listener : geofenceListeners) {
            new Thread(() -> {
                try {
                    listener.onGeofenceEvent(triggeringGeoFenceIds, geofenceTransition);
                    Plog.v("Done notifying" + listener.getClass().getSimpleName());
                } catch (Exception e) {
                    Plog.w("Exception while notifying - " + e.getMessage());
                }
            }).start();
        }
    }

    public static void removeStaticListener(GpsGeofenceBroadcastReceiver.Listener listener) {
        geofenceListeners.remove(listener);
    }

    @Override
    public void handleBroadcast(Context context, Intent intent) {
        // Stays null if parsing throws, which falls through to the -1 error log below.
        GeofencingEvent geofencingEvent = null;
        try {
            geofencingEvent = GeofencingEvent.fromIntent(intent);
        } catch (Exception e) {
            Plog.e("Cannot get geofencing event. Due to: " + e.getMessage());
        }

        if (geofencingEvent != null) {
            if (geofencingEvent.hasError()) {
                Plog.e("Geofencing event has error. The error code is: " + geofencingEvent.getErrorCode());
            } else {
                Plog.v("Got the google geofence event");
                // A null Pointr or the OFF state discards the event after logging, so nothing is
                // queued for later.
                if (Pointr.getPointr() != null && Pointr.getPointr().getState() != Pointr.State.OFF) {
                    handleReceivedEventAndPassToListeners(geofencingEvent);
                } else {
                    Plog.w("Pointr is not running, cannot do GPS geofencing");
                }
            }
        } else {
            Plog.e("Geofencing event has error. The error code is: -1");
        }
    }
}
