/*
 * Carries the service notification's title, description, icon resource and target activity class.
 * They travel by Parcel for intent extras, and as JSON through a Gson TypeAdapter for
 * SharedPreferences. serialize() and fromJson() form the JSON round trip, and the adapter's read
 * and write must keep the same four fields in the same order. invalidParams is the sentinel that
 * isValid() rejects.
 */
package com.brabevel.core.service

import android.app.Activity
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.JsonParseException
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.brabevel.core.ParamsCreator
import com.brabevel.core.nativecore.wrappers.Plog

data class PointrServiceParams(
        val title: String?,
        val description: String?,
        val smallIconRes: Int,
        val targetActivity: Class<out Activity?>?
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Example output:
     * {"title":"A","description":null,"smallIconRes":5,"targetActivity":"com.example.Main"}.
     */
    class SerializationAdapter : TypeAdapter<PointrServiceParams>() {
        override fun read(reader: JsonReader): PointrServiceParams {
            reader.beginObject()

            // Field names are read and thrown away, so read depends on position. JSON with its
            // keys reordered would load values into the wrong fields.
            reader.nextName()
            val title: String? = nextStringOrNull(reader)

            reader.nextName()
            val description: String? = nextStringOrNull(reader)

            reader.nextName()
            val smallIconRes = reader.nextInt()

            reader.nextName()
            @Suppress("UNCHECKED_CAST")
            val targetActivity = nextStringOrNull(reader)?.let {
                try {
                    Class.forName(it)
                } catch (e: ClassNotFoundException) {
                    throw JsonParseException(e)
                }
            } as Class<out Activity?>?

            val params = PointrServiceParams(title, description, smallIconRes, targetActivity)

            reader.endObject()
            return params
        }

        private fun nextStringOrNull(reader: JsonReader): String? {
            // Explicit JSON nulls are consumed, so the reader moves on to the next name.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
                return null
            }
            return reader.nextString()
        }

        override fun write(writer: JsonWriter, value: PointrServiceParams?) {
            // Nulls must be written as explicit entries, because read expects all four names in
            // order. The writer's own setting is restored afterwards.
            val serializeNulls = writer.serializeNulls
            writer.serializeNulls = true
            writer.beginObject()
                    .name("title").value(value?.title)
                    .name("description").value(value?.description)
                    .name("smallIconRes").value(value?.smallIconRes)
                    .name("targetActivity").value(value?.targetActivity?.name)
                    .endObject()
            writer.serializeNulls = serializeNulls
        }
    }

    fun serialize(): String {
        return gson.toJson(this, PointrServiceParams::class.java)
    }

    fun isValid(): Boolean {
        // Valid when any field differs from invalidParams. Example: invalidParams gives false,
        // while (null, null, 0, null) gives true because 0 differs from Integer.MAX_VALUE.
        return ((title != null && title.isNotEmpty()) || (description != null && description.isNotEmpty())
                || (smallIconRes != Integer.MAX_VALUE) || (targetActivity != null))
    }

    /**
     * The write order must match the reads in the private Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeInt(smallIconRes)
        parcel.writeSerializable(targetActivity)
    }

    companion object {
        @JvmField
        val invalidParams: PointrServiceParams = PointrServiceParams(null, null, Integer.MAX_VALUE, null)

        @JvmField
        val CREATOR: Parcelable.Creator<PointrServiceParams> = ParamsCreator()

        /**
         * The custom adapter is registered, so both serialize() and fromJson() go through
         * SerializationAdapter.
         */
        private val gson: Gson = GsonBuilder()
                .registerTypeAdapter(PointrServiceParams::class.java, SerializationAdapter())
                .create()

        /**
         * Returns null when Gson throws JsonParseException. Callers treat null as missing params.
         */
        fun fromJson(serializedParams: String): PointrServiceParams? {
            return try {
                gson.fromJson(serializedParams, PointrServiceParams::class.java)
            } catch (e: JsonParseException) {
                Plog.e("Failed to deserialize ${PointrServiceParams::class.java}")
                null
            }
        }

        /**
         * Static alias of fromJson for Java callers.
         */
        @JvmStatic
        fun deserialize(serializedParams: String): PointrServiceParams? {
            return fromJson(serializedParams)
        }
    }

    /**
     * Reads fields in the same order that writeToParcel writes them.
     */
    @Suppress("UNCHECKED_CAST")
    private constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readSerializable()!! as Class<out Activity?>
    )

}
