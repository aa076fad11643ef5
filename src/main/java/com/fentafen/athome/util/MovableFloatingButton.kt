/*
 * Lets a text view be dragged inside its parent and still act as a button. Each constructor
 * registers the view as its own touch listener. A down event stores the raw touch point and the
 * offset from the view's corner. Move events use that offset to reposition the view within the
 * parent's margins. An up event that stayed within the slop counts as a click.
 */
package com.fentafen.athome.util

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class MovableFloatingButton : AppCompatTextView, View.OnTouchListener {

    private var rawDownX = 0f
    private var rawDownY = 0f
    private var offsetX = 0f
    private var offsetY = 0f

    /**
     * Slop in raw pixels; an up event closer than this to the down point on both axes is treated
     * as a tap.
     */
    private val touchSlop = 10f

    private fun attachTouchListener() {
        setOnTouchListener(this)
    }

    /**
     * @see View.OnTouchListener.onTouch
     */
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        var consumedEvent = true


        // Throws if the view's layout params are not margin params; the margins bound the drag
        // area.
        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams

        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                rawDownX = motionEvent.rawX
                rawDownY = motionEvent.rawY
                // The offset keeps the finger's grip point: a view at x=100 touched at rawX=300
                // gives offsetX=-200, so a move to rawX=350 puts the view at 150.
                offsetX = view.x - rawDownX
                offsetY = view.y - rawDownY
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val viewWidth = view.width
                val viewHeight = view.height
                val viewParent = view.parent as View
                val parentWidth = viewParent.width
                val parentHeight = viewParent.height

                var newX = motionEvent.rawX + offsetX
                newX = max(layoutParams.leftMargin.toFloat(), newX) // Don't allow the FAB past the left hand side of the parent
                // Example: a parent 1080 wide, a view 200 wide and a right margin of 16 cap newX
                // at 864.
                newX =
                    min((parentWidth - viewWidth - layoutParams.rightMargin).toFloat(), newX) // Don't allow the FAB past the right hand side of the parent

                var newY = motionEvent.rawY + offsetY
                newY = max(layoutParams.topMargin.toFloat(), newY) // Don't allow the FAB past the top of the parent
                newY = min((parentHeight - viewHeight - layoutParams.bottomMargin).toFloat(), newY) // Don't allow the FAB past the bottom of the parent


                // A zero-duration animation moves the view at once without changing its layout
                // params.
                view.animate()
                    .x(newX)
                    .y(newY)
                    .setDuration(0)
                    .start()

                consumedEvent = true
            }
            MotionEvent.ACTION_UP -> {
                val upRawX = motionEvent.rawX
                val upRawY = motionEvent.rawY

                val upDX = upRawX - rawDownX
                val upDY = upRawY - rawDownY

                // A drag past the slop leaves consumedEvent true, so the release is consumed
                // without a click.
                if (abs(upDX) < touchSlop && abs(upDY) < touchSlop) {
                    consumedEvent = performClick()
                }
            }
            else -> consumedEvent = super.onTouchEvent(motionEvent)
        }
        return consumedEvent
    }


    constructor(context: Context) : super(context) {
        attachTouchListener()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        attachTouchListener()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        attachTouchListener()
    }
}
