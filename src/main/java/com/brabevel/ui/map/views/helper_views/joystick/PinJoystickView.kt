/*
 * Draws a circular joystick and turns drags on it into a simulated position that is fed to the
 * positioning manager. A drag stores the touch point, and onDraw clamps it to the joystick circle.
 * A runnable on a background handler thread reposts itself and calls relayPosition about every 100
 * ms, which moves the current position in proportion to the touch offset and passes it on. The
 * change methods set the site, building and level the position belongs to, recompute it and
 * restart the relay loop. Touch handling, the relay and the setters are synchronized on the view
 * because the relay runs off the main thread.
 */
package com.brabevel.ui.map.views.helper_views.joystick

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.os.Handler
import android.os.HandlerThread
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.PositioningManager
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.positioning.model.CalculatedPosition
import com.brabevel.core.positioning.model.PositioningTypes
import com.brabevel.ui.R
import com.brabevel.ui.map.models.JoystickListener
import java.lang.ref.WeakReference
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

class PinJoystickView @JvmOverloads constructor(context: Context, attrs : AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    companion object {
        val TAG: String = PinJoystickView::class.java.simpleName
        /**
         * Degrees of latitude or longitude moved per tick when the touch offset equals the center
         * coordinate, that is half the view width or height.
         */
        private const val BASE_SPEED = 0.000_01f
    }

    private var joystickSite : Site? = null
    private var joystickBuilding : Building? = null
    private var joystickLevel : Level? = null


    /**
     * Looked up on each access, so it is null whenever Pointr.getPointr() returns null, and
     * positions are then fed nowhere.
     */
    private val positionManager : PositioningManager?
        get() {
            Pointr.getPointr()?.let {
                return it.positioningManager
            }
            return null
        }

    /**
     * Started at construction, and touchHandler is bound to its looper, so the relay runnable runs
     * off the main thread.
     */
    private val touchHandlerThread = HandlerThread("TouchHandlerThread").apply { this.start() }

    private val touchPaint : Paint
    /**
     * Touch point in view pixels. onMeasure and a release reset it to center, and a centered touch
     * means no movement.
     */
    private val touch = PointF()

    private val bgPaint : Paint
    private val center = Point()

    private var current = CalculatedPosition()

    private val touchHandler = Handler(touchHandlerThread.looper)
    private var handlerRunnable : Runnable? = null
    /**
     * Held weakly so the view does not keep the listener alive. The listener supplies the map
     * rotation, and without it updateLocation changes nothing.
     */
    private var listener : WeakReference<JoystickListener>? = null

    private var viewWidth = 0
    private var viewHeight = 0
    private var joystickRadius = 0

    /**
     * Clamps the touch onto the joystick circle while keeping its direction: with center
     * (200,200), radius 150 and touch (500,200), the hypotenuse is 300 and x becomes
     * 150*300/300+200 = 350.
     */
    @Synchronized
    private fun normalizeTouch() {
        val horizontalDistance = touch.x - center.x
        val verticalDistance = touch.y - center.y
        val hypotenuse = sqrt((horizontalDistance * horizontalDistance + verticalDistance * verticalDistance).toDouble())

        if (hypotenuse > joystickRadius) {
            touch.x = (joystickRadius * (touch.x - center.x) / hypotenuse + center.x).toFloat()
            touch.y = (joystickRadius * (touch.y - center.y) / hypotenuse + center.y).toFloat()
        }
    }

    /**
     * Called from the runnable about every 100 ms: recomputes current from the touch offset, then
     * feeds it to the positioning manager even if it did not change.
     */
    @Synchronized
    private fun relayPosition() {
        updateLocation()
        this.positionManager?.feedExternalCalculatedPosition(current)

    }

    /**
     * Derives the new position from the anchor chosen below plus the rotated touch offset. It must
     * run under the view's lock, which every caller holds.
     */
    private fun updateLocation(shouldForce : Boolean = false) {
        // moves the position proportionally to the touch offset from the center
        val diffX = (touch.x - center.x) / center.x * BASE_SPEED
        val diffY = (touch.y - center.y) / center.y * BASE_SPEED

        // shouldForce lets the change methods recompute even with a centered touch, for example to
        // move onto a new site's center.
        if (diffX != 0f || diffY != 0f || !current.isValid() || shouldForce) {

            var lat: Double
            var lon: Double
            var positionType : CalculatedPosition.PositionType
            // Indoor branch: keeps the current coordinates when already on this level or in this
            // building; otherwise starts from the center of the building's enclosing circle.
            if (joystickLevel != null && joystickLevel!!.index != PositioningTypes.INVALID_INTEGER) {
                val building = joystickLevel!!.building

                if (current.level != null && current.level == joystickLevel) {
                    lat = current.lat
                    lon = current.lon
                } else {
                    val bBox = building.geometry.enclosingCircle
                    lat = bBox.center.lat
                    lon = bBox.center.lon

                    if (current.building == joystickLevel!!.building) {
                        lat = current.lat
                        lon = current.lon
                    }
                }

                positionType = CalculatedPosition.PositionType.INDOOR
            } else {
                // With no valid level and no site there is nothing to anchor to, so current is
                // left as it is.
                val site = joystickSite ?: return
                val bBox = site.geometry.boundingBox
                lat = (bBox.northLatitude + bBox.southLatitude) / 2
                lon = (bBox.eastLongitude + bBox.westLongitude) / 2

                if (current.site != null && current.site == site) {
                    lat = current.lat
                    lon = current.lon
                }

                positionType = CalculatedPosition.PositionType.OUTDOOR
            }

            // Nothing below runs unless a listener is attached and returns a rotation, so without
            // one current is never replaced here.
            listener?.get()?.onJoystickRequestedDisplayedRotation()?.let {

                val rotationAngleRad = Math.toRadians(it)

                val cross = (List(size = 2, init = {when (it) {0 -> {diffX}
                    else -> {diffY}}}).map {it.toDouble()})

                // Rotates the screen offset by the map rotation. At rotation 0 this gives (diffY,
                // diffX), so dragging down lowers latitude and dragging right raises longitude.
                val displayedCross = cross.let {
                    (listOf(it[0] * sin(rotationAngleRad) + it[1] * cos(rotationAngleRad), it[0] * cos(rotationAngleRad) - it[1] * sin(rotationAngleRad)))
                }

                lat -= displayedCross[0]
                lon += displayedCross[1]

                val rawAngleRad = atan2(diffY.toDouble(), diffX.toDouble())
                val angleDeg = Math.toDegrees(rawAngleRad)

                // atan2 measures from screen right with y pointing down. Straight up gives -90,
                // and (-90+450)%360 = 0, which is north. Right gives 0, which becomes 90, east.
                val actualRotation = ((angleDeg + 360 + 90) % 360) // translate raw angle degree to heading degree

                val rawHeadingRad = (Math.toRadians(actualRotation.toDouble())).toFloat()

                // Joystick positions carry accuracy 5.0 and a heading accuracy of PI with class
                // LOW. The heading adds the map rotation back.
                current = CalculatedPosition(lat, lon, joystickSite, joystickBuilding, joystickLevel, positionType, 5.0, rawHeadingRad + rotationAngleRad, Math.PI, CalculatedPosition.HeadingAccuracyClass.LOW, null)
            }
        }        
    }

    /**
     * Replaces any previous listener, because only one is kept.
     */
    fun addListener(listener : JoystickListener) {
        this.listener = WeakReference(listener)
    }

    @Synchronized
    fun changeBuilding(building : Building?) {
        // Only a change of building acts. A different non-null building, other than the one whose
        // identifier is compared here, is handled through its default level.
        if (building != joystickBuilding) {
            if (building == null || building.identifier == "00000000-0000-0000-0000-000000000000") {
                joystickBuilding = null
                joystickLevel = null
                updateLocation(true)
                handlerRunnable?.let {
                    touchHandler.removeCallbacks(it)
                    touchHandler.post(it)
                }
            } else {
                changeLevel(building.defaultLevel)
            }
        }
    }

    @Synchronized
    fun changeGps(latitude : Double, longitude : Double, site : Site?) {
        joystickSite = site
        joystickBuilding = null
        joystickLevel = null
        // Pushed straight to the manager with high heading accuracy before updateLocation
        // recomputes it. updateLocation keeps these coordinates because the site matches.
        setPosition(CalculatedPosition(latitude, longitude, joystickSite, joystickBuilding, joystickLevel, CalculatedPosition.PositionType.OUTDOOR, 5.0, 0.0, Math.PI / 32, CalculatedPosition.HeadingAccuracyClass.HIGH, null))
        updateLocation(true)
        handlerRunnable?.let {
            touchHandler.removeCallbacks(it)
            touchHandler.post(it)
        }
    }

    @Synchronized
    fun changeInd(latitude : Double, longitude : Double, level : Level?) {
        joystickSite = level?.building?.site
        joystickBuilding = level?.building
        joystickLevel = level
        // A null level also leaves the site null, so updateLocation returns early and the position
        // set here stays.
        setPosition(CalculatedPosition(latitude, longitude, joystickSite, joystickBuilding, joystickLevel, if (level != null) CalculatedPosition.PositionType.INDOOR else CalculatedPosition.PositionType.OUTDOOR, 5.0, 0.0, Math.PI * 1/32, CalculatedPosition.HeadingAccuracyClass.HIGH, null))
        updateLocation(true)
        handlerRunnable?.let {
            touchHandler.removeCallbacks(it)
            touchHandler.post(it)
        }
    }

    @Synchronized
    fun changeLevel(level : Level?) {
        if (joystickLevel != level) {
            joystickLevel = level
            joystickBuilding = level?.building
            // joystickSite is assigned before changeSite, so changeSite sees the same site and
            // returns without clearing the level and building just set.
            level?.building?.site?.let {
                joystickSite = it
                changeSite(it)
            }

            updateLocation(true)
            handlerRunnable?.let {
                touchHandler.removeCallbacks(it)
                touchHandler.post(it)
            }
        }
    }

    @Synchronized
    fun changeSite(site: Site?) {
        // Moving to another site drops level and building, so updateLocation anchors to the site's
        // bounding-box center unless current already lies in it.
        if (site != joystickSite) {
            joystickLevel = null
            joystickBuilding = null
            joystickSite = site
            updateLocation(true)
            handlerRunnable?.let {
                touchHandler.removeCallbacks(it)
                touchHandler.post(it)
            }
        }
    }

    @Synchronized
    fun getPosition() : CalculatedPosition { return current }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Stops the relay loop and the thread. The handler cannot be reused afterwards because its
        // looper has quit.
        handlerRunnable?.let {
            touchHandler.removeCallbacks(it)
        }
        handlerRunnable = null
        touchHandlerThread.quitSafely()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.drawCircle(
                (viewWidth / 2).toFloat(),
                (viewHeight / 2).toFloat(),
                joystickRadius.toFloat(),
                bgPaint
        )
        
        // Clamping happens at draw time, so an ACTION_MOVE outside the circle is stored raw until
        // the next frame.
        normalizeTouch()
        
        // Thumb with a fixed 50 px radius drawn at the clamped touch.
        canvas.drawCircle(
                touch.x,
                touch.y,
                50f,
                touchPaint
        )
    }

    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        viewWidth = View.resolveSizeAndState(
                paddingStart + paddingEnd + suggestedMinimumWidth, widthMeasureSpec, 1
        )
        viewHeight = View.resolveSizeAndState(
                paddingTop + paddingBottom + suggestedMinimumHeight, heightMeasureSpec, 1
        )
        // Re-centering the touch on every measure discards any drag that is in progress.
        center.set(viewWidth / 2, viewHeight / 2)
        touch.set(center.x.toFloat(), center.y.toFloat())

        setMeasuredDimension(viewWidth, viewHeight)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Integer halving happens before scaling: a 400x300 view gives 150*0.75 = 112 px.
        joystickRadius = (min(w,h) / 2 * 0.75).toInt()
    }

    @SuppressLint("ClickableViewAccessibility")
    @Synchronized
    override fun onTouchEvent(event: MotionEvent): Boolean {


        val action = event.action

        performClick()

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                // Removing the callbacks before posting keeps a single tick chain running when a
                // new press arrives.
                handlerRunnable?.let {
                    touchHandler.removeCallbacks(it)
                    touchHandler.post(it)
                }
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                touch.set(event.x, event.y)
                invalidate()
                return true
            }
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_OUTSIDE,
            MotionEvent.ACTION_UP -> {
                // Runs one tick immediately, so the last offset is applied before the touch is
                // re-centered. The run also schedules the next tick, and later ticks then relay
                // the position unchanged.
                handlerRunnable?.let {
                    touchHandler.removeCallbacks(it)
                    it.run()
                }
                touch.set((viewWidth / 2).toFloat(), (viewHeight / 2).toFloat())
                invalidate()
                return true
            }
            else -> {
                return super.onTouchEvent(event)
            }
        }
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

    fun removeListener() {
        listener = null
    }


    @Synchronized
    fun setHeadingAccuracyClass(headingAccuracyClass: CalculatedPosition.HeadingAccuracyClass) {
        // Copies current with only the heading accuracy class changed. The copy is not fed to the
        // manager until the next relay or setPosition.
        current = current.copy(headingAccuracyClass = headingAccuracyClass)
    }

    @Synchronized
    fun setPosition(current : CalculatedPosition) {
        // Stored and fed at once. Later ticks move on from this position if its site, building or
        // level matches the joystick's.
        this.current = current

        this.positionManager?.feedExternalCalculatedPosition(current)
    }

    init {
        // The runnable reposts itself before relaying, so the 100 ms chain continues until
        // removeCallbacks or onDetachedFromWindow stops it.
        handlerRunnable = object : Runnable {
            override fun run() {
                touchHandler.postDelayed(this, 100)
                relayPosition()
            }
        }
        tag = TAG

        touchPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        touchPaint.style = Paint.Style.FILL
        touchPaint.color = ContextCompat.getColor(context, R.color.blue)

        bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        bgPaint.color = ContextCompat.getColor(context, R.color.blue)
        // Alpha 76 of 255 makes the base circle translucent in the same color as the thumb.
        bgPaint.alpha = 76
    }


}
