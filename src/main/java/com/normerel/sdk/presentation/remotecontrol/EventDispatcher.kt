/*
 * Turns remote-control commands into Android input events and delivers them inside the app. The
 * mouse, wheel, touch and key methods each build a KeyEvent or MotionEvent stamped with the
 * current uptime and pass it to dispatchEvent. dispatchEvent first injects the event synchronously
 * through a lazily created Instrumentation. If that throws SecurityException, it falls back to
 * handing the event, on the main thread, to every root view whose window has focus. Keys aimed at
 * a focused EditText are applied to the widget directly, and eventSymbol sends characters through
 * a BaseInputConnection.
 */
package com.normerel.sdk.presentation.remotecontrol

import android.app.Activity
import android.app.Instrumentation
import android.os.SystemClock
import android.view.InputDevice
import android.view.InputEvent
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.widget.EditText
import com.normerel.sdk.data.webrtc.capture.appcapture.ViewRootExtractor
import com.normerel.sdk.domain.entity.RemoteControlCommand
import com.normerel.sdk.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EventDispatcher(
    private val coroutineScope: CoroutineScope,
    private val viewRootExtractor: ViewRootExtractor
) {

    /**
     * Created on the first dispatch, so nothing is allocated until an event is sent.
     */
    private val inst: Instrumentation by lazy { Instrumentation() }

    /**
     * Only MotionEvent and KeyEvent are sent; any other InputEvent subtype passes both checks
     * untouched and is dropped.
     */
    private fun dispatchEvent(event: InputEvent) {
        try {
            when (event) {
                is MotionEvent -> {
                    inst.sendPointerSync(event)
                }
            }
            when (event) {
                is KeyEvent -> {
                    inst.sendKeySync(event)
                }
            }
        } catch (e: SecurityException) {
            // Instrumentation throws SecurityException when it may not inject into the current
            // target window, so the event is retried by direct view dispatch; other exceptions
            // reach the caller.
            dispatchEventWithViewHierarchy(event)
        }
    }

    private fun dispatchEventWithViewHierarchy(event: InputEvent) {
        // View dispatch must run on the main thread, so it is launched there and this returns
        // before delivery; failures are only logged at info level.
        coroutineScope
            .launch(Dispatchers.Main) {
                try {
                    dispatchToHierarchy(event)
                } catch (e: Exception) {
                    Logger.i("Failed to inject ViewHierarchy event: ${e.localizedMessage}")
                }
            }
    }

    private fun dispatchKeyEvent(
        keyEvent: RemoteControlCommand.Keyboard,
        metaMask: Int,
        isDown: Boolean
    ) {
        // Down and event time are the same instant, giving a fresh press with repeat count 0 and
        // the caller's metaMask as meta state.
        val now = SystemClock.uptimeMillis()
        val motionEvent =
            KeyEvent(
                now,
                now,
                if (isDown) KeyEvent.ACTION_DOWN else KeyEvent.ACTION_UP,
                keyEvent.kc,
                0,
                metaMask
            )
        dispatchEvent(motionEvent)
    }

    private fun dispatchKeyToEditText(
        editText: EditText,
        command: RemoteControlCommand.Keyboard
    ) = coroutineScope
        .launch(Dispatchers.Main) {
            // Selection is read first so a symbol replaces exactly the range selected when the
            // command arrived; with no selection, start equals end and the text goes in at the
            // cursor.
            val selectionStart = editText.selectionStart
            val selectionEnd = editText.selectionEnd
            // Function keys get a full down/up pair with no meta state, which is why eventKey
            // calls this only for the down command.
            if (command.type == RemoteControlCommand.Keyboard.KeyType.FUNC_KEY) {
                editText.dispatchKeyEvent(
                    KeyEvent(
                        SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(),
                        KeyEvent.ACTION_DOWN,
                        command.kc,
                        0,
                        0
                    )
                )
                editText.dispatchKeyEvent(
                    KeyEvent(
                        SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(),
                        KeyEvent.ACTION_UP,
                        command.kc,
                        0,
                        0
                    )
                )
            }
            // Symbol keys edit the Editable directly with command.k; any other key type leaves the
            // field unchanged.
            if (command.type == RemoteControlCommand.Keyboard.KeyType.SYMBOL_KEY) {
                editText.text.replace(selectionStart, selectionEnd, command.k)
            }
        }

    /**
     * Only roots whose window has focus get the event, each receiving the same object in turn; if
     * none qualify, the event goes nowhere.
     */
    private fun dispatchToHierarchy(event: InputEvent) = viewRootExtractor
        .getRootViews()
        .filter { view -> view.view.hasWindowFocus() }
        .run {
            try {
                when (event) {
                    is MotionEvent -> forEach { rootView -> rootView.view.dispatchTouchEvent(event) }
                }
                when (event) {
                    is KeyEvent -> forEach { rootView -> rootView.view.dispatchKeyEvent(event) }
                }
            } catch (e: SecurityException) {
                // Only SecurityException is caught here; anything else reaches the catch in
                // dispatchEventWithViewHierarchy.
                Logger.w("Failed to inject ViewHierarchy event: ${e.localizedMessage}")
            }
        }

    fun eventKey(
        command: RemoteControlCommand.Keyboard,
        metaMask: Int,
        isDown: Boolean
    ) {
        // Collects the focused view of each focused window; windows without one are dropped by
        // mapNotNull.
        viewRootExtractor
            .getRootViews()
            .filter { view -> view.view.hasWindowFocus() }
            .mapNotNull { view -> view.view.findFocus() }
            .apply {
                if (isNotEmpty()) {
                    // An EditText acts only on the down command, since dispatchKeyToEditText makes
                    // the whole press; every other focused view triggers one key event each, so
                    // two such views send the key twice.
                    forEach { view ->
                        if (view is EditText) {
                            if (isDown) dispatchKeyToEditText(view, command)
                        } else {
                            dispatchKeyEvent(command, metaMask, isDown)
                        }
                    }
                } else {
                    // With no focused view anywhere, the key still goes out through dispatchEvent.
                    dispatchKeyEvent(command, metaMask, isDown)
                }
            }
    }

    /**
     * Down, move and up each build a single-pointer event at the given pixel position with no meta
     * state.
     */
    fun eventMouseDown(x: Int, y: Int) {
        val now = SystemClock.uptimeMillis()
        val downEvent =
            MotionEvent.obtain(
                now,
                now,
                MotionEvent.ACTION_DOWN,
                x.toFloat(),
                y.toFloat(),
                0
            )
        dispatchEvent(downEvent)
    }

    fun eventMouseMove(x: Int, y: Int) {
        val now = SystemClock.uptimeMillis()
        val mouseEvent =
            MotionEvent.obtain(
                now,
                now,
                MotionEvent.ACTION_MOVE,
                x.toFloat(),
                y.toFloat(),
                0
            )
        dispatchEvent(mouseEvent)
    }

    fun eventMouseUp(x: Int, y: Int) {
        val now = SystemClock.uptimeMillis()
        val upEvent =
            MotionEvent.obtain(
                now,
                now,
                MotionEvent.ACTION_UP,
                x.toFloat(),
                y.toFloat(),
                0
            )
        dispatchEvent(upEvent)
    }

    fun eventMouseWheel(x: Int, y: Int, hDelta: Float, vDelta: Float) {
        val coords = MotionEvent.PointerCoords().apply {
            this.x = x.toFloat()
            this.y = y.toFloat()
            // Deltas are scaled by one tenth, so a vDelta of 120 becomes an AXIS_VSCROLL of 12; a
            // zero delta leaves that axis unset.
            if (vDelta != 0f) this.setAxisValue(MotionEvent.AXIS_VSCROLL, vDelta / 10f)
            if (hDelta != 0f) this.setAxisValue(MotionEvent.AXIS_HSCROLL, hDelta / 10f)
        }
        val pointerCoords = arrayOf(coords)
        val pointerProperties = arrayOf(MotionEvent.PointerProperties().apply { id = 0 })
        val now = SystemClock.uptimeMillis()
        // One pointer with id 0, zero meta and button state, precision 1, device id 0 and a
        // pointer-class source.
        val scrollEvent = MotionEvent.obtain(
            now,
            now,
            MotionEvent.ACTION_SCROLL,
            1,
            pointerProperties,
            pointerCoords,
            0,
            0,
            1f,
            1f,
            0,
            0,
            InputDevice.SOURCE_CLASS_POINTER,
            0
        )
        dispatchEvent(scrollEvent)
    }

    fun eventSymbol(command: RemoteControlCommand.Keyboard, context: Activity) {
        // This constructor makes an ACTION_MULTIPLE event carrying command.k as characters on the
        // virtual keyboard device, not a single key code.
        val kc = KeyEvent(SystemClock.uptimeMillis(), command.k, KeyCharacterMap.VIRTUAL_KEYBOARD, 0)
        val rootView: View = context.window.decorView.rootView
        // This goes through a full-editor BaseInputConnection on the activity's root view instead
        // of dispatchEvent, so there is no Instrumentation attempt or fallback.
        val inputconnection = BaseInputConnection(rootView, true)
        inputconnection.sendKeyEvent(kc)
    }

    fun eventTouch(touchId: Int, x: Int, y: Int, action: Int) {
        val pointerProperties = arrayOf(MotionEvent.PointerProperties().apply {
            toolType = MotionEvent.TOOL_TYPE_FINGER
            id = touchId
        })
        val pointerCoords = arrayOf(MotionEvent.PointerCoords().apply {
            size = 1.0f
            pressure = 1.0f
            this.x = x.toFloat()
            this.y = y.toFloat()
        })
        val timeNow = SystemClock.uptimeMillis()
        // Event time is 100 ms after down time, and action is used as given, so the caller
        // supplies a MotionEvent action code; device id is 1, source touchscreen.
        val touchEvent =
            MotionEvent.obtain(
                timeNow,
                timeNow + 100,
                action,
                1,
                pointerProperties,
                pointerCoords,
                0,
                0,
                1f,
                1f,
                1,
                0,
                InputDevice.SOURCE_TOUCHSCREEN,
                0
            )
        dispatchEvent(touchEvent)
    }
}
