/*
 * Extension functions on Android views: touch helpers, view-tree flattening, classification of
 * layouts and form widgets into the string values of enums, screen position, and focus and layout
 * callbacks. Every touch helper installs one OnTouchListener through setOnTouchListener, which
 * replaces whatever listener the view had. Calling two of the single-action helpers on one view
 * therefore leaves only the last one active, so doOnTouch is the way to handle several actions
 * together. All these listeners return true and call performClick on ACTION_UP, so click listeners
 * still fire even though the view's own touch handling is bypassed.
 */
package com.zalbetia.dxa.common.extensions

import android.graphics.Point
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TableLayout
import android.widget.TextView

import androidx.core.view.children

import com.zalbetia.dxa.common.enums.FormElementType
import com.zalbetia.dxa.common.enums.FormWidgetsElementType
import com.zalbetia.dxa.common.enums.LayoutType

/**
 * ACTION_CANCEL arrives when a parent such as a scrolling container intercepts the gesture after
 * it started here.
 */
fun View.doOnActionCancel(action: (event: MotionEvent) -> Unit) {
    this.setOnTouchListener { view, motionEvent ->
        when (motionEvent.actionMasked) {
            MotionEvent.ACTION_UP -> view.performClick()
            MotionEvent.ACTION_CANCEL -> action(motionEvent)
        }

        // Returning true for ACTION_DOWN claims the gesture, which is what keeps later MOVE, UP
        // and CANCEL events coming to this listener.
        return@setOnTouchListener true
    }
}

fun View.doOnActionDown(action: (event: MotionEvent) -> Unit) {
    this.setOnTouchListener { view, motionEvent ->
        when (motionEvent.actionMasked) {
            MotionEvent.ACTION_UP -> view.performClick()
            MotionEvent.ACTION_DOWN -> action(motionEvent)
        }

        return@setOnTouchListener true
    }
}

fun View.doOnActionMove(action: (event: MotionEvent) -> Unit) {
    this.setOnTouchListener { view, motionEvent ->
        when (motionEvent.actionMasked) {
            MotionEvent.ACTION_UP -> view.performClick()
            MotionEvent.ACTION_MOVE -> action(motionEvent)
        }

        return@setOnTouchListener true
    }
}

fun View.doOnActionOutside(action: (event: MotionEvent) -> Unit) {
    this.setOnTouchListener { view, motionEvent ->
        when (motionEvent.actionMasked) {
            MotionEvent.ACTION_UP -> view.performClick()
            MotionEvent.ACTION_OUTSIDE -> action(motionEvent)
        }

        return@setOnTouchListener true
    }
}

/**
 * actionMasked strips the pointer-index bits, so this matches whichever extra finger went down;
 * the first finger produces ACTION_DOWN instead and never reaches this action.
 */
fun View.doOnActionPointerDown(action: (event: MotionEvent) -> Unit) {
    this.setOnTouchListener { view, motionEvent ->
        when (motionEvent.actionMasked) {
            MotionEvent.ACTION_UP -> view.performClick()
            MotionEvent.ACTION_POINTER_DOWN -> action(motionEvent)
        }

        return@setOnTouchListener true
    }
}

fun View.doOnActionPointerUp(action: (event: MotionEvent) -> Unit) {
    this.setOnTouchListener { view, motionEvent ->
        when (motionEvent.actionMasked) {
            MotionEvent.ACTION_UP -> view.performClick()
            MotionEvent.ACTION_POINTER_UP -> action(motionEvent)
        }

        return@setOnTouchListener true
    }
}

fun View.doOnActionUp(action: (event: MotionEvent) -> Unit) {
    this.setOnTouchListener { view, motionEvent ->
        when (motionEvent.actionMasked) {
            MotionEvent.ACTION_UP -> {
                // performClick runs before the callback, so any OnClickListener on the view fires
                // first.
                view.performClick()
                action(motionEvent)
            }
        }

        return@setOnTouchListener true
    }
}

/**
 * Single listener covering every action at once; each callback defaults to an empty lambda, so
 * callers pass only the ones they need.
 */
fun View.doOnTouch(
    onActionDown: (event: MotionEvent) -> Unit = {},
    onActionUp: (event: MotionEvent) -> Unit = {},
    onActionMove: (event: MotionEvent) -> Unit = {},
    onActionCancel: (event: MotionEvent) -> Unit = {},
    onActionOutside: (event: MotionEvent) -> Unit = {},
    onActionPointerDown: (event: MotionEvent) -> Unit = {},
    onActionPointerUp: (event: MotionEvent) -> Unit = {},
) {
    this.setOnTouchListener { view, motionEvent ->

        return@setOnTouchListener when (motionEvent.actionMasked) {
            // Finger down
            MotionEvent.ACTION_DOWN -> {
                onActionDown(motionEvent)
                true
            }
            // Just finger up during any touch action
            MotionEvent.ACTION_UP -> {
                view.performClick()
                onActionUp(motionEvent)
                true
            }
            // Finger slide from the first point of contact where finger pressed
            MotionEvent.ACTION_MOVE -> {
                onActionMove(motionEvent)
                true
            }
            // The gesture has been interrupted by a parent container
            MotionEvent.ACTION_CANCEL -> {
                onActionCancel(motionEvent)
                true
            }
            // The outside touch
            MotionEvent.ACTION_OUTSIDE -> {
                onActionOutside(motionEvent)
                true
            }
            // Second finger pointer down during any gesture
            MotionEvent.ACTION_POINTER_DOWN -> {
                onActionPointerDown(motionEvent)
                true
            }
            // Second finger pointer up during any gesture
            MotionEvent.ACTION_POINTER_UP -> {
                onActionPointerUp(motionEvent)
                true
            }
            else -> true
        }
    }
}

