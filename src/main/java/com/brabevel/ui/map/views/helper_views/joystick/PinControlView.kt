/*
 * Builds a panel for steering a pin: a PinJoystickView square at the start edge and a row of
 * buttons chained from the end edge toward the start (indoor, GPS, site, building, level). Each
 * button reads either the map camera centre or Pointr's site and position data, then hands the
 * chosen value to one of PinJoystickView's change methods. The view is also the joystick's
 * listener and answers its requests for the displayed level and rotation through mapDataWorker.
 * mapDataWorker is assigned from outside after construction and cleared on detach; while it is
 * null, only the site button and the worker-independent lookups still act.
 */
package com.brabevel.ui.map.views.helper_views.joystick

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.ui.R
import com.brabevel.ui.map.models.JoystickListener
import com.brabevel.ui.map.workers.MapDataWorker
import com.brabevel.ui.util.dpToPx
import java.lang.ref.WeakReference

/**
 * JvmOverloads generates the one-, two- and three-argument constructors, so the view can be
 * created in code or inflated from XML.
 */
class PinControlView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr), JoystickListener {

    companion object {
        private const val DEFAULT_PIN_PANEL_SIZE = 100
        private const val DEFAULT_FLOOR_CHANGE_BUTTON_SIZE = 52
    }
    internal var pinJoystickView: PinJoystickView
    /**
     * Held weakly and read through get() at every use, so a collected worker makes every lookup
     * return null and every handler return early.
     */
    var mapDataWorker: WeakReference<MapDataWorker>? = null

