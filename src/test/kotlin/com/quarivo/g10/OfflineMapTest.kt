package com.quarivo.g10

import com.quarivo.g10.ui.screens.gregorianToPersian
import com.quarivo.g10.ui.screens.persianMonthName
import com.quarivo.g10.ui.screens.persianToGregorian
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OfflineMapTest {
    @Test
    fun calendarRulesConvertBothWaysAndRefuseDaysThatDoNotExist() {
        assertEquals(Triple(1403, 1, 1), gregorianToPersian(2024, 3, 20))
        assertEquals(Triple(2024, 3, 20), persianToGregorian(1403, 1, 1))
        // 1403 is a Persian leap year (30 Esfand), 1404 is not; 2024 is a Gregorian leap year, 2023 is not.
        assertEquals(Triple(2025, 3, 20), persianToGregorian(1403, 12, 30))
        assertEquals(Triple(1403, 12, 30), gregorianToPersian(2025, 3, 20))
        assertNull(persianToGregorian(1404, 12, 30))
        assertEquals(Triple(1402, 12, 10), gregorianToPersian(2024, 2, 29))
        assertNull(gregorianToPersian(2023, 2, 29))
        assertNull(persianToGregorian(1404, 13, 1))
        assertEquals("فروردین", persianMonthName(1))
        assertEquals("اسفند", persianMonthName(12))
    }
}
