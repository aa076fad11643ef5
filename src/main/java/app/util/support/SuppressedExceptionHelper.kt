/*
 * Gives overridable access to Throwable's addSuppressed, called through reflection, and to a
 * default StackTraceSink factory. The lookups run once, when MethodCache is first used. If no
 * matching method is found, addSuppressed does nothing.
 */
package app.util.support

import java.lang.reflect.Method
import app.util.sink.DefaultStackTraceSink
import app.util.sink.StackTraceSink

internal open class SuppressedExceptionHelper {
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // Errors thrown by the reflective call are not caught here.
        MethodCache.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createDelegate(): StackTraceSink {
        return DefaultStackTraceSink()
    }

    // Reflective handles to Throwable's suppressed-exception methods, or null where absent
    private object MethodCache {
        @JvmField
        val addSuppressedMethod: Method? = Throwable::class.java.methods.find { method ->
            method.name == "addSuppressed" && method.parameterTypes.size == 1 && method.parameterTypes[0] == Throwable::class.java
        }

        @JvmField
        val getSuppressedMethod: Method? = Throwable::class.java.methods.find { method ->
            method.name == "getSuppressed"
        }
    }
}
