/*
 * Holds one beacon reading as an unchangeable set of values: the major and minor numbers, the
 * UUID, the RSSI, the advertisement map and a timestamp. The values are set only through the
 * protected constructor and are read back through the getters. The JniAccess annotation ties the
 * class to the named native function and source file.
 */
package com.brabevel.core.bluetooth.models;

import com.brabevel.core.util.JniAccess;

import java.util.Map;

/**
 * Represents raw iBeacon data.
 */
@JniAccess(
        method = "Java_com_brabevel_core_positioning_LocationDataSupplierImpl_feedBeaconData0",
        source = "PositionDataSupplier.cpp")
public class RawBeaconData
{
    /**
     * Major and minor are signed Java shorts, so they hold values from -32768 to 32767.
     */
    private final short major;
    private final short minor;
    private final String uuid;
    private final int rssi;
    /**
     * The map is stored by reference, and getAdvertisementData returns that same instance, so
     * changes made by the caller are visible here and also change the hash code.
     */
    private final Map<String, String> advertisementData;
    private final long timestamp;


    protected RawBeaconData(
            short major,
            short minor,
            String uuid,
            int rssi,
            Map<String, String> advertisementData,
            long timestamp)
    {
        this.major = major;
        this.minor = minor;
        this.uuid = uuid;
        this.rssi = rssi;
        this.advertisementData = advertisementData;
        this.timestamp = timestamp;
    }

    public Map<String, String> getAdvertisementData()
    {
        return advertisementData;
    }

    public short getMajor()
    {
        return major;
    }

    public short getMinor()
    {
        return minor;
    }

    public int getRssi()
    {
        return rssi;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public String getUuid()
    {
        return uuid;
    }

    @Override
    public int hashCode()
    {
        // Starts from the UUID hash, or 0 for null, then folds in each later field as result = 31
        // * result + field. Shorts widen with their sign, so a minor of -1 adds -1. The timestamp
        // goes in through Long.hashCode, which XORs its high and low 32 bits. Integer overflow
        // wraps silently.
        int result = (uuid != null ? uuid.hashCode() : 0);
        result = 31 * result + (int)major;
        result = 31 * result + (int)minor;
        result = 31 * result + rssi;
        result = 31 * result + (advertisementData != null ? advertisementData.hashCode() : 0);
        result = 31 * result + Long.hashCode(timestamp);
        return result;
    }

    @Override
    public String toString()
    {
        return "RawBeaconData{" +
                "major=" + major +
                ", minor=" + minor +
                ", uuid='" + uuid + '\'' +
                ", rssi=" + rssi +
                ", advertisementData=" + advertisementData +
                ", timestamp=" + timestamp +
                '}';
    }
}
