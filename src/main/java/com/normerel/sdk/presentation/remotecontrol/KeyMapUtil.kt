/*
 * Translates browser-style key codes into Android KeyEvent codes and classifies them. mapToKeyCode
 * converts them by range offsets or an explicit table. isSymbol and isMeta test the incoming
 * codes, while getMetaMask expects an Android code already returned by mapToKeyCode.
 */
package com.normerel.sdk.presentation.remotecontrol

import android.view.KeyEvent

internal object KeyMapUtil {

    // Incoming key codes that do not produce a symbol
    private val NON_SYMBOL_KEYS =
        intArrayOf(
            8,
            9,
            12,
            13,
            16,
            17,
            18,
            19,
            20,
            27,
            32,
            33,
            34,
            35,
            36,
            37,
            38,
            39,
            40,
            45,
            46,
            91,
            144,
            145
        )
    /**
     * These are the incoming codes mapToKeyCode turns into shift, ctrl, alt, caps lock, meta, num
     * lock and scroll lock; each is also in NON_SYMBOL_KEYS, so no meta key counts as a symbol.
     */
    private val META_KEYS =
        intArrayOf(
            16,
            17,
            18,
            20,
            91,
            144,
            145
        )

    /**
     * Ranges shift onto Android's consecutive codes: 65 minus 36 gives 29, KEYCODE_A; 112 plus 19
     * gives 131, KEYCODE_F1; and numpad 96 minus 89 gives 7, the same KEYCODE_0 as top-row 48.
     */
    fun mapToKeyCode(javascriptKeyCode: Int): Int = when (javascriptKeyCode) {
        // digits 0..9
        in (48..57) -> javascriptKeyCode - 41
        // letters A..Z
        in (65..90) -> javascriptKeyCode - 36
        // numpad digits 0..9 type the digits, as the numpad's own codes need NumLock held
        in (96..105) -> javascriptKeyCode - 89
        // fx F1..F12
        in (112..123) -> javascriptKeyCode + 19
        else -> when (javascriptKeyCode) {
            // Any code not listed, such as 12, yields -1, which is returned as is.
            8 -> KeyEvent.KEYCODE_DEL
            9 -> KeyEvent.KEYCODE_TAB
            13 -> KeyEvent.KEYCODE_ENTER
            27 -> KeyEvent.KEYCODE_ESCAPE
            32 -> KeyEvent.KEYCODE_SPACE
            33 -> KeyEvent.KEYCODE_PAGE_UP
            34 -> KeyEvent.KEYCODE_PAGE_DOWN
            35 -> KeyEvent.KEYCODE_MOVE_END
            36 -> KeyEvent.KEYCODE_HOME
            37 -> KeyEvent.KEYCODE_DPAD_LEFT
            38 -> KeyEvent.KEYCODE_DPAD_UP
            39 -> KeyEvent.KEYCODE_DPAD_RIGHT
            40 -> KeyEvent.KEYCODE_DPAD_DOWN
            45 -> KeyEvent.KEYCODE_INSERT
            46 -> KeyEvent.KEYCODE_FORWARD_DEL
            16 -> KeyEvent.KEYCODE_SHIFT_LEFT
            17 -> KeyEvent.KEYCODE_CTRL_LEFT
            18 -> KeyEvent.KEYCODE_ALT_LEFT
            19 -> KeyEvent.KEYCODE_BREAK
            20 -> KeyEvent.KEYCODE_CAPS_LOCK
            91 -> KeyEvent.KEYCODE_META_LEFT
            106 -> KeyEvent.KEYCODE_NUMPAD_MULTIPLY
            107 -> KeyEvent.KEYCODE_NUMPAD_ADD
            109 -> KeyEvent.KEYCODE_NUMPAD_SUBTRACT
            // Numpad 110 shares KEYCODE_PERIOD with 190.
            110 -> KeyEvent.KEYCODE_PERIOD
            111 -> KeyEvent.KEYCODE_NUMPAD_DIVIDE
            144 -> KeyEvent.KEYCODE_NUM_LOCK
            145 -> KeyEvent.KEYCODE_SCROLL_LOCK
            186 -> KeyEvent.KEYCODE_SEMICOLON // ;
            187 -> KeyEvent.KEYCODE_EQUALS // =
            188 -> KeyEvent.KEYCODE_COMMA // ,
            189 -> KeyEvent.KEYCODE_MINUS // -
            190 -> KeyEvent.KEYCODE_PERIOD // .
            191 -> KeyEvent.KEYCODE_SLASH // /
            192 -> KeyEvent.KEYCODE_GRAVE // `
            219 -> KeyEvent.KEYCODE_LEFT_BRACKET // [
            220 -> KeyEvent.KEYCODE_BACKSLASH // \
            221 -> KeyEvent.KEYCODE_RIGHT_BRACKET // ]
            222 -> KeyEvent.KEYCODE_APOSTROPHE // '
            else -> -1
        }
    }

    /**
     * Anything outside NON_SYMBOL_KEYS and F1..F12 is a symbol: 65 gives true, 8 and 113 give
     * false, and an unlisted code like 200 gives true.
     */
    fun isSymbol(keyCode: Int): Boolean {
        for (c: Int in NON_SYMBOL_KEYS) {
            if (c == keyCode) return false
        }
        val isFceKey = keyCode in (112..123)
        return !isFceKey
    }

    fun isMeta(keyCode: Int): Boolean {
        return META_KEYS.contains(keyCode)
    }

    /**
     * Shift, caps, meta, num and scroll lock return a single ON flag, while alt and ctrl return
     * the full mask; any other code returns 0.
     */
    fun getMetaMask(keyCode: Int): Int = when (keyCode) {
        KeyEvent.KEYCODE_SHIFT_LEFT -> KeyEvent.META_SHIFT_ON
        KeyEvent.KEYCODE_ALT_LEFT -> KeyEvent.META_ALT_MASK
        KeyEvent.KEYCODE_CTRL_LEFT -> KeyEvent.META_CTRL_MASK
        KeyEvent.KEYCODE_CAPS_LOCK -> KeyEvent.META_CAPS_LOCK_ON
        KeyEvent.KEYCODE_META_LEFT -> KeyEvent.META_META_ON
        KeyEvent.KEYCODE_NUM_LOCK -> KeyEvent.META_NUM_LOCK_ON
        KeyEvent.KEYCODE_SCROLL_LOCK -> KeyEvent.META_SCROLL_LOCK_ON
        else -> 0
    }
}
