/*
 * Holds three Gson instances in a companion object and routes the package's JSON conversions
 * through them. gson carries the shared adapters. gsonSourceDescription adds TypedSourceSerializer
 * and is chosen only for SourceDescription targets or objects. gsonCachedSourceDescription also
 * adds AdDescriptionSerializer and is used only by fromJsonCache. Both derived instances are
 * copied from gson's builder at initialisation, so later registrations on gson do not reach them.
 * Each register call replaces one instance with a rebuilt copy, so adapters must be registered
 * before the conversions that need them.
 */
package com.valsafen.android.internal.util.gson

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.valsafen.android.api.contentprotection.Request
import com.valsafen.android.api.contentprotection.Response
import com.valsafen.android.api.player.track.texttrack.id3.ID3Frame
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.api.source.addescription.AdDescription
import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.api.source.drm.preintegration.KeyOSDRMConfiguration
import com.valsafen.android.api.source.ssai.CustomSsaiDescription
import com.valsafen.android.api.source.ssai.GoogleDaiConfiguration
import com.valsafen.android.api.source.ssai.SsaiDescription
import com.valsafen.android.internal.util.ReadOnlyMap

internal class ValsaFenSerializer private constructor() {
    companion object {
        /**
         * Hierarchy adapters such as those for ReadOnlyMap and CustomSsaiDescription also match
         * subclasses, while plain type adapters match only the exact type. That is why the
         * SsaiDescription and GoogleDaiConfiguration serializers can delegate to subclasses
         * without recursing. disableHtmlEscaping keeps characters such as < and = literal in the
         * output.
         */
        private var gson: Gson = GsonBuilder()
            .registerTypeHierarchyAdapter(ReadOnlyMap::class.java, ReadOnlyMapSerializer())
            .registerTypeAdapter(DRMConfiguration::class.java, DRMConfigurationSerializer())
            .registerTypeAdapter(KeyOSDRMConfiguration::class.java, KeyOSDRMConfigurationSerializer())
            .registerTypeAdapter(SsaiDescription::class.java, SsaiDescriptionSerializer())
            .registerTypeHierarchyAdapter(CustomSsaiDescription::class.java, CustomSsaiDescriptionSerializer())
            .registerTypeAdapter(GoogleDaiConfiguration::class.java, DaiDescriptionSerializer())
            .registerTypeAdapter(
                Request::class.java,
                ContentProtectionIntegrationRequestSerializer()
            )
            .registerTypeAdapter(
                Response::class.java,
                ContentProtectionIntegrationResponseSerializer()
            )
            .registerTypeAdapter(
                ID3Frame::class.java,
                ID3FrameSerializer()
            )
            .disableHtmlEscaping()
            .create()

        /**
         * TypedSourceSerializer is added here and in the cached instance but not in gson. Its
         * nested fromJson calls therefore run on gson without it.
         */
        private var gsonSourceDescription: Gson = gson.newBuilder()
            .registerTypeHierarchyAdapter(TypedSource::class.java, TypedSourceSerializer())
            .create()

        /**
         * This instance also gets AdDescriptionSerializer, so ad descriptions are only handled
         * specially when parsing through fromJsonCache.
         */
        private var gsonCachedSourceDescription: Gson = gson.newBuilder()
            .registerTypeHierarchyAdapter(TypedSource::class.java, TypedSourceSerializer())
            .registerTypeHierarchyAdapter(AdDescription::class.java, AdDescriptionSerializer())
            .create()

        /**
         * Deserialize JSON to object.
         */
        @JvmStatic
        fun <T> fromJson(json: String?, objectClass: Class<T>): T {
            // The test is exact class equality, so passing a subclass of SourceDescription uses
            // gson without TypedSourceSerializer. toJson instead uses an is-check.
            return if (objectClass == SourceDescription::class.java) {
                gsonSourceDescription.fromJson(json, objectClass)
            } else {
                gson.fromJson(json, objectClass)
            }
        }

        /**
         * Deserialize JSON to a SourceDescription, including ad descriptions.
         */
        @JvmStatic
        fun fromJsonCache(json: String?): SourceDescription? {
            // Gson returns null for null or empty input, hence the nullable result.
            return gsonCachedSourceDescription.fromJson(json, SourceDescription::class.java)
        }

        /**
         * Register Gson Type Adapter.
         */
        @JvmStatic
        fun <T> registerTypeAdapter(type: Class<T>, adapter: Any?, forSourceDescription: Boolean) {
            if (forSourceDescription) {
                // Rebuilding from the current instance keeps earlier registrations. The change
                // reaches only the chosen instance, never gsonCachedSourceDescription.
                gsonSourceDescription = gsonSourceDescription.newBuilder().registerTypeAdapter(type, adapter).create()
            } else {
                gson = gson.newBuilder().registerTypeAdapter(type, adapter).create()
            }
        }

        /**
         * Register Gson Type Adapter for cast serialization.
         */
        @JvmStatic
        fun <T> registerTypeAdapterForCast(type: Class<T>, adapter: Any?) {
            // This is the only way to add adapters to the cached instance, and it leaves the other
            // two unchanged.
            gsonCachedSourceDescription =
                gsonCachedSourceDescription.newBuilder().registerTypeAdapter(type, adapter).create()
        }

        /**
         * Register Gson Type Hierarchy Adapter.
         */
        @JvmStatic
        fun <T> registerTypeHierarchyAdapter(
            type: Class<T>,
            adapter: Any?,
            forSourceDescription: Boolean
        ) {
            if (forSourceDescription) {
                // This works the same as registerTypeAdapter, but the adapter also matches
                // subclasses of the type.
                gsonSourceDescription =
                    gsonSourceDescription.newBuilder().registerTypeHierarchyAdapter(type, adapter).create()
            } else {
                gson = gson.newBuilder().registerTypeHierarchyAdapter(type, adapter).create()
            }
        }

        /**
         * Serialize object to JSON.
         */
        @JvmStatic
        fun toJson(obj: Any?): String {
            // The is-check sends every SourceDescription subtype through the source-description
            // instance.
            return if (obj is SourceDescription) {
                gsonSourceDescription.toJson(obj)
            } else {
                gson.toJson(obj)
            }
        }

        /**
         * Serialize object to JSONTree.
         */
        @JvmStatic
        fun toJsonTree(obj: Any?): JsonElement? {
            // Routing matches toJson. For a null obj, gson.toJsonTree returns JsonNull rather than
            // null.
            return if (obj is SourceDescription) {
                gsonSourceDescription.toJsonTree(obj)
            } else {
                gson.toJsonTree(obj)
            }
        }
    }
}
