package com.brabevel.core

import android.content.Context
import android.os.Looper
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.PTRParams
import com.brabevel.core.management.models.Site
import com.google.android.gms.common.internal.GmsClientSupervisor
import host.pointr.PointrCloud
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Runs the SDK against the cloud stand-in on this machine (stubs/host/pointr), which serves the
 * site of site.json and refuses every licence.
 */
abstract class SiteTestBase {

    protected lateinit var cloud: PointrCloud
    protected val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startCloud() {
        Pointr.resetPointrInstance()
        cloud = PointrCloud.start()
    }

    @After
    fun stopCloud() {
        Pointr.getPointr()?.stop()
        finishPlayServicesCalls()
        Pointr.resetPointrInstance()
        cloud.stop()
    }

    protected fun params(licenseKey: String = "harbour-licence") =
        PTRParams("harbour-client", licenseKey, cloud.baseUrl())

    /**
     * Pointr as the app joins it, begun behind the licence: its core reports RUNNING through the
     * callback the native side calls after a valid licence (the licence server here refuses all).
     */
    protected fun runningPointr(): Pointr {
        val pointr = Pointr.with(context, params())!!
        val setState = Pointr::class.java.getDeclaredMethod("setState", Int::class.javaPrimitiveType)
        setState.isAccessible = true
        setState.invoke(pointr, Pointr.State.RUNNING.`val`)
        return pointr
    }

    protected fun harbour(pointr: Pointr): Site = pointr.siteManager!!.getSiteByExternalIdentifier("HARBOUR")!!

    /** A running Pointr whose data manager has loaded the site's content. */
    protected fun loadedHarbour(pointr: Pointr): Site {
        val site = harbour(pointr)
        val dataManager = pointr.dataManager!!
        dataManager.loadDataForSite(site)
        dataManager.waitUntilDone()
        return site
    }
}

/**
 * Lets the Play services calls that Pointr made finish within this test: on the client library's
 * own handler thread, one for the whole process, and on the main looper that it hands results to.
 * Left pending, they would hold every later location task, or connect while the next test's app
 * is being set up and end that thread.
 */
fun finishPlayServicesCalls() {
    val main = shadowOf(Looper.getMainLooper())
    val playServices = shadowOf(GmsClientSupervisor.getOrStartHandlerThread().looper)
    val deadline = System.currentTimeMillis() + 10_000
    while ((!main.isIdle || !playServices.isIdle) && System.currentTimeMillis() < deadline) {
        playServices.idle()
        main.idle()
    }
}
