/*
 * Models remote-control input as mouse, keyboard and touch commands that kotlinx.serialization can
 * encode and decode. Each subclass carries an event enum whose @SerialName values are the
 * lowercase wire strings, such as "mousemove" or "keydown". Every field has a default, so a
 * message that leaves out a field still decodes and gets that default.
 */
package com.normerel.sdk.domain.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

sealed class RemoteControlCommand {

    @Serializable
    data class Mouse(
        val ev: Event = Event.EMPTY,
        val x: Double = 0.0,
        val y: Double = 0.0,
        val dx: Double = 0.0,
        val dy: Double = 0.0,
        val ts: Long = 0L,
        val from: String = "",
    ): RemoteControlCommand() {
        @Serializable
        enum class Event {
            @SerialName("leftmousedown")
            LEFT_DOWN,

            @SerialName("leftmouseup")
            LEFT_UP,

            @SerialName("rightmousedown")
            RIGHT_DOWN,

            @SerialName("rightmouseup")
            RIGHT_UP,

            @SerialName("mousemove")
            MOVE,

            @SerialName("wheel")
            WHEEL,

            @SerialName("dblclick")
            DOUBLE_CLICK,

            /**
             * When the input has no ev field, EMPTY is used, and it is written out as the literal
             * "EMPTY".
             */
            @SerialName("EMPTY")
            EMPTY
        }
    }

    @Serializable
    data class Keyboard(
        val ev: Event = Event.EMPTY,
        val k: String = "",
        val cc: Int = 0,
        val kc: Int = 0,
        val from: String = "",
        val type: KeyType = KeyType.SYMBOL_KEY,
    ): RemoteControlCommand() {
        @Serializable
        enum class Event {

            @SerialName("keydown")
            DOWN,

            @SerialName("keyup")
            UP,

            @SerialName("EMPTY")
            EMPTY
        }

        enum class KeyType {
            SYMBOL_KEY,
            META_KEY,
            FUNC_KEY
        }
    }

    @Serializable
    data class Touch(
        val ev: Event = Event.EMPTY,
        val x: Double = 0.0,
        val y: Double = 0.0,
        val i: Double = 0.0,
        val ts: Long = 0L,
        val from: String = "",
    ): RemoteControlCommand() {
        @Serializable
        enum class Event {
            @SerialName("touchstart")
            START,

            @SerialName("touchend")
            END,

            @SerialName("touchcancel")
            CANCEL,

            @SerialName("touchmove")
            MOVE,

            @SerialName("EMPTY")
            EMPTY
        }
    }

}
