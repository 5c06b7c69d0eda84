/*
 * Checks that the info and exit buttons reach listeners registered on the widget in tap order, and
 * that exit removes the widget from its host.
 */
package com.brabevel.ui

import android.widget.ImageView
import android.widget.TextView
import com.brabevel.ui.map.models.events_listeners.ExitButtonEventsListener
import com.brabevel.ui.map.models.events_listeners.InfoButtonEventsListener
import com.brabevel.ui.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WidgetButtonsTest : WidgetTestBase() {

    @Test
    fun infoAndExitButtonsCallTheirHandlersAndExitLeavesTheWidget() {
        startWidget(configuration = PTRMapWidgetConfiguration().apply { isInfoButtonEnabled = true })
        val clicks = mutableListOf<String>()
        // One object implements both listener interfaces and is registered with a single
        // addListener call.
        widget.addListener(object : ExitButtonEventsListener, InfoButtonEventsListener {
            override fun onExitClicked(mapWidget: PTRMapWidgetFragment, exitButton: TextView) { clicks += "exit" }
            override fun onInfoButtonClicked(mapWidget: PTRMapWidgetFragment, infoButton: ImageView) { clicks += "info" }
        })
        val binding = widget.mapWidgetBinding!!
        waitFor("the info and exit buttons") { binding.infoButton.isShown && binding.exitBtn.isShown }
        binding.infoButton.performClick()
        binding.exitBtn.performClick()
        // Checked with no idling in between, so both handlers must run within performClick.
        assertEquals(listOf("info", "exit"), clicks)
        waitFor("the widget to leave") { !widget.isAdded }
    }
}
