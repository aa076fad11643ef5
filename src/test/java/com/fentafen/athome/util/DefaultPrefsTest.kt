/*
 * Checks that DefaultPrefs drops writes and reads null, even with a default given, until init
 * receives the application; after that, reads return the default and then the stored value.
 */
package com.fentafen.athome.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DefaultPrefsTest {
    @Test
    fun storesStringsOnlyAfterInit() {
        DefaultPrefs.writeString("newsFilter", "ignored")
        assertNull(DefaultPrefs.readString("newsFilter", "all"))

        DefaultPrefs.init(RuntimeEnvironment.getApplication())
        assertEquals("all", DefaultPrefs.readString("newsFilter", "all"))
        DefaultPrefs.writeString("newsFilter", "tax")
        assertEquals("tax", DefaultPrefs.readString("newsFilter", "all"))
    }
}