    init {
        pinJoystickView = PinJoystickView(context)
        // Registering here lets the joystick call the two listener overrides at the bottom of this
        // class.
        pinJoystickView.addListener(this)
        pinJoystickView.id = View.generateViewId()
        var layoutParams = LayoutParams(DEFAULT_PIN_PANEL_SIZE.dpToPx(), DEFAULT_PIN_PANEL_SIZE.dpToPx())
        layoutParams.addRule(ALIGN_PARENT_START)
        pinJoystickView.layoutParams = layoutParams
        addView(pinJoystickView)

        var indorButton = Button(context)
        indorButton.id = View.generateViewId()
        // The indoor button is the only one pinned to the end edge; every other button is placed
        // by START_OF relative to its neighbour, so it anchors the whole row.
        layoutParams = LayoutParams(60.dpToPx(), DEFAULT_FLOOR_CHANGE_BUTTON_SIZE.dpToPx())
        layoutParams.addRule(ALIGN_PARENT_END)
        indorButton.setOnClickListener {
            // Walks worker, widget, fragment and map; if any link is missing the click does
            // nothing.
            val mapLibreMap = mapDataWorker?.get()?.mapWidget?.get()?.mapFragment?.mapLibreMap ?: return@setOnClickListener
            val target = mapLibreMap.get()?.cameraPosition?.target ?: return@setOnClickListener
            // The camera target is the centre of the visible map, passed with the level the worker
            // shows, which may be null.
            pinJoystickView.changeInd(target.latitude, target.longitude, mapDataWorker?.get()?.level)
        }
        indorButton.layoutParams = layoutParams
        indorButton.text = context.getString(R.string.indoor_str)
        addView(indorButton)

        var gpsButton = Button(context)
        gpsButton.id = View.generateViewId()
        layoutParams = LayoutParams(60.dpToPx(), DEFAULT_FLOOR_CHANGE_BUTTON_SIZE.dpToPx())
        gpsButton.setOnClickListener {
            val mapLibreMap = mapDataWorker?.get()?.mapWidget?.get()?.mapFragment?.mapLibreMap ?: return@setOnClickListener
            val target = mapLibreMap.get()?.cameraPosition?.target ?: return@setOnClickListener
            // Same as the indoor button, but passes the displayed site instead of a level.
            pinJoystickView.changeGps(target.latitude, target.longitude, mapDataWorker?.get()?.site)
        }
        gpsButton.layoutParams = layoutParams
        gpsButton.text = "GPS"
        // The GPS button sits directly on the start side of the indoor button.
        layoutParams.addRule(START_OF, indorButton.id)
        addView(gpsButton)

        var siteButton = Button(context)
        siteButton.id = View.generateViewId()
        layoutParams = LayoutParams(DEFAULT_FLOOR_CHANGE_BUTTON_SIZE.dpToPx(), DEFAULT_FLOOR_CHANGE_BUTTON_SIZE.dpToPx())
        siteButton.setOnClickListener {
            val dialogBuilder = AlertDialog.Builder(context, R.style.Theme_AppCompat_Dialog_Alert)
            dialogBuilder.setTitle("Select site")
            // The dialog row index is used directly as an index into sites.
            dialogBuilder.setItems(sites.map { it.name } .toTypedArray()) { _: DialogInterface, id: Int ->
                // The site list is read again when an item is picked
                pinJoystickView.changeSite(sites[id])
                return@setItems
            }
            dialogBuilder.show()
        }
        layoutParams.addRule(START_OF, gpsButton.id)
        siteButton.layoutParams = layoutParams
        siteButton.text = "S"
        addView(siteButton)

        var buildingButton = Button(context)
        buildingButton.id = View.generateViewId()
        layoutParams = LayoutParams(DEFAULT_FLOOR_CHANGE_BUTTON_SIZE.dpToPx(), DEFAULT_FLOOR_CHANGE_BUTTON_SIZE.dpToPx())
        buildingButton.setOnClickListener {
            val dialogBuilder = AlertDialog.Builder(context, R.style.Theme_AppCompat_Dialog_Alert)
            // The site from the latest calculated position wins; the displayed site is the
            // fallback, and with neither no dialog opens.
            val site = Pointr.getPointr()?.positioningManager?.currentCalculatedPosition?.site ?: mapDataWorker?.get()?.site ?: return@setOnClickListener
            // Captured once, so the picked index refers to the same list the dialog showed.
            val buildings = site.buildings
            dialogBuilder.setTitle("Select building")
            dialogBuilder.setItems(buildings.map { it.name } .toTypedArray()) { _: DialogInterface, id: Int ->
                pinJoystickView.changeBuilding(buildings[id])
                return@setItems
            }
            dialogBuilder.show()
        }
        layoutParams.addRule(START_OF, siteButton.id)
        buildingButton.layoutParams = layoutParams
        buildingButton.text = "B"
        addView(buildingButton)

        var levelButton = Button(context)
        levelButton.id = View.generateViewId()
        layoutParams = LayoutParams(DEFAULT_FLOOR_CHANGE_BUTTON_SIZE.dpToPx(), DEFAULT_FLOOR_CHANGE_BUTTON_SIZE.dpToPx())
        levelButton.setOnClickListener {
            val dialogBuilder = AlertDialog.Builder(context, R.style.Theme_AppCompat_Dialog_Alert)
            // Same fallback order as the building button, one level down; rows are labelled with
            // each level's shortName.
            val building = Pointr.getPointr()?.positioningManager?.currentCalculatedPosition?.building ?: mapDataWorker?.get()?.building ?: return@setOnClickListener
            val levels = building.levels
            dialogBuilder.setTitle("Select level")
            dialogBuilder.setItems(levels.map { it.shortName } .toTypedArray()) { _: DialogInterface, id: Int ->
                pinJoystickView.changeLevel(levels[id])
                return@setItems
            }
            dialogBuilder.show()
        }
        layoutParams.addRule(START_OF, buildingButton.id)
        levelButton.layoutParams = layoutParams
        levelButton.text = "L"
        addView(levelButton)

    }

    /**
     * Rebuilt on every read; it is empty when Pointr or its site manager is unavailable, which
     * gives an empty dialog.
     */
    private val sites: Array<Site>
        get() = Pointr.getPointr()?.siteManager?.getSites()?.toTypedArray() ?: emptyArray()

    /**
     * Unregisters so the joystick stops calling back into a detached view, and drops the worker;
     * after reattaching, the worker must be assigned again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pinJoystickView.removeListener()
        mapDataWorker = null
    }

    /**
     * Null when no worker is set or it has been collected.
     */
    override fun onJoystickRequestedDisplayedLevel(): Level? {
        return mapDataWorker?.get()?.level
    }

    /**
     * Read from the map fragment; null if any link in the chain is missing.
     */
    override fun onJoystickRequestedDisplayedRotation(): Double? {
        return mapDataWorker?.get()?.mapWidget?.get()?.mapFragment?.rotationalDirection
    }
}
