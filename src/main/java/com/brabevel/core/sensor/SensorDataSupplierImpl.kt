/*
 * Streams the device's motion, magnetic and pressure sensor readings to native code over JNI. The
 * init block hands this listener to native code, and start() then finds which sensors exist, picks
 * a primary one by priority and registers for all of them on a dedicated handler thread.
 * onSensorChanged sends pressure straight on as an altitude update. Other readings are cached per
 * sensor, and one combined inertial update goes out on each primary-sensor event once every
 * available motion sensor has reported. start() and stop() are synchronized, and the started flag
 * makes repeated calls log and return.
 */
package com.brabevel.core.sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import androidx.annotation.Keep
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.JniAccess

/**
 * cppSensorDataSupplier becomes cppSupplier, the handle passed first to both native update
 * callbacks.
 */
class SensorDataSupplierImpl(cppSensorDataSupplier: CppSharedPtr, context: Context) : SensorEventListener  {

    @Keep
    private val wrapperSensorDataSupplier: CppSharedPtr
    private val cppSupplier: CppSharedPtr
    private val context: Context

    /**
     * The manager, thread and handler stay null until start() runs; stop() checks sensorManager
     * before touching the other two.
     */
    private var sensorManager: SensorManager? = null
    private var sensorThread: HandlerThread? = null
    private var handler: Handler? = null

    private var started: Boolean = false

    // These will be used to aggregate data from multiple axes
    private var accelerationValues: FloatArray? = null
    /**
     * Each array keeps its sensor's latest reading, and nothing in this class clears them. So an
     * update can mix readings of different ages, and null means that sensor has not reported yet.
     */
    private var magneticValues: FloatArray? = null
    private var rotationVectorValues: FloatArray? = null
    private var rotationRateValues: FloatArray? = null

    // Offset that converts sensor timestamps (nanoseconds since boot) to epoch seconds
    private val timeOffset: Double = (System.currentTimeMillis() * 1e-3) - (SystemClock.elapsedRealtimeNanos() * 1e-9)

    /**
     * Receives the supplied handle and this listener, and returns the handle stored in
     * wrapperSensorDataSupplier.
     */
    private external fun createAndSetNativeSensorDataSupplier0(ptrBeaconDataSupplier: CppSharedPtr, supplier: SensorDataSupplierImpl): CppSharedPtr
    /**
     * An array is passed as null when its sensor is absent from the device, and timestamp is in
     * epoch seconds.
     */
    private external fun onInertialSensorDataUpdated0(ptrSensorDataSupplier: CppSharedPtr, acceleration: FloatArray?, magneticField: FloatArray?, rotationRate: FloatArray?, rotationVector: FloatArray?, timestamp: Double)
    /**
     * Altitude is in meters and pressure in hPa, as SensorManager reports them.
     */
    private external fun onAltitudeDataUpdated0(ptrSensorDataSupplier: CppSharedPtr, altitude: Float, pressure: Float, timestamp: Double)

    /**
     * Filled by start() and only ever added to. A type present here means its cached array must be
     * non-null before an inertial update is sent.
     */
    private val availableSensors : HashSet<Int> = HashSet()

    // Sensor type whose events trigger an inertial data update
    private var primarySensorType = Sensor.TYPE_ACCELEROMETER


    /**
     * Always reports false.
     */
    @JniAccess(method = ["constructor"], source = ["SensorDataSupplierWrapper.h"])
    fun isSimulating(): Boolean {
        return false
    }

    /**
     * Property initializers above, including timeOffset and availableSensors, have already run by
     * the time this block hands this to native code.
     */
    init {
        Plog.v("SensorDataSupplier: Constructing...")
        cppSupplier = cppSensorDataSupplier
        this.context = context
        wrapperSensorDataSupplier = createAndSetNativeSensorDataSupplier0(cppSensorDataSupplier, this)
        Plog.v("SensorDataSupplier: Constructed.")
    }

    // SensorEventListener methods
    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {

    }

    /**
     * Registered with the handler from start(), so every call runs serially on sensorThread and
     * the cached arrays need no locking.
     */
    override fun onSensorChanged(event: SensorEvent) {

        // Example: with wall clock 1000.0 s and uptime 4.0 s at construction, timeOffset is 996.0,
        // so an event stamped 5,000,000,000 ns maps to 1001.0 s.
        val timestamp: Double = (event.timestamp * 1e-9) + timeOffset

        if (event.sensor.type == Sensor.TYPE_PRESSURE) {
            // Altitude is computed against standard sea-level pressure, so it is not corrected for
            // local weather.
            val altitude = SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, event.values[0])
            onAltitudeDataUpdated0(cppSupplier, altitude, event.values[0], timestamp)
            // Pressure never enters the inertial aggregation below.
            return
        }