/**
 * Post-order walk: descendants come before their parent, and the receiver is last. For
 * LinearLayout A holding TextView B and FrameLayout C, where C holds D, the result is [B, D, C,
 * A]. A childless ViewGroup takes the else branch and yields just itself.
 */
fun View.getAllViews(): List<View> {
    return when {
        this is ViewGroup && this.childCount != 0 -> {
            mutableListOf<View>()
                .apply {
                    for (view in children.toList()) {
                        val result = view.getAllViews()
                        addAll(result)
                    }
                } + this
        }
        else -> listOf(this)
    }
}

/**
 * Branches are tried in order and the first type check that matches wins, so subclasses map to
 * their base class's value, for example a RadioGroup (a LinearLayout) gives LINEAR. The enum's
 * value string is returned.
 */
fun View.getLayoutType(): String {
    return when {
        this is RelativeLayout -> LayoutType.RELATIVE
        this is LinearLayout -> LayoutType.LINEAR
        this is TableLayout -> LayoutType.TABLE
        this is FrameLayout -> LayoutType.FRAME
        this is GridLayout -> LayoutType.GRID
        else -> LayoutType.OTHER
    }.value
}

fun View.getLocationOnScreen(): Point {
    val location = intArrayOf(0, 0)
    // The IntArray argument resolves this to the platform method, which writes x into index 0 and
    // y into index 1.
    this.getLocationOnScreen(location)

    return Point(location[0], location[1])
}

fun View.hasFormElementType(): String {
    // Matching is by substring of the lowercased simple class name, so subclasses and library
    // variants whose names contain a widget name are classified too.
    val className = this::class.simpleName?.lowercase()

    return when {
        // simpleName is null for anonymous classes, and the !! then throws NullPointerException.
        // The first contains check that matches decides the type, so a name containing two widget
        // names gets the earlier entry.
        className!!.contains(FormWidgetsElementType.EDIT_TEXT.value) -> FormElementType.TEXT
        className.contains(FormWidgetsElementType.SWITCH_COMPAT.value) || className.contains(FormWidgetsElementType.SWITCH.value) -> FormElementType.SWITCH
        className.contains(FormWidgetsElementType.CHECKBOX.value) -> FormElementType.CHECKBOX
        className.contains(FormWidgetsElementType.RADIO_GROUP.value) -> FormElementType.RADIO_GROUP
        className.contains(FormWidgetsElementType.RADIO_BUTTON.value) -> FormElementType.RADIO_BUTTON
        className.contains(FormWidgetsElementType.SEEK_BAR.value) -> FormElementType.SEEK_BAR
        className.contains(FormWidgetsElementType.DATE_PICKER.value) -> FormElementType.DATE_PICKER
        className.contains(FormWidgetsElementType.SPINNER.value) -> FormElementType.SPINNER
        className.contains(FormWidgetsElementType.PROGRESS_BAR.value) -> FormElementType.PROGRESS_BAR
        else -> FormElementType.OTHER
    }.value
}

fun View.hasTextViewWidget(): Boolean {
    return this is TextView
}

/**
 * True for exactly the same five classes and their subclasses that getLayoutType checks by name.
 */
fun View.isScreen(): Boolean {
    return when {
        this is RelativeLayout -> true
        this is LinearLayout -> true
        this is TableLayout -> true
        this is FrameLayout -> true
        this is GridLayout -> true
        else -> false
    }
}

fun View.onFocusChange(hasFocus: (hasFocus: Boolean) -> Unit) {
    // Only the new focus state is forwarded; the view argument is dropped.
    this.setOnFocusChangeListener { _, p1 ->
        return@setOnFocusChangeListener hasFocus(p1)
    }
}

/**
 * Runs f once, at the next global layout pass after this call.
 */
fun View.waitForLayout(f: () -> Unit) {
    val l = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // viewTreeObserver is read from the view again at this point. Removing a listener from
            // an observer that is no longer alive throws IllegalStateException, which the isAlive
            // check avoids.
            if (viewTreeObserver.isAlive) {
                // Removal happens before f runs, so a layout triggered by f cannot run f a second
                // time.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
            // f runs even when the observer was dead and the listener could not be removed.
            f()
        }
    }
    viewTreeObserver.addOnGlobalLayoutListener(l)
}
