/*
 * Sets a PIN through AppLockPreferenceManager and checks that the config reports it as set and
 * that only the same digits verify.
 */
package com.lornetra.pms.trivxapp.data.local

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppLockPreferenceManagerTest {

    @Test
    fun setPinThenVerifyRightAndWrong() = runBlocking {
        val manager = AppLockPreferenceManager(ApplicationProvider.getApplicationContext())
        manager.setPin("4821")

        assertTrue(manager.getConfig().pinSet)
        assertTrue(manager.verifyPin("4821"))
        // A different PIN fails, so verification compares the digits and does not just check that
        // a PIN exists.
        assertFalse(manager.verifyPin("1111"))
    }
}
