package com.brabevel.ui.map.models

import com.brabevel.core.management.models.Level

/**
 * Answers the pin joystick's questions about what the map currently shows.
 */
interface JoystickListener {

    fun onJoystickRequestedDisplayedLevel(): Level?

    fun onJoystickRequestedDisplayedRotation(): Double?
}
