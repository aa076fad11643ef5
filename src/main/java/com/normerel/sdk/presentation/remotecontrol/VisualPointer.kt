/*
 * Draws a small semi-transparent circle over the current activity's decor view and moves it to
 * screen positions sent in through showOverlay. Positions pass through a conflated channel drained
 * by a coroutine started at construction, so only the newest pending position is rendered. Each
 * position runs showPointer, which rebuilds the view when the watched activity changes and
 * otherwise moves the existing one. click plays a scale-out-and-back pulse guarded by a lock flag,
 * and hideOverlay shrinks the view before detaching it. The pointer field is shared by all these
 * paths, and every view change is switched onto the main dispatcher.
 */
package com.normerel.sdk.presentation.remotecontrol

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.res.ResourcesCompat
import androidx.core.view.doOnAttach
import androidx.core.view.doOnDetach

import com.normerel.sdk.R
import com.normerel.sdk.context.ContextWatcher
import com.normerel.sdk.data.device.ConfigurationWatcher
import com.normerel.sdk.util.Log
import com.normerel.sdk.util.getPx

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.normerel.sdk.util.OVERLAY_VIEW_TAG

internal class VisualPointer(
    private val coroutineScope: CoroutineScope,
    private val contextWatcher: ContextWatcher,
    private val configurationWatcher: ConfigurationWatcher,
    private val properties: PointerProps = PointerProps(),
    private val doOnAttach: ((View) -> Unit)? = null,
    private val doOnDetach: ((View) -> Unit)? = null,
    private val doOnError: ((Throwable) -> Unit)? = null
) {
    /**
     * With CONFLATED capacity a send never waits for room: a newer position replaces one that has
     * not been read yet.
     */
    private val positionChannel = Channel<Pair<Int, Int>>(Channel.CONFLATED)
    private var pointer: View? = null
    /**
     * Set when a click animation starts and cleared when it ends or is cancelled; click returns
     * early while it is set, so taps during a pulse are dropped.
     */
    private var animationLocked = false

    /**
     * The collector lives as long as coroutineScope and handles one position at a time, so
     * showPointer calls from this path never overlap.
     */
    init {
        coroutineScope.launch {
            positionChannel.receiveAsFlow().conflate()
                .collect { position ->
                    showPointer(position.first, position.second)
                }
        }
    }

    data class PointerProps(
        val pointerSize: Int = getPx(10),
        val pointerColor: Int = 0xFFFF3D00.toInt(),
        val pointerAlpha: Float = .7f,
        val clickAnimationScale: Float = 3f,
        val clickAnimationDuration: Long = 150,
        val appearAnimationDuration: Long = 150,
    )

    /**
     * Clamps using the view's measured size, which is 0 before the first layout pass; in that case
     * only the top-left corner is kept inside the screen.
     */
    private suspend fun movePointer(view: View, screenSize: Pair<Int, Int>, x: Int, y: Int) {
        val fitPosition = fitScreen(
            screenSize.first,
            screenSize.second,
            view.measuredWidth,
            view.measuredHeight,
            x,
            y
        )

        val xPos = fitPosition.first
        val yPos = fitPosition.second

        withContext(Dispatchers.Main) {
            view.x = xPos.toFloat()
            view.y = yPos.toFloat()
        }

    }

    /**
     * A null activity makes this a no-op. Failures, such as a decor view that is not a
     * FrameLayout, go to doOnError instead of propagating.
     */
    private suspend fun addView(view: View, activity: Activity?, width: Int, height: Int) {
        if (activity == null) return
        withContext(Dispatchers.Main) {
            try {
                (activity.window.decorView as FrameLayout).addView(view, width, height)
            } catch (e: Throwable) {
                doOnError?.invoke(e)
            }
        }
    }

    /**
     * If the view has no parent, the cast throws and the error is only logged, so a repeated
     * removal just writes a log line.
     */
    suspend fun removeView(view: View) {
        withContext(Dispatchers.Main) {
            try {
                val parent = view.parent as ViewGroup
                parent.removeView(view)
            } catch (e: Throwable) {
                Log.e("Failed to remove VisualPointer: ${e.localizedMessage}")
            }
        }
    }

    /**
     * The view is neither clickable nor focusable, and it is tagged with OVERLAY_VIEW_TAG. The
     * circle_pointer drawable must be a GradientDrawable, or the cast throws; it is recoloured and
     * sized to a pointerSize square.
     */
    private fun buildPointer(context: Context, props: PointerProps): ImageView {
        return ImageView(context).apply {
            isClickable = false
            isFocusable = false
            tag = OVERLAY_VIEW_TAG
            scaleType = ImageView.ScaleType.FIT_XY
            alpha = props.pointerAlpha
            val drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.circle_pointer, null)
            (drawable as GradientDrawable).apply {
                setColor(props.pointerColor)
                setSize(props.pointerSize, props.pointerSize)
            }
            setImageDrawable(drawable)
        }
    }

    // Centers the pointer on (x, y) and keeps it inside the screen bounds
    private fun fitScreen(
        screenWidth: Int,
        screenHeight: Int,
        width: Int,
        height: Int,
        x: Int,
        y: Int
    ): Pair<Int, Int> {
        // Example on a 1080x1920 screen with a 30x30 view and x=1075: persistX=1060, and 1060+30
        // exceeds 1080, so newX=1050. With x=5, persistX=-10 is raised to 0.
        val persistX = x - width / 2
        val persistY = y - height / 2
        val newX =
            if (persistX + width > screenWidth) screenWidth - width else persistX.coerceAtLeast(0)
        // The bottom bound keeps twice the height free. For example, y=1915 gives persistY=1900,
        // and 1900+60 exceeds 1920, so newY=1860.
        val newY =
            if (persistY + height * 2 > screenHeight) screenHeight - height * 2 else persistY.coerceAtLeast(
                0
            )
        return Pair(newX, newY)
    }

    /**
     * Non-suspending entry point. The returned result reports failure only if the channel is
     * closed.
     */
    fun showOverlay(x: Int, y: Int): ChannelResult<Unit> {
        return positionChannel.trySend(Pair(x, y))
    }

    suspend fun showPointer(x: Int, y: Int) {
        val screenSize = configurationWatcher.getScreenSize()
        // A view built for another context, or any view when no activity is present, is removed
        // and forgotten, so a fresh one is built for the current activity.
        pointer?.takeIf { it.context != contextWatcher.activity.value }?.let {
            removeView(it)
            pointer = null
        }

        // If no activity is available and there is no view, nothing is shown.
        pointer?.let { movePointer(it, screenSize, x, y) }
            ?: run {
                contextWatcher.activity.value?.let { activity ->
                    val props = properties
                    // The view starts at scale 0 so that the appear animation grows it to full
                    // size once it is attached.
                    val view = buildPointer(activity, props).apply {
                        this.scaleX = 0.0f
                        this.scaleY = 0.0f
                    }
                    // Listeners are registered before addView, so attaching fires doOnAttach and
                    // the appear animation, and a later detach fires doOnDetach.
                    view.doOnAttach { v ->
                        v.doOnDetach { doOnDetach?.invoke(v) }
                        doOnAttach?.invoke(v)
                        animateAppear(view = v, props = props)
                    }
                    // The view is stored before it is added, so the next position moves this view
                    // instead of building another one.
                    pointer = view
                    addView(view, activity, properties.pointerSize, properties.pointerSize)
                    // Example: with size 30, a target of (100, 200) becomes (85, 185) before
                    // fitScreen subtracts half of the measured size.
                    val side = properties.pointerSize / 2
                    movePointer(view, screenSize, x - side, y - side)
                }
            }
    }

    /**
     * Does nothing without a pointer. Each axis scales from its current value to
     * clickAnimationScale and reverses once, so a 150 ms duration gives a 300 ms pulse.
     */
    fun click() {
        if (animationLocked) return
        pointer?.let {
            val set = AnimatorSet()
            val animator1 = ObjectAnimator.ofFloat(
                it, "scaleX",
                it.scaleX, properties.clickAnimationScale
            )
                .apply {
                    duration = properties.clickAnimationDuration
                    interpolator = LinearInterpolator()
                    repeatCount = 1
                    repeatMode = ObjectAnimator.REVERSE
                }

            val animator2 = ObjectAnimator.ofFloat(
                it, "scaleY",
                it.scaleY, properties.clickAnimationScale
            )
                .apply {
                    duration = properties.clickAnimationDuration
                    interpolator = LinearInterpolator()
                    repeatCount = 1
                    repeatMode = ObjectAnimator.REVERSE
                }
            set.playTogether(animator1, animator2)
            set.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    animationLocked = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    animationLocked = false
                }

                override fun onAnimationCancel(animation: Animator) {
                    animationLocked = false
                }

                override fun onAnimationRepeat(animation: Animator) {
                    // no needed
                }
            })
            // The lock is set only once this posted start actually runs on the main thread.
            coroutineScope.launch(Dispatchers.Main) { set.start() }
        }
    }

    /**
     * Scales both axes from their current values to 1 when appearing or to 0 when hiding, then
     * calls onCompleted from the listeners.
     */
    private fun animateAppear(
        appear: Boolean = true,
        view: View,
        props: PointerProps,
        onCompleted: (() -> Unit)? = null
    ) {
        val scale = when (appear) {
            true -> 1.0f
            false -> 0.0f
        }
        val set = AnimatorSet()
        val animatorX = ObjectAnimator.ofFloat(
            view, "scaleX",
            view.scaleX, scale
        ).apply {
            duration = props.appearAnimationDuration
            interpolator = LinearInterpolator()
        }
        val animatorY = ObjectAnimator.ofFloat(
            view, "scaleY",
            view.scaleY, scale
        ).apply {
            duration = props.appearAnimationDuration
            interpolator = LinearInterpolator()
        }
        // This listener reacts only to cancellation, and the next one reacts only to a normal end.
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // no needed
            }

            override fun onAnimationEnd(animation: Animator) {
                // no needed
            }

            override fun onAnimationCancel(animation: Animator) {
                onCompleted?.invoke()
            }

            override fun onAnimationRepeat(animation: Animator) {
                // no needed
            }
        })

        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // no needed
            }

            override fun onAnimationEnd(animation: Animator) {
                onCompleted?.invoke()
            }

            override fun onAnimationCancel(animation: Animator) {
                // no needed
            }

            override fun onAnimationRepeat(animation: Animator) {
                // no needed
            }
        })
        set.playTogether(animatorX, animatorY)
        coroutineScope.launch(Dispatchers.Main) { set.start() }
    }

    /**
     * The field is cleared before the shrink starts, so a position arriving meanwhile builds a new
     * view while the old one is removed after its animation.
     */
    fun hideOverlay() {
        pointer?.let {
            pointer = null
            animateAppear(appear = false, view = it, props = properties) {
                coroutineScope.launch(Dispatchers.Main) {
                    removeView(it)
                }
            }
        }
    }
}
