/*
 * Covers the offline-memory search screen on a Persian-locale phone. It checks that a chosen
 * Persian date and time go out by SMS as a Gregorian Gps command. It also checks the toast and
 * permission request shown when sending cannot happen yet, and the calendar conversion helpers.
 * openOfflineMap launches MainActivity and walks from main through another hub to the screen.
 * Tests store devices and set the locale and clock before calling it.
 */
package com.quarivo.g10

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.icu.util.Calendar
import android.icu.util.GregorianCalendar
import android.os.SystemClock
import android.telephony.SmsManager
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.test.core.app.ActivityScenario
import com.quarivo.g10.ui.screens.gregorianToPersian
import com.quarivo.g10.ui.screens.persianMonthName
import com.quarivo.g10.ui.screens.persianToGregorian
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Instant
import java.util.Locale

/** On a Persian-locale phone. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "fa-rIR-w360dp-h800dp")
class OfflineMapTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * This intent extra carries the permission names, both in the request the activity starts and
     * in the answer built for it.
     */
    private val PERMISSIONS = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"

    /** Opens offline_map from main and the other hub. */
    private fun openOfflineMap(): ActivityScenario<MainActivity> {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.onNodeWithText("\u0633\u0627\u06cc\u0631").performClick()
        rule.onNodeWithText("جستجوی موقعیت در حافظه").performClick()
        return scenario
    }

    @Test
    fun pickedDateThenTimeGoOutAsTheGpsCommand() {
        storeDevices(car); grantSms()
        // On a fa-IR phone ICU's default calendar is the Persian one; today is 2025-03-21, 1 Farvardin 1404.
        Locale.setDefault(Locale.forLanguageTag("fa-IR-u-ca-persian"))
        // Fixes the clock the app reads, so that today is known. Noon UTC stays on 21 March in any
        // zone within eleven hours of UTC.
        SystemClock.setCurrentTimeMillis(Instant.parse("2025-03-21T12:00:00Z").toEpochMilli())
        openOfflineMap()
        rule.onNodeWithText("1 فروردین 1404").performClick()
        // A year back, to Farvardin 1403, then its first day.
        repeat(12) {
            rule.onNodeWithContentDescription("ماه قبل").performClick()
        }
        rule.onNodeWithText("1").performClick()
        rule.onNodeWithText("09:00:00").performClick()
        // Scrolls the first scrollable list, the hours, to index 14, which the later check reads
        // as 14:00:00.
        rule.onAllNodes(hasScrollAction())[0].performScrollToIndex(14)
        rule.onNodeWithContentDescription("بازگشت").performClick()
        rule.onNodeWithText("1 فروردین 1403").assertExists()
        rule.onNodeWithText("14:00:00").assertExists()
        rule.onNodeWithText("جستجو در حافظه داخلی").performClick()
        val sms = shadowOf(SmsManager.getDefault()).lastSentTextMessageParams
        assertEquals(car.sim_card, sms.destinationAddress)
        // Persian 1 Farvardin 1403 is Gregorian 20 March 2024. The command is therefore Gps-
        // followed by year, month, day, hour, minute and second, joined by dashes.
        assertEquals("Gps-2024-03-20-14-00-00", sms.text)
    }

    @Test
    fun noMatchingDeviceShowsItsToastAndAMissingPermissionIsAskedFirst() {
        // A selected IMEI that matches no stored device makes the search show a toast and send
        // nothing.
        storeDevices(car, selected = "000000000000000")
        val scenario = openOfflineMap()
        rule.onNodeWithText("جستجو در حافظه داخلی").performClick()
        assertEquals("شماره دستگاه یافت نشد.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(SmsManager.getDefault()).lastSentTextMessageParams)

        // With car stored again, the first press still sends nothing. The app first asks for
        // SEND_SMS through a permission request started for a result.
        storeDevices(car)
        rule.onNodeWithText("جستجو در حافظه داخلی").performClick()
        assertNull(shadowOf(SmsManager.getDefault()).lastSentTextMessageParams)
        scenario.onActivity {
            val asked = shadowOf(it).nextStartedActivityForResult.intent
            assertEquals(listOf(Manifest.permission.SEND_SMS), asked.getStringArrayExtra(PERMISSIONS)!!.toList())
            // Answering with a grant lets the pending search go out without another press.
            shadowOf(it).receiveResult(asked, Activity.RESULT_OK, Intent().putExtra(PERMISSIONS, arrayOf(Manifest.permission.SEND_SMS))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(PackageManager.PERMISSION_GRANTED)))
        }
        // Lets the result be handled before the last SMS is read.
        rule.waitForIdle()
        // Today (from the same clock as the app's), at the default 09:00:00.
        val today = GregorianCalendar()
        // Zero-pads month and day. MONTH is zero-based, hence the +1.
        val date = String.format(Locale.US, "%04d-%02d-%02d", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH))
        assertEquals("Gps-$date-09-00-00", shadowOf(SmsManager.getDefault()).lastSentTextMessageParams.text)
    }

    @Test
    fun calendarRulesConvertBothWaysAndRefuseDaysThatDoNotExist() {
        assertEquals(Triple(1403, 1, 1), gregorianToPersian(2024, 3, 20))
        assertEquals(Triple(2024, 3, 20), persianToGregorian(1403, 1, 1))
        // 1403 is a Persian leap year (30 Esfand), 1404 is not; 2024 is a Gregorian leap year, 2023 is not.
        assertEquals(Triple(2025, 3, 20), persianToGregorian(1403, 12, 30))
        assertEquals(Triple(1403, 12, 30), gregorianToPersian(2025, 3, 20))
        // A 30 Esfand in a common Persian year, a 29 February in 2023, and a 13th month all give
        // null instead of rolling over into the next month.
        assertNull(persianToGregorian(1404, 12, 30))
        assertEquals(Triple(1402, 12, 10), gregorianToPersian(2024, 2, 29))
        assertNull(gregorianToPersian(2023, 2, 29))
        assertNull(persianToGregorian(1404, 13, 1))
        assertEquals("فروردین", persianMonthName(1))
        assertEquals("اسفند", persianMonthName(12))
    }
}
