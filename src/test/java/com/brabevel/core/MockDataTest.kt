/*
 * Checks that mock data extracted from an asset zip becomes the content the core serves. The test
 * first confirms that the public entry returns null. It then writes a small APK whose assets hold
 * a nested zip of site.json, and loads that APK through a fresh AssetManager. A ContextWrapper
 * returns those assets, and the private extractMockData is called on it by reflection. A running
 * Pointr must then list the mock site and building, and the After hook removes the extracted
 * mockData folder.
 */
package com.brabevel.core

import android.content.ContextWrapper
import android.content.res.AssetManager
import com.brabevel.core.util.MockDataHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class MockDataTest : SiteTestBase() {

    /**
     * Builds an in-memory zip with one entry per pair, in argument order. The use block closes the
     * stream first, so the zip's directory is written before toByteArray reads the bytes.
     */
    private fun zip(vararg entries: Pair<String, ByteArray>): ByteArray {
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { zip ->
            for ((name, data) in entries) {
                zip.putNextEntry(ZipEntry(name))
                zip.write(data)
                zip.closeEntry()
            }
        }
        return bytes.toByteArray()
    }

    @After
    fun dropMockData() {
        // Runs after each test, including the one that extracted nothing; an absent folder does
        // not make deleteRecursively throw.
        File(context.filesDir, "mockData").deleteRecursively()
    }

    @Test
    fun extractedMockDataIsTheCoresContent() {
        // This build's BuildConfig names no mock asset, so the public entry extracts nothing.
        assertNull(MockDataHelper.initializeMockData(context))

        // A test build's mock asset: an app package whose assets hold the zip of the core's data.
        val site = """{"sites":[{"fid":"site-mock","eid":"MOCK","name":"Mock Quay","lat":51.5,"lon":-0.1,
            "buildings":[{"fid":"bld-mock","name":"Mock Hall","lat":51.5,"lon":-0.1,"levels":[{"index":0,"name":"Ground"}]}]}]}"""
        val apk = File(context.cacheDir, "mock-assets.apk")
        // The outer zip stands as the APK, and the inner zip sits at assets/mock.zip, so the asset
        // manager exposes it under the name mock.zip.
        apk.writeBytes(zip("assets/mock.zip" to zip("site.json" to site.toByteArray())))
        // The no-argument constructor and addAssetPath are not public AssetManager API, so both
        // are reached by reflection to make the APK's assets readable.
        val assets = AssetManager::class.java.getDeclaredConstructor().newInstance()
        AssetManager::class.java.getMethod("addAssetPath", String::class.java).invoke(assets, apk.path)
        val testBuild = object : ContextWrapper(context) {
            override fun getAssets() = assets
        }
        // The null receiver makes this a static call. The asset name passed must match the inner
        // zip's path under assets.
        MockDataHelper::class.java.getDeclaredMethod("extractMockData", android.content.Context::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(null, testBuild, "mock.zip")

        val pointr = runningPointr()
        assertEquals(listOf("Mock Quay"), pointr.siteManager!!.getSites().map { it.name })
        assertEquals(listOf("Mock Hall"), pointr.siteManager!!.getBuildings("site-mock").map { it.name })
    }
}
