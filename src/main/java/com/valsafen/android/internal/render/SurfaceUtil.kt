/*
 * Wipes an Android Surface to transparent black. It builds a temporary EGL10 display, window
 * surface and context around the Surface, clears the color buffer with GLES20 and swaps buffers
 * once. Each step is checked, and a failed call or a pending error makes clear return false early.
 * The finally block still destroys whatever context and surface were created and terminates the
 * display.
 */
package com.valsafen.android.internal.render

import android.view.Surface
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLSurface

class SurfaceUtil {
    /**
     * Asks for 8 bits each of red, green, blue and alpha. The list ends with EGL_NONE, as EGL
     * attribute lists require.
     */
    private val ATTRIB_LIST = intArrayOf(
        EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
        EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_NONE
    )

    fun isEglSuccess(): Boolean {
        return android.opengl.EGL14.eglGetError() == android.opengl.EGL14.EGL_SUCCESS
    }

    fun isGlSuccess(): Boolean {
        return android.opengl.GLES20.glGetError() == android.opengl.GLES20.GL_NO_ERROR
    }

    // Clears the surface to transparent black through a short-lived EGL context.
    fun clear(dest: Surface): Boolean {
        val egl = EGLContext.getEGL() as EGL10
        val dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
        if (dpy == null) {
            return false
        }
        var surface: EGLSurface? = null
        var context: EGLContext? = null
        try {
            // Makes sure that eglGetDisplay left no pending error before the display is
            // initialized.
            if (!isEglSuccess()) return false
            val version = IntArray(2)
            if (!egl.eglInitialize(dpy, version)) return false
            if (!isEglSuccess()) return false

            val numConfigs = IntArray(1)
            val configs = arrayOfNulls<EGLConfig>(1)
            if (!egl.eglChooseConfig(
                    dpy,
                    ATTRIB_LIST,
                    configs,
                    1,
                    numConfigs
                )
            ) return false
            if (!isEglSuccess()) return false
            if (!dest.isValid) return false
            // Wraps dest in an EGL window surface using the first chosen config. The isValid check
            // just above stops a released Surface from reaching this call.
            surface = egl.eglCreateWindowSurface(dpy, configs[0], dest, null)
            if (surface == null) return false

            context = egl.eglCreateContext(
                dpy,
                configs[0],
                EGL10.EGL_NO_CONTEXT,
                null
            )
            if (context == null) return false
            if (!isEglSuccess()) return false
            // Making the context current on this thread is what directs the GLES20 clear below
            // into dest.
            if (!egl.eglMakeCurrent(dpy, surface, surface, context)) return false
            if (!isEglSuccess()) return false

            android.opengl.GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f)
            android.opengl.GLES20.glClear(android.opengl.GLES20.GL_COLOR_BUFFER_BIT)
            if (!isGlSuccess()) return false

            if (!egl.eglSwapBuffers(dpy, surface)) return false
            // Unbinds the context and surface before the finally block destroys them, so nothing
            // stays current on the calling thread.
            if (!egl.eglMakeCurrent(dpy, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)) return false
            if (!isEglSuccess()) return false
        } finally {
            if (context != null) {
                egl.eglDestroyContext(dpy, context)
            }
            if (surface != null) {
                egl.eglDestroySurface(dpy, surface)
            }
            egl.eglTerminate(dpy)
        }

        return true;
    }
}
