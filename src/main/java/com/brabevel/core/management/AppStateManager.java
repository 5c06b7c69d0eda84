package com.brabevel.core.management;

import com.brabevel.core.management.interfaces.Advertiser;
import com.brabevel.core.management.interfaces.PointrManager;
import com.brabevel.core.util.JniAccess;

/**
 * <p>
 *     The AppStateManager is responsible for managing and providing information about the state of the Android Application it belongs to.<br>
 *
 *     Implement the {@link AppStateManager.Listener} to be notified when the Application state changed.
 * </p>
 * 
 * @see AppStateManager.Listener 
 */
public interface AppStateManager extends PointrManager, Advertiser<AppStateManager.Listener> {

    /**
     * Get the current Application state
     * @return the current application state
     */
    int getAppState();

    /**
     * <p>
     *     The listener interface for receiving app state manager events.<br>
     *     The class that is interested in processing an app state manager event implements this interface, <br>
     *     and the object created with that class is registered with a component
     * </p>
     * @see AppStateManager
     */
    @JniAccess(source = "AppStateManagerListenerWrapper.hpp")
    interface Listener extends PTRListener {

        /**
         * <p>
         *     Invoked when AppState changed
         * </p>
         * @param state the current state of the application
         */
        void onAppStateManagerChangeState(int state);
    }
}
