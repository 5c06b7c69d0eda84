/*
 * Inflates every generated view-binding class found in the compiled classes directory, reaching
 * each by reflection. The exceptions thrown by their inflate methods are collected, so one run
 * reports all failing layouts.
 */
package com.brabevel.ui.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.brabevel.ui.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Every view-binding class inflates its own layout and finds each view it binds. */
@RunWith(RobolectricTestRunner::class)
class BindingsTest {

    @Test
    fun everyBindingBindsItsInflatedLayout() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Set before any inflation so every layout is inflated under this theme.
        activity.setTheme(R.style.full_screen_dialog)
        val inflater = LayoutInflater.from(activity)
        val failures = mutableListOf<String>()
        // Resolved against the working directory; list returns null if the directory is absent,
        // and !! then fails the test.
        val names = File("target/classes/com/brabevel/ui/databinding")
            .list { _, name -> name.endsWith("Binding.class") }!!.map { it.removeSuffix(".class") }
        for (name in names.sorted()) {
            val type = Class.forName("com.brabevel.ui.databinding.$name")
            val parent = FrameLayout(activity)
            try {
                // The three-argument inflate is called without attaching. Bindings offering only
                // inflate(LayoutInflater, ViewGroup), as view binding generates for merge roots,
                // fall back to the two-argument form.
                val binding = type.methods.firstOrNull { it.name == "inflate" && it.parameterCount == 3 }
                    ?.invoke(null, inflater, parent, false)
                    ?: type.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java)
                        .invoke(null, inflater, parent)
                binding!!.javaClass.getMethod("getRoot").invoke(binding)
            } catch (e: java.lang.reflect.InvocationTargetException) {
                // Only exceptions thrown inside inflate or getRoot are collected; other reflection
                // errors fail the test at once.
                failures += "$name: ${e.targetException}"
            }
        }
        // Pins the class count at 56, so an added or removed binding must update it.
        assertEquals(56, names.size)
        assertEquals(emptyList<String>(), failures)
    }
}
