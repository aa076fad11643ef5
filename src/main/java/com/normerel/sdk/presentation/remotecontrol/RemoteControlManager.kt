package com.normerel.sdk.presentation.remotecontrol

import android.view.MotionEvent
import com.normerel.sdk.context.ContextWatcher
import com.normerel.sdk.data.device.ConfigurationWatcher
import com.normerel.sdk.domain.entity.RemoteControlCommand
import com.normerel.sdk.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Shows one laser pointer per remote participant and turns remote-control commands into input
 * events of this app. Everything runs in the scope given, a single-thread one, so commands are
 * injected one at a time and in order, off the main thread as Instrumentation requires.
 * Coordinates are screen pixels, as sent by the remote side.
 */
internal class RemoteControlManager(
    private val contextWatcher: ContextWatcher,
    private val coroutineScope: CoroutineScope,
    private val eventDispatcher: EventDispatcher,
    private val configurationWatcher: ConfigurationWatcher
) {
    private val pointers = mutableMapOf<String, VisualPointer>()
    private val lastPositions = mutableMapOf<String, Pair<Int, Int>>()

    /** Meta keys (shift, ctrl, …) held down by the remote side, OR-ed into each key event. */
    private var metaState = 0
    private var leftButtonDown = false

    /**
     * Shows the pointer of [id], creating it on first use, and moves it to x, y. Without a position
     * the pointer goes back to where it last was, or appears with the next position.
     * [remoteControl] tells a remote-control pointer from a laser pointer; both look the same.
     */
    fun showPointer(
        id: String,
        remoteControl: Boolean,
        x: Int? = null,
        y: Int? = null,
        onError: ((Throwable) -> Unit)? = null
    ) {
        coroutineScope.launch {
            try {
                val pointer = pointers.getOrPut(id) {
                    VisualPointer(coroutineScope, contextWatcher, configurationWatcher, doOnError = onError)
                }
                val position = if (x != null && y != null) Pair(x, y) else lastPositions[id]
                if (position != null) {
                    lastPositions[id] = position
                    pointer.showOverlay(position.first, position.second)
                }
            } catch (e: Exception) {
                Logger.w("Failed to show pointer of $id: ${e.localizedMessage}")
                onError?.invoke(e)
            }
        }
    }

    /** Hides and forgets the pointer of [id]; its last position is kept for a later show. */
    fun hidePointer(id: String) {
        coroutineScope.launch {
            pointers.remove(id)?.hideOverlay()
        }
    }

    fun pointerClick(id: String) {
        coroutineScope.launch {
            pointers[id]?.click()
        }
    }

    /**
     * Left button down, move while it is held, and up become a touch gesture; the wheel scrolls.
     * Moves without a pressed button, the right button and double clicks (already sent as two
     * clicks) inject nothing.
     */
    fun mouseCommand(command: RemoteControlCommand.Mouse) {
        coroutineScope.launch {
            val x = command.x.toInt()
            val y = command.y.toInt()
            try {
                when (command.ev) {
                    RemoteControlCommand.Mouse.Event.LEFT_DOWN -> {
                        leftButtonDown = true
                        eventDispatcher.eventMouseDown(x, y)
                    }
                    RemoteControlCommand.Mouse.Event.MOVE ->
                        if (leftButtonDown) eventDispatcher.eventMouseMove(x, y)
                    RemoteControlCommand.Mouse.Event.LEFT_UP -> {
                        if (leftButtonDown) eventDispatcher.eventMouseUp(x, y)
                        leftButtonDown = false
                    }
                    RemoteControlCommand.Mouse.Event.WHEEL ->
                        eventDispatcher.eventMouseWheel(x, y, command.dx.toFloat(), -command.dy.toFloat())
                    else -> Unit
                }
            } catch (e: Exception) {
                Logger.w("Failed to inject mouse event ${command.ev}: ${e.localizedMessage}")
            }
        }
    }

    fun touchCommand(command: RemoteControlCommand.Touch) {
        val action = when (command.ev) {
            RemoteControlCommand.Touch.Event.START -> MotionEvent.ACTION_DOWN
            RemoteControlCommand.Touch.Event.MOVE -> MotionEvent.ACTION_MOVE
            RemoteControlCommand.Touch.Event.END -> MotionEvent.ACTION_UP
            RemoteControlCommand.Touch.Event.CANCEL -> MotionEvent.ACTION_CANCEL
            RemoteControlCommand.Touch.Event.EMPTY -> return
        }
        coroutineScope.launch {
            try {
                eventDispatcher.eventTouch(command.i.toInt(), command.x.toInt(), command.y.toInt(), action)
            } catch (e: Exception) {
                Logger.w("Failed to inject touch event ${command.ev}: ${e.localizedMessage}")
            }
        }
    }

    /**
     * The JavaScript key code is mapped to an Android one. Meta keys only change the meta state;
     * a symbol without an Android key code is typed as text into the current activity.
     */
    fun keyboardCommand(command: RemoteControlCommand.Keyboard) {
        val isDown = when (command.ev) {
            RemoteControlCommand.Keyboard.Event.DOWN -> true
            RemoteControlCommand.Keyboard.Event.UP -> false
            RemoteControlCommand.Keyboard.Event.EMPTY -> return
        }
        coroutineScope.launch {
            try {
                val keyCode = KeyMapUtil.mapToKeyCode(command.kc)
                when {
                    KeyMapUtil.isMeta(command.kc) -> {
                        val mask = KeyMapUtil.getMetaMask(keyCode)
                        metaState = if (isDown) metaState or mask else metaState and mask.inv()
                    }
                    KeyMapUtil.isSymbol(command.kc) -> {
                        val symbol = command.copy(kc = keyCode, type = RemoteControlCommand.Keyboard.KeyType.SYMBOL_KEY)
                        if (keyCode == -1) {
                            val activity = contextWatcher.activity.value
                            if (isDown && activity != null) eventDispatcher.eventSymbol(symbol, activity)
                        } else {
                            eventDispatcher.eventKey(symbol, metaState, isDown)
                        }
                    }
                    else -> eventDispatcher.eventKey(
                        command.copy(kc = keyCode, type = RemoteControlCommand.Keyboard.KeyType.FUNC_KEY),
                        metaState,
                        isDown
                    )
                }
            } catch (e: Exception) {
                Logger.w("Failed to inject key ${command.kc}: ${e.localizedMessage}")
            }
        }
    }
}
