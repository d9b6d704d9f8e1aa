/*
 * Checks the settings screens reached from main's bottom bar. Before each test, start launches
 * main with car stored and SMS granted, then opens the settings hub. commands walks a path of
 * entries, presses buttons and collects the SMS texts, requiring each to go to car's SIM number.
 * submit fills a screen's single field and reports either the SMS text sent or the toast shown, so
 * valid and refused inputs can be compared in one list.
 */
package com.quarivo.g10

import android.telephony.SmsManager
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Each screen opened from main's bottom bar through the settings hub, as the app joins them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class SettingsTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * As a getter, each use reads the shadow of the current default SmsManager.
     */
    private val sms get() = shadowOf(SmsManager.getDefault())
    /**
     * Kept so that options can press Back on the activity between entries.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun start() {
        storeDevices(car)
        grantSms()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        click("تنظیمات")
    }

    /** Clicks [labels] in turn (the last of each text, as a screen may repeat its title on its button). */
    private fun click(vararg labels: String) = labels.forEach { rule.onAllNodesWithText(it).onLast().performClick() }

    /** Clicks each button of [buttons] (on the screen [path] opens) and returns the texts sent to the device. */
    private fun commands(path: List<String>, vararg buttons: String): List<String> {
        click(*path.toTypedArray())
        return buttons.map { button ->
            click(button)
            // The message is read straight after each click, so each button's own text is taken
            // before the next press replaces it.
            sms.lastSentTextMessageParams.also { assertEquals(car.sim_card, it.destinationAddress) }.text
        }
    }

    /** Types [text] into the screen's field and sends: the new SMS's text, else the new toast's. */
    private fun submit(text: String): String? {
        // Records the previous message and the toast count, so only output from this submission is
        // returned. A message counts only if it is a different object, and a toast only if the
        // count grew. With neither, the result is null.
        val sent = sms.lastSentTextMessageParams
        val toasts = ShadowToast.shownToastCount()
        rule.onNode(hasSetTextAction()).performTextReplacement(text)
        click("«ارسال دستور»")
        return sms.lastSentTextMessageParams?.takeIf { it !== sent }?.text
            ?: ShadowToast.getTextOfLatestToast().takeIf { ShadowToast.shownToastCount() > toasts }
    }

    @Test
    fun smsLanguage() = assertEquals(listOf("Persian", "English"),
        commands(listOf("زبان پیامک ها"), "«تنظیم زبان به فارسی»", "«تنظیم زبان به انگلیسی»"))

    @Test
    fun callAlert() = assertEquals(listOf("Call.on", "Call.off"),
        commands(listOf("هشدار از طریق تماس تلفنی"), "«فعال کردن هشدار با تماس»", "«غیر فعال کردن هشدار با تماس»"))

    @Test
    fun reboot() = assertEquals(listOf("Reboot"), commands(listOf("ریبوت دستگاه ردیاب"), "«ریبوت دستگاه ردیاب»"))

    @Test
    fun trackerReset() = assertEquals(listOf("Reset.gps"), commands(listOf("بازنشانی ردیاب"), "بازنشانی ردیاب"))

    @Test
    fun alarmReset() = assertEquals(listOf("Reset.alarm"), commands(listOf("بازنشانی دزدگیر"), "اجرای دستور بازنشانی"))

    @Test
    fun speedWarningRefusesEmptyAndOutOfRangeAndPadsPersianDigits() {
        click("تنظیم هشدار سرعت")
        val refused = "سرعت وارد شده باید بین 20 تا 999 باشد."
        // Speed is refused outside 20 to 999. Accepted values are padded to three digits, so ۸۰
        // becomes Speed.080, while 250 goes through unchanged.
        assertEquals(listOf(refused, refused, "Speed.080", "Speed.250"), listOf("", "۱۹", "۸۰", "250").map { submit(it) })
    }

    @Test
    fun timezoneRefusesEmptyAndInvalidAndConvertsPersianDigits() {
        click("تنظیم منطقه زمانی ردیاب")
        val refused = "لطفا یک منطقه زمانی معتبر وارد کنید."
        // A zone needs a sign and hh:mm. +12:00 and the unsigned 03:30 are refused, while +۰۳:۳۰
        // in Persian digits becomes Utc+03:30.
        assertEquals(listOf(refused, refused, refused, "Utc+03:30", "Utc-11:00"),
            listOf("", "+12:00", "03:30", "+۰۳:۳۰", "-11:00").map { submit(it) })
    }

    @Test
    fun apnRefusesEmptyAndInvalidAndConvertsPersianDigits() {
        click("تنظیم APN دستگاه ردیاب")
        val refused = "لطفا یک APN معتبر وارد کنید."
        // apn., ending in a dot, is refused, while mcinet۲ becomes Apn.mcinet2.
        assertEquals(listOf(refused, refused, "Apn.mcinet2"), listOf("", "apn.", "mcinet۲").map { submit(it) })
    }

    @Test
    fun options() {
        val on = "فعال سازی "
        val off = "غیرفعال سازی "
        // The option at index i, counted from 0, sends Config(i+1).on and Config(i+1).off. The
        // first is reached through the options hub. The later ones are clicked directly, after
        // Back has returned to that hub's list.
        listOf(
            "قفل درب ها با ترمز" to "قفل خودکار",
            "باز شدن خودکار قفل درب ها" to "باز شدن خودکار قفل",
            "فلاشر خودکار" to "فلاشر خودکار",
            "هشدار یادآوری دزدگیر" to "هشدار یادآوری",
            "قفل خودکار درب ها در حرکت" to "قفل خودکار با سرعت",
        ).forEachIndexed { i, (entry, button) ->
            val path = if (i == 0) listOf("آپشن ها", entry) else listOf(entry)
            assertEquals(listOf("Config${i + 1}.on", "Config${i + 1}.off"), commands(path, on + button, off + button))
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        }
    }
}
