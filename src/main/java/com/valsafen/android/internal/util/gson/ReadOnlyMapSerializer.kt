package com.valsafen.android.internal.util.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.valsafen.android.internal.util.ReadOnlyMap

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Type
import java.util.HashMap

/**
 * This serializer is needed to serialize / deserialize the
 * com.valsafen.android.internal.util.ReadOnlyMap properly.
 */
internal class ReadOnlyMapSerializer : JsonSerializer<ReadOnlyMap<*, *>?>, JsonDeserializer<ReadOnlyMap<*, *>?> {
    @Throws(JsonParseException::class)
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ReadOnlyMap<*, *>? {
        // ReadOnlyMap has a (immutable) Map data variable.
        // The issue is that the ReadOnlyMap constructor is private,
        // and is only allowed to be constructed with itself.
        // Therefore, we construct a new instance
        val constructorArgs = arrayOf<Any?>(context.deserialize<HashMap<*, *>>(json, HashMap::class.java))

        // typeOfT must be a raw Class. This holds for the hierarchy registration, where subclasses
        // arrive as their own class. A parameterized type would fail this cast outside the catches
        // below.
        return try {
            // The constructor must take a Map. It receives the HashMap built from the JSON.
            val constructor = (typeOfT as Class<*>).getDeclaredConstructor(
                MutableMap::class.java
            )
            // Without this, newInstance on the non-public constructor throws
            // IllegalAccessException.
            constructor.isAccessible = true
            val instance = constructor.newInstance(*constructorArgs)
            instance as ReadOnlyMap<*, *>
        } catch (e: InstantiationException) {
            e.printStackTrace()
            null
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
            null
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
            null
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
            null
        }
    }

    override fun serialize(
        data: ReadOnlyMap<*, *>?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement? {
        // Only the wrapped map is written. The output is therefore a plain JSON object, which
        // deserialize reads back into a HashMap.
        return data?.data?.let { context.serialize(it) }
    }
}
