/*
 * Checks the formatting helpers, the id-based message merge and the refresh throttle, each through
 * worked inputs and expected outputs.
 */
package com.lornetra.pms.trivxapp.util

import android.os.SystemClock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UtilRulesTest {

    @Test
    fun formatCurrencyOnScreenAmounts() {
        // With no currency given, PKR is used; amounts get thousands separators and two decimals,
        // so 1234.5 gives "PKR 1,234.50".
        assertEquals("PKR 1,234.50", formatCurrency(1234.5))
        // Whole-number input is formatted the same way, giving 52,000.00.
        assertEquals("PKR 52,000.00", formatCurrency(52000, "PKR"))
        assertEquals("USD 15.00", formatCurrency(15.0, "USD"))
    }

    @Test
    fun formatDateOnDatesTimestampsAndBadInput() {
        assertEquals("Mar 5, 2024", formatDate("2024-03-05"))
        // A timestamp keeps only its date part, so the time does not change the day shown.
        assertEquals("Dec 31, 2023", formatDate("2023-12-31 23:59:59"))
        assertEquals("", formatDate(null))
        // Text that cannot be parsed comes back unchanged; null gives an empty string.
        assertEquals("soon", formatDate("soon"))
    }

    @Test
    fun mergeMessagesByIdReplacesInPlaceAppendsAndDedupes() {
        // Keyed by the pair's first value: key 2 is replaced where it stands, key 3 is appended,
        // and its duplicate in the incoming list is dropped.
        val merged = mergeMessagesById(listOf(1 to "a", 2 to "b"), listOf(2 to "B", 3 to "c", 3 to "c")) { it.first }
        assertEquals(listOf(1 to "a", 2 to "B", 3 to "c"), merged)
    }

    @Test
    fun autoRefreshGateThrottlesThenRunsAfterInterval() {
        val gate = AutoRefreshGate()
        // A new gate refuses at first, so a refresh right after creation is skipped.
        assertFalse(gate.shouldRun())
        SystemClock.sleep(30_000)
        assertTrue(gate.shouldRun())
        // A run re-arms the throttle, so the call straight after a true is false.
        assertFalse(gate.shouldRun())
    }
}
