/*
 * Base frame layout for views that inflate their own layout and notify listeners of type T,
 * delegating registration and advertise calls to one PTRAdvertiserImpl the view owns.
 */
package com.brabevel.ui.map.views.helper_views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.brabevel.core.management.interfaces.Advertiser
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.internal.advertise

internal abstract class PTRFrameLayout<T: Any>(
    context: Context, layoutResId: Int, attributeSet: AttributeSet? = null, defaultStyle: Int = 0
) : FrameLayout(context, attributeSet, defaultStyle), Advertiser<T> {
    /**
     * With attachToRoot true, inflate returns the parent, so root is this layout itself.
     */
    protected val root = LayoutInflater.from(context).inflate(layoutResId, this, true)
    
    protected val advertiserImpl: PTRAdvertiserImpl<T> = PTRAdvertiserImpl()
    override fun addListener(listener: T) = advertiserImpl.addListener(listener)
    override fun removeListener(listener: T) = advertiserImpl.removeListener(listener)
    fun advertise(op: (T) -> Unit) = advertiserImpl.advertise(op)
    
    /**
     * Must be assigned before it is read; interactionHandlerIsInitialized lets callers check
     * first.
     */
    lateinit var interactionHandler: T
    fun interactionHandlerIsInitialized() = ::interactionHandler.isInitialized
}
