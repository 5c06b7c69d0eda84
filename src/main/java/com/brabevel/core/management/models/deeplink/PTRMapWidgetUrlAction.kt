/*
 * Turns a deeplink action string into an enum constant by capitalising its first character and
 * looking it up by name. Any string that does not match falls back to Maps.
 */
package com.brabevel.core.management.models.deeplink

import java.util.Locale

/**
 * Action deeplink.
 */
enum class PTRMapWidgetUrlAction {
	Maps,
	Wayfinding,
	Mcar,
	Car;

	companion object{
		fun getActionFromString(action: String): PTRMapWidgetUrlAction {
			return try {
				var uppercaseAction: String = action
				if (uppercaseAction.isNotEmpty()) {
					// Only the first character changes, so "car" becomes "Car", while "CAR" stays
					// as it is and later yields Maps.
					uppercaseAction = (if (Character.isLowerCase(uppercaseAction[0])) uppercaseAction[0].toString().uppercase(Locale.getDefault()) else uppercaseAction.substring(0, 1)) +
							uppercaseAction.substring(1)
				}
				// When nothing matches, including an empty string, valueOf throws, and the catch
				// block then returns Maps.
				valueOf(uppercaseAction)
			} catch (e: IllegalArgumentException) {
				Maps
			}
		}
	}
}
