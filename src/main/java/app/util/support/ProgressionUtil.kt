/*
 * Finds the last value actually reached by a progression from start toward end with the given
 * step, for Int and Long. It pulls end inward by the distance between end and start modulo the
 * step. The helpers use non-negative remainders so that negative operands give the right distance.
 */
package app.util.support

/** Calculates the final element of a bounded arithmetic progression by adjusting the last element of the progression towards the inside. */
internal fun getProgressionLastInt(start: Int, end: Int, step: Int): Int = when {
    // Example: start=1, end=9, step=3 gives (0-1) mod 3 = 2, so 9-2=7, matching 1,4,7. An empty or
    // one-element range returns end unchanged.
    step > 0 -> if (start >= end) end else end - differenceModInt(end, start, step)
    // Example: start=10, end=2, step=-3 gives (1-2) mod 3 = 2, so 2+2=4, matching 10,7,4.
    step < 0 -> if (start <= end) end else end + differenceModInt(start, end, -step)

    else -> throw IllegalArgumentException("Step is zero.")
}

internal fun getProgressionLastLong(start: Long, end: Long, step: Long): Long = when {
    step > 0 -> if (start >= end) end else end - differenceModLong(end, start, step)
    step < 0 -> if (start <= end) end else end + differenceModLong(start, end, -step)

    else -> throw IllegalArgumentException("Step is zero.")
}

/** Calculates the difference modulo step. */
private fun differenceModInt(a: Int, b: Int, c: Int): Int {
    return positiveModInt(positiveModInt(a, c) - positiveModInt(b, c), c)
}

private fun differenceModLong(a: Long, b: Long, c: Long): Long {
    return positiveModLong(positiveModLong(a, c) - positiveModLong(b, c), c)
}

/**
 * Kotlin's % takes the sign of the dividend, so -7 % 3 is -1, and adding b gives 2.
 */
private fun positiveModInt(a: Int, b: Int): Int {
    val modulo = a % b
    return if (modulo >= 0) modulo else modulo + b
}

private fun positiveModLong(a: Long, b: Long): Long {
    val modulo = a % b
    return if (modulo >= 0L) modulo else modulo + b
}
