/*
 * Checks that starting the app with no activity name and no extras yields an activity whose exact
 * class is MainActivity.
 */
package com.fentafen.athome

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    @Test
    fun launcherReachesMainActivity() {
        assertEquals(MainActivity::class.java, start(null, null).javaClass)
    }
}