        // Populate the values
        if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
            // A new array is built on every event, so an array already handed to native code is
            // never overwritten here.
            accelerationValues = floatArrayOf(event.values[0], event.values[1], event.values[2])
        } else if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
            magneticValues = floatArrayOf(event.values[0], event.values[1], event.values[2])
        } else if (event.sensor.type == Sensor.TYPE_GYROSCOPE) {
            rotationRateValues = floatArrayOf(event.values[0], event.values[1], event.values[2])
        } else if (event.sensor.type == Sensor.TYPE_GAME_ROTATION_VECTOR) {
            // The game rotation vector keeps four components, unlike the three-axis sensors.
            rotationVectorValues = floatArrayOf(event.values[0], event.values[1], event.values[2], event.values[3])
        }

        // Send the event only when we have values for all available sensors, when the event has timestamp of the primary sensor
        if ((event.sensor.type == primarySensorType)
                && (!availableSensors.contains(Sensor.TYPE_ACCELEROMETER) || (accelerationValues != null))
                && (!availableSensors.contains(Sensor.TYPE_MAGNETIC_FIELD) || (magneticValues != null))
                && (!availableSensors.contains(Sensor.TYPE_GYROSCOPE) || (rotationRateValues != null))
                && (!availableSensors.contains(Sensor.TYPE_GAME_ROTATION_VECTOR) || (rotationVectorValues != null))) {
            // Example: with all four motion sensors present and the game rotation vector as
            // primary, accelerometer, magnetometer and gyroscope events only refresh the cache.
            // The next rotation-vector event then sends all four arrays. On a device without a
            // magnetometer, magneticValues is passed as null.
            onInertialSensorDataUpdated0(cppSupplier, accelerationValues, magneticValues, rotationRateValues, rotationVectorValues, timestamp)
        }
    }

    /**
     * A second call while started logs and returns without registering again.
     */
    @Synchronized
    @JniAccess(method = ["constructor"], source = ["SensorDataSupplierWrapper.h"])
    fun start() {
        if (started) {
            Plog.v("Sensor Data Supplier is already started.")
            return
        }

        // Request the system service with the sensor manager
        sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

        // We start a new thread on which we handle the sensor updates

        sensorThread = HandlerThread("Sensor thread", Thread.MAX_PRIORITY)
        sensorThread!!.start()
        handler = Handler(sensorThread!!.looper)

        // Detect the available sensors
        if (sensorManager!!.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR) != null) {
            availableSensors.add(Sensor.TYPE_GAME_ROTATION_VECTOR)
        }
        if (sensorManager!!.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null) {
            availableSensors.add(Sensor.TYPE_GYROSCOPE)
        }
        if (sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            availableSensors.add(Sensor.TYPE_ACCELEROMETER)
        }
        if (sensorManager!!.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
            availableSensors.add(Sensor.TYPE_MAGNETIC_FIELD)
        }
        if (sensorManager!!.getDefaultSensor(Sensor.TYPE_PRESSURE) != null) {
            availableSensors.add(Sensor.TYPE_PRESSURE)
        }

        // Select the primary sensor from the available sensors, on which we will poll for updates
        if (availableSensors.contains(Sensor.TYPE_GAME_ROTATION_VECTOR)) {
            primarySensorType = Sensor.TYPE_GAME_ROTATION_VECTOR
        } else if (availableSensors.contains(Sensor.TYPE_GYROSCOPE)) {
            primarySensorType = Sensor.TYPE_GYROSCOPE
        } else if (availableSensors.contains(Sensor.TYPE_MAGNETIC_FIELD)) {
            primarySensorType = Sensor.TYPE_MAGNETIC_FIELD
        } else if (availableSensors.contains(Sensor.TYPE_ACCELEROMETER)) {
            primarySensorType = Sensor.TYPE_ACCELEROMETER
        }

        // This is only a warning, and start continues with whatever sensors exist.
        if (!availableSensors.contains(Sensor.TYPE_ACCELEROMETER) || !availableSensors.contains(Sensor.TYPE_GYROSCOPE)) {
            Plog.e("Some critical sensors are not available on this device - positioning accuracy will be low")
        }

        // Sample the sensors every 20 ms
        sensorManager!!.registerListener(this, sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 20000, handler)
        // A rate of 20000 microseconds is one sample per 20 ms, about 50 Hz, and all five
        // registrations share the same handler.
        sensorManager!!.registerListener(this, sensorManager!!.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), 20000, handler)
        sensorManager!!.registerListener(this, sensorManager!!.getDefaultSensor(Sensor.TYPE_PRESSURE), 20000, handler)
        sensorManager!!.registerListener(this, sensorManager!!.getDefaultSensor(Sensor.TYPE_GYROSCOPE), 20000, handler)
        sensorManager!!.registerListener(this, sensorManager!!.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR), 20000, handler)

        // This is set only after every registration is made.
        started = true
    }

    @Synchronized
    @JniAccess(method = ["constructor"], source = ["SensorDataSupplierWrapper.h"])
    fun stop() {
        if (!started) {
            Plog.v("Sensor Data Supplier is already stopped.")
            return
        }

        if (sensorManager != null) {
            // Pending messages are dropped and the looper is told to quit before the listener is
            // removed from every sensor.
            handler!!.removeCallbacksAndMessages(null)
            sensorThread!!.quitSafely()
            sensorManager!!.unregisterListener(this)
        }

        // A later start() builds a new thread and handler. Re-adding sensor types leaves the set
        // unchanged, and the cached arrays keep their old values.
        started = false
    }
}
