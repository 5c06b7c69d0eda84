package com.brabevel.core.management;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brabevel.core.management.interfaces.Advertiser;
import com.brabevel.core.management.models.Level;
import com.brabevel.core.positioning.model.CalculatedPosition;
import com.brabevel.core.positioning.model.DisplayBeacon;
import com.brabevel.core.positioning.model.PositioningTypes;
import com.brabevel.core.util.JniAccess;

import java.util.List;

/**
 * <p>
 *     The PositioningManager is responsible for managing and controlling the Positioning Service, of the SDK
 *     <br><br>
 *     To get informed about state changes of the Positioning service, you may implement the {@link PositioningManager.Listener} to observe the state changes.<br>
 * </p>
 * @see Pointr
 * @see PositioningManager.Listener
 */
@JniAccess(method = "constructor", source = "PositionManagerListenerWrapper.hpp")
public interface PositioningManager extends Advertiser<PositioningManager.Listener> {

    /**
     * <p>
     *     Get the last calculated positon of the positioning service.<br>
     *     <br><br>
     *     When the position service does not know the last postion, this will return null.
     * </p>
     * @return last calculated position of the postioning service
     */
    @Nullable
    CalculatedPosition getCurrentCalculatedPosition();

    /**
     * <p>
     *     Feed the positioning manager with an external cacluated position.
     * </p>
     * @param externalProviderPosition the position of your external provider
     * @see CalculatedPosition
     */
    void feedExternalCalculatedPosition(@NonNull final CalculatedPosition externalProviderPosition);

    /**
     * <p>
     *     Get the last valid calculated position of the positioning service.
     * </p>
     * @return last valid calculated position of the positioning service
     */
    CalculatedPosition getLastValidCalculatedPosition();

    /**
     * @return the current state of the positioning service
     */
    PositioningTypes.PositioningServiceState getState();

    /**
     * <p>
     *     the listener interface for receiving events of @see PositioningManager.<br>
     *     The class that is interested in processing a Positioning event
     *     implements this interface, and the object created with that class is registered with a component
     * </p>
     * @see PositioningManager
     */
    @JniAccess(method = "constructor", source = "PositionManagerListenerWrapper.hpp")
    interface Listener extends PTRListener {

        /**
         * <p>
         *     Callback method to be notified of calculated position<br>
         *     The invoked method is: {@link Listener#onPositioningManagerCalculatedPosition(CalculatedPosition)}
         * </p>
         * @param calculatedPosition the supplied calculated position.
         * @see CalculatedPosition
         */
        default void onPositioningManagerCalculatedPosition(CalculatedPosition calculatedPosition) {
            
        }

        /**
         * <p>
         *     Callback method to be notified of change of {@link PositioningTypes.PositioningServiceState}<br>
         *     The invoked method is: {@link Listener#onPositioningManagerPositioningServiceStateChangedTo(PositioningTypes.PositioningServiceState)}
         * </p>
         * @param state the supplied state of the positioning manager.
         * @see PositioningTypes.PositioningServiceState
         */
        default void onPositioningManagerPositioningServiceStateChangedTo(@NonNull PositioningTypes.PositioningServiceState state) {
            
        }

        /**
            <p>
                Fired when the positioned level has changed
            </p>
         * @param level level that has been detected
         */
        default void onPositioningManagerDetectedPositionLevelChange(@NonNull Level level) {
            
        }
        
    }

    /**
     * Listener for the beacons chosen by the positioning service, see {@link DebugListener#onChosenBeacons(List)} <br>
     */
    @JniAccess(source = "PositionManagerListenerWrapper")
    interface DebugListener {

        /**
         * DebugListener does not extend PTRListener, so it cannot be registered through
         * Advertiser<Listener>. Unlike the Listener callbacks, this method has no default body.
         * Implementers must define it, and its single abstract method allows a lambda. The list is
         * declared non-null.
         */
        void onChosenBeacons(@NonNull List<DisplayBeacon> chosenBeacons);
    }

}
