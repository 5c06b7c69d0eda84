/*
 * Video quality that adds width, height, frame rate and first-frame values to the shared fields
 * and can update them in place. Its update compares all eight values with the current ones and
 * returns early if none differ, so listeners get UPDATE only on a real change.
 */
package com.valsafen.android.internal.quality3

import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality

class VideoQualityImpl(
    id: String,
    uid: Int,
    name: String?,
    bandwidth: Long,
    codecs: String?,
    width: Int,
    height: Int,
    frameRate: Double,
    firstFrame: Double
) : BaseQuality(id, uid, name, bandwidth, codecs), VideoQuality {
    /**
     * These are mutable copies of the constructor parameters so that update can replace them.
     */
    private var width: Int = width
    private var height: Int = height
    private var frameRate: Double = frameRate
    private var firstFrame: Double = firstFrame

    override fun getWidth(): Int {
        return width
    }

    override fun getHeight(): Int {
        return height
    }

    override fun getFrameRate(): Double {
        return frameRate
    }

    override fun getFirstFrame(): Double {
        return firstFrame
    }

    fun update(
        id: String = getId(),
        name: String? = getName(),
        bandwidth: Long = getBandwidth(),
        codecs: String? = getCodecs(),
        width: Int = this.width,
        height: Int = this.height,
        frameRate: Double = this.frameRate,
        firstFrame: Double = this.firstFrame
    ) {
        // For example, update(width = 1920) on a quality that is already 1920 wide, with every
        // other argument defaulted, matches all fields and returns without an event. Doubles
        // compare with IEEE ==, so a NaN frame rate never matches and goes on to update.
        if (getId() == id &&
            getName() == name &&
            getBandwidth() == bandwidth &&
            getCodecs() == codecs &&
            this.width == width &&
            this.height == height &&
            this.frameRate == frameRate &&
            this.firstFrame == firstFrame
        ) {
            return
        }

        // These fields are written before setQualityData because that call dispatches
        // synchronously, and listeners must see the new size and rate.
        this.width = width
        this.height = height
        this.frameRate = frameRate
        this.firstFrame = firstFrame

        setQualityData(id, name, bandwidth, codecs)
    }
}
