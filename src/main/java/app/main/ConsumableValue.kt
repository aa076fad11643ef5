/*
 * Wraps a value that can be read once; later consume calls return null.
 */
package app.main

class ConsumableValue<T>(private val content: T) {
    private var consumed = false

    fun consume(): T? {
        return if (consumed) {
            null
        } else {
            consumed = true
            content
        }
    }
}
