/*
 * An event bus keyed by type string, where enum overloads use the constant's name, so emitEnum(X)
 * and emit("X") reach the same listeners. Each type maps to a concurrent set of subscriptions, and
 * dispatch awaits every handler in turn. Subscriptions compare only by handler, so the function
 * returned from a registration is the key that unsubscribe needs.
 */
package financial.atomic.muppet

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * Emitter can subscribe, unsubscribe, once and emit events of certain type
 */
open class Emitter<T> {
    /**
     * Concurrent sets let dispatch remove once-subscriptions while it iterates over the same set.
     */
    private val listeners = ConcurrentHashMap<String, MutableSet<Subscription<T>>>()

    /**
     * Adding the same handler twice is a no-op, because equality ignores the removable and once
     * flags.
     */
    private fun register(type: String, subscription: Subscription<T>): suspend Event<T>.() -> Unit {
        val set =
            listeners.getOrPut(type) { Collections.newSetFromMap(ConcurrentHashMap<Subscription<T>, Boolean>()) }
        set.add(subscription)
        return subscription.handler
    }

    /**
     * A once-subscription is removed before its handler runs, so an emit of the same type from
     * inside that handler does not run it again. A type with no listeners returns the event
     * unchanged.
     */
    private suspend fun dispatch(event: Event<T>): Event<T> {
        listeners[event.type]?.forEach {
            if (it.once) {
                unsubscribe(event.type, it.handler)
            }
            it.handler(event)
        } ?: return event
        return event
    }

    suspend fun <E : Enum<E>> emitEnum(type: Enum<E>, data: T? = null) { dispatch(Event(type.name, data)) }

    suspend fun emit(type: String, data: T? = null): Event<T> = dispatch(Event(type, data))

    fun <E : Enum<E>> unsubscribe(type: Enum<E>, handler: (suspend Event<T>.() -> Unit)?) =
        unsubscribe(type.name, handler)

    /**
     * A given handler is removed whatever its removable flag is; a null handler removes only the
     * removable subscriptions of that type.
     */
    fun unsubscribe(type: String, handler: (suspend Event<T>.() -> Unit)?) {
        if (handler != null) {
            listeners[type]?.remove(Subscription(handler))
        } else {
            val s = listeners[type] ?: return
            s.forEach {
                if (it.removable) {
                    listeners[type]?.remove(it)
                }
            }
        }
    }

    fun <E : Enum<E>> on(type: Enum<E>, handler: suspend (Event<T>) -> Unit): suspend Event<T>.() -> Unit =
        register(type.name, Subscription(handler))

    /**
     * Passing removable as false keeps the subscription through a null-handler unsubscribe.
     */
    fun <E : Enum<E>> register(
        type: Enum<E>,
        removable: Boolean,
        handler: suspend (Event<T>) -> Unit,
    ): suspend Event<T>.() -> Unit =
        register(type.name, Subscription(handler, removable))

    fun <E : Enum<E>> once(type: Enum<E>, handler: suspend Event<T>.() -> Unit): suspend Event<T>.() -> Unit =
        once(type.name, handler)

    fun once(type: String, handler: suspend Event<T>.() -> Unit): suspend Event<T>.() -> Unit =
        register(type, Subscription(handler = handler, removable = true, once = true))

    /**
     * event holder
     */
    class Event<T>(val type: String, val data: T?)

    /**
     * subscription holder
     */
    class Subscription<T>(
        val handler: suspend Event<T>.() -> Unit,
        val removable: Boolean = true,
        val once: Boolean = false
    ) {
        // Two lambdas with identical bodies are different instances, so callers must keep the
        // exact reference they were given.
        override fun equals(other: Any?): Boolean =
            if (other is Subscription<*>) handler == other.handler else super.equals(other)

        override fun hashCode(): Int = handler.hashCode()

        override fun toString(): String = "Item(handler=$handler, removable=$removable, once=$once)"
    }
}
