/*
 * Custom view that draws a background ring with a coloured arc over it, either spinning endlessly
 * or sweeping to show a fraction, plus optional text below. The mode lives in progress: null means
 * spinning, driven by the repeating animator; a value means the arc sweeps progress * 360 degrees
 * from the top. setProgress and startInfiniteLoading switch modes through short ValueAnimators
 * built by createFloatAnimator, each changing arcStart or arcDegrees and invalidating so onDraw
 * repaints. Attach, detach and visibility changes start or stop the spinner only while progress is
 * null.
 */
package com.brabevel.ui.map.views.helper_views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import com.brabevel.ui.R
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import org.maplibre.android.gestures.Utils

/**
 * The visible spinning rings, indicating data is loading.
 * If the user doesn't specify an initial radius (through XML),
 * the radius will be based on the view size and the loading text size and margin.
 */
class PTRLoader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                          defStyle: Int = 0) :
        View(context, attrs, defStyle) {

    /**
     * Canvas angles: 0 is three o'clock and positive runs clockwise, so -90 (or 270) is the top.
     */
    private var arcStart = 0f
    /**
     * Null while spinning; otherwise the fraction shown, also drawn as a truncated percentage
     * inside the ring.
     */
    private var progress: Float? = null
    private var progressAnimator: ValueAnimator? = null
    private val textPaint = TextPaint()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.LINEAR_TEXT_FLAG)
    /**
     * Assigned in the init block by setupInfiniteLoading before any lifecycle callback reads it.
     */
    private lateinit var animator: ValueAnimator
    private val rect = RectF()
    private var arcDegrees = 90f
    // Interpolator types used by createFloatAnimator
    val DECEL = 1
    val ACCEL = 2
    /**
     * createFloatAnimator treats any value other than DECEL or ACCEL as linear.
     */
    val LINEAR = 3
    /**
     * Colours are read from the shared theme once, when the view is built.
     */
    private val textColor = PTRMapWidgetFragment.Companion.theme.themeColor.v300
    private val circleColor = PTRMapWidgetFragment.Companion.theme.themeColor.v0
    private val arcColor = PTRMapWidgetFragment.Companion.theme.themeColor.baseColor
    /**
     * 0 means not set in XML; onDraw then fills it from the first measured size and keeps it.
     */
    private var circleRadius = 0f
    var strokeWidthCircle = 0f
    var strokeWidthArc = 0f
    private var loaderTextMarginTop = 0f

    /**
     * The text drawn below the rings.
     * This text will also determine the vertical position of the rings.
     */
    var text: String? = null

    private fun setupInfiniteLoading() {
        progress = null
        arcDegrees = 90.toFloat()
        arcStart = -90.toFloat()
        animator = createtInifitineLoadingAnimator()
        invalidate()
    }

    private fun animateToProgress(progress: Float, doOnEnd: Runnable? = null) {
        progressAnimator?.cancel()
        // Starts from the current fraction, or 0 when coming from spinning; e.g. 0.2 to 0.6 gives
        // 0.4 at animatedValue 0.5, a 144-degree sweep.
        val start = this.progress ?: 0f
        progressAnimator = createFloatAnimator({ progressAnimator ->
            setProgressInstantly(
                    start + (progressAnimator.animatedValue as Float * (progress - start)))
        }, doOnEnd)
        progressAnimator?.start()
    }

    private fun transitionFromInfiniteLoadingToZeroPercentage(doOnEnd: Runnable?) {
        // Stops the spinner, then over 500 ms shrinks the sweep to 0 while moving the start to
        // 270, the top, so the percentage arc can grow from there.
        animator.cancel()
        val initialEndDegrees = arcDegrees
        val initialStartDegrees = arcStart
        val finalEndDegrees = 0f
        val finalStartDegrees = 270
        createFloatAnimator({ progressAnimator ->
            val currentValue = progressAnimator.animatedValue as Float
            arcDegrees = initialEndDegrees + (currentValue * (finalEndDegrees - initialEndDegrees))
            arcStart = initialStartDegrees + (currentValue * (finalStartDegrees - initialStartDegrees))
            invalidate()
        }, doOnEnd).start()
    }

    private fun transitionFromPercentageToInfiniteLoading() {
        progressAnimator?.cancel()
        // Clearing progress at once hides the percentage text and lets setAnimationActive restart
        // the spinner.
        progress = null

        // First rotates the start back to 0 in 200 ms; only then grows the sweep to 90 and
        // restarts the spinner, whose arcStart also begins at 0, so the arc does not jump.
        val initialStartDegrees = arcStart
        val finalStartDegrees = 0
        val transformLoading: ValueAnimator = createFloatAnimator({ progressAnimator ->
            arcStart = initialStartDegrees + (progressAnimator.animatedValue as Float * (finalStartDegrees - initialStartDegrees))
            invalidate()
        }, Runnable {
            val initialEndDegrees = arcDegrees
            val finalEndDegrees = 90
            createFloatAnimator({ progressAnimator ->
                arcDegrees = initialEndDegrees + (progressAnimator.animatedValue as Float * (finalEndDegrees - initialEndDegrees))
                invalidate()
            }, linearInterpolation = LINEAR).start()
            animator.start()
        }, linearInterpolation = LINEAR, duration = 200)
        transformLoading.start()
    }

    fun createtInifitineLoadingAnimator(): ValueAnimator {
        val createFloatAnimator = createFloatAnimator({ animation ->
            arcStart = animation.animatedValue as Float * 360
            invalidate()
        }, linearInterpolation = LINEAR, duration = 1000)
        createFloatAnimator.repeatCount = ValueAnimator.INFINITE
        return createFloatAnimator
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setAnimationActive(true)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        setAnimationActive(false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Text height plus the top margin, or 0 with no text, in which case the margin is skipped.
        var textHeight = calculateTextHeight(text)
        if (textHeight != 0f) {
            textHeight += loaderTextMarginTop
        }
        // Example: a 200x240 view with 20 px text and a 4 px margin gives textHeight 24, radius
        // 100, circleRadius 88 and centre y 108.
        val radius = this.width.coerceAtMost(this.height) / 2f
        var circleRadius = radius - textHeight / 2
        // The first computed radius is cached and later draws can only shrink it; an XML
        // circleRadius larger than the space is capped too.
        if (this.circleRadius == 0f) {
            this.circleRadius = circleRadius
        }
        circleRadius = this.circleRadius
                .coerceAtMost(circleRadius)
        paint.style = Paint.Style.STROKE

        paint.color = circleColor
        paint.strokeWidth = strokeWidthCircle
        var yPosition = height / 2f
        if (textHeight > 0) {
            yPosition -= textHeight / 2
        }
        // The ring is inset by half the arc stroke so it lies under the arc's centre line.
        canvas
                .drawCircle(
                        width / 2f, yPosition,
                        circleRadius - strokeWidthArc / 2, paint)

        progress?.let {
            val progressText = "${(it * 100).toInt()}%"
            val progressHeight = calculateTextHeight(progressText)
            // A baseline a quarter of the text height below centre puts the percentage roughly in
            // the middle of the ring.
            drawText(canvas, width / 2f, yPosition + progressHeight / 4, progressText)
        }

        // Set after the percentage text because drawText switches the paint to the text colour,
        // fill style and a 1 px stroke.
        paint.color = arcColor
        paint.strokeWidth = strokeWidthArc
        // Side of the arc's bounding square: with circleRadius 88 and an 8 px arc stroke it is
        // 168, so the stroke's outer edge reaches radius 88.
        val title = circleRadius * 2 - strokeWidthArc
        rect.set(0f, 0f, title, title)
        rect.offset(((width - title) / 2), ((height - title) / 2))
        if (textHeight > 0) {
            rect.offset(0f, -textHeight / 2)
        }

        canvas.drawArc(rect, arcStart, arcDegrees, false, paint)

        if (this.text != null) {
            // Baseline just below the ring: centre plus radius plus text height, pulled up by
            // dpToPx(3f).
            drawText(canvas, width / 2f, yPosition + circleRadius + textHeight - Utils.dpToPx(3f), this.text)
        }
    }

    private fun drawText(canvas: Canvas, xPosition: Float, yPosition: Float, text: String?) {
        if (text != null) {
            // Only the style is restored; colour and stroke width are left for the caller to set
            // again.
            val savedStyle = paint.style
            paint.color = textColor
            paint.style = Paint.Style.FILL_AND_STROKE
            paint.strokeWidth = 1f
            canvas.drawText(text, xPosition, yPosition, paint)
            paint.style = savedStyle
        }
    }

    private fun calculateTextHeight(text: String?): Float {
        return text?.let {
            textPaint.isAntiAlias = true
            textPaint.textSize = paint.textSize
            val staticLayout = StaticLayout.Builder.obtain(it, 0, it.length, textPaint, this.width)
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL).setIncludePad(false).build()
            return staticLayout.height.toFloat()
        } ?: 0f
    }

    private fun createFloatAnimator(updateListener: ValueAnimator.AnimatorUpdateListener,
                                    doOnEnd: Runnable? = null, linearInterpolation: Int = DECEL, duration: Int = 500): ValueAnimator {
        // Runs from 0 to 1 and callers map the fraction onto their own start and end values;
        // defaults are decelerate and 500 ms.
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = duration.toLong()
        animator.interpolator = if (linearInterpolation == DECEL) {
            DecelerateInterpolator(2f)
        } else if (linearInterpolation == ACCEL) {
            AccelerateInterpolator(2f)
        } else {
            LinearInterpolator()
        }
        animator.addUpdateListener(updateListener)
        // Android also calls onAnimationEnd after cancel, so doOnEnd runs when the animator is
        // cancelled as well as when it finishes.
        if (doOnEnd != null)
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    doOnEnd.run()
                }
            })

        return animator
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        setAnimationActive(isVisible)
    }

    private fun setAnimationActive(isActive: Boolean) {
        // Acts only when the wanted state differs from the running one, and starts the spinner
        // only while progress is null; otherwise it cancels.
        if (isActive != animator.isRunning) {
            if (isActive && progress == null) {
                animator.start()
            } else {
                animator.cancel()
            }
        }
    }

    private fun setProgressInstantly(progress: Float) {
        // Percentage arcs always start at the top; e.g. 0.25 sweeps 90 degrees.
        arcStart = -90f
        this.progress = progress
        arcDegrees = progress * 360f
        invalidate()
    }

    /**
     * Switches to a static loading animation that indicates the loading progress.
     *
     * The arc always starts at -90 degrees and its sweep is what determines the progress of the animation.
     *
     * Animations are enabled by default. If you don't want animations, provide a [shouldAnimate] parameter with value `false`.
     *
     * @param progress The progress, between 0 and 1.
     * @param shouldAnimate Optional. Default: `true`.
     */
    fun setProgress(progress: Float, shouldAnimate: Boolean = true) {
        if (shouldAnimate) {
            // While spinning, the arc first collapses to an empty top position and setProgress is
            // entered again; by then the spinner is cancelled, so that call takes the
            // animateToProgress path.
            if (animator.isRunning) {
                transitionFromInfiniteLoadingToZeroPercentage(Runnable {
                    setProgress(progress, shouldAnimate)
                })
            } else {
                animateToProgress(progress = progress)
            }
        } else {
            animator.cancel()
            setProgressInstantly(progress)
        }
    }

    /**
     * If the user animated a progress and chooses to go back to infinite loading,
     * it will be some-what animated.
     */
    fun startInfiniteLoading() {
        // From a percentage the change is animated; with no progress set it just starts the
        // spinner.
        progress?.let { transitionFromPercentageToInfiniteLoading() } ?: run { animator.start() }
    }


    init {
        paint.style = Paint.Style.STROKE
        paint.isAntiAlias = true
        paint.strokeCap = Paint.Cap.ROUND
        paint.textAlign = Paint.Align.CENTER
        // 13 sp default text size, which also becomes the default for loaderTextSize below.
        paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13f, context.resources.displayMetrics)
        paint.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        // Creates the spinner animator before the attributes are read, so animator exists even if
        // reading them throws.
        setupInfiniteLoading()
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PTRLoader)
        try {
            // Radius 0 means automatic size; strokes default to 5 and 8 dp, and there is no text
            // unless loaderText is given.
            circleRadius = typedArray
                    .getDimension(R.styleable.PTRLoader_circleRadius, 0f)
            strokeWidthCircle = typedArray.getDimension(R.styleable.PTRLoader_circleStrokeWidth, Utils.dpToPx(5f))
            strokeWidthArc = typedArray.getDimension(R.styleable.PTRLoader_arcStrokeWidth, Utils.dpToPx(8f))
            val textSize = typedArray.getDimension(R.styleable.PTRLoader_loaderTextSize, paint.textSize)
            loaderTextMarginTop = typedArray
                    .getDimension(R.styleable.PTRLoader_loaderTextMarginTop, 0f)
            paint.textSize = textSize
            text = typedArray.getString(R.styleable.PTRLoader_loaderText)
            typedArray.recycle()
        } catch (e: Exception) {
            // Failed to read style.
        }
    }
}
