/*
 * Checks the commands under main's other hub. Each screen is opened with car stored and SMS
 * granted, and each of its buttons must send its command text by SMS to car's SIM number. check
 * does the setup and walks to the item, and sent returns what one press sent.
 */
package com.quarivo.g10

import android.telephony.SmsManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class OtherCommandsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private fun tap(text: String) = rule.onNode(hasText(text) and hasClickAction()).performClick()

    /** Taps [button] and returns the (number, text) of the SMS it sent, or null. */
    private fun sent(button: String): Pair<String, String>? {
        val sms = shadowOf(SmsManager.getDefault())
        // Clearing first makes a press that sends nothing return null instead of the previous
        // message.
        sms.clearLastSentTextMessageParams()
        tap(button)
        return sms.lastSentTextMessageParams?.let { it.destinationAddress to it.text }
    }

    /** Opens [item] from main's "other" hub, then taps each button and checks the SMS it sends. */
    private fun check(item: String, vararg commands: Pair<String, String>) {
        storeDevices(car); grantSms()
        ActivityScenario.launch(MainActivity::class.java)
        rule.onNodeWithText("\u0633\u0627\u06cc\u0631").performClick()
        tap(item)
        // Each pair is a button label and its expected SMS text. With no pairs, as in the USSD
        // test, check only opens the screen.
        for ((button, command) in commands) assertEquals(car.sim_card to command, sent(button))
    }

    @Test fun lockDoors() = check("درب ها قفل شوند", "درب ها قفل شوند" to "Lock")

    @Test fun unlockDoors() = check("قفل درب ها باز شود", "باز کردن قفل درب ها" to "Unlock")

    @Test fun requestPassword() = check("درخواست رمز جدید از سرور", "درخواست رمز جدید" to "Password")

    @Test fun sendDataToServer() = check(
        "ارسال اطلاعات به سرور",
        "ارسال اطلاعات به سرور" to "Server.on", "عدم ارسال اطلاعات به سرور" to "Server.off"
    )

    @Test fun storeDataInMemory() = check(
        "ذخیره اطلاعات در حافظه داخلی",
        "ذخیره اطلاعات در حافظه" to "Memory.on", "عدم ذخیره اطلاعات در حافظه" to "Memory.off"
    )

    @Test fun eraseMemory() = check("پاک کردن حافظه داخلی", "پاک کردن حافظه داخلی" to "Erase")

    @Test fun reportStatus() = check(
        "گزارش وضعیت",
        "گزارش وضعیت دستگاه (۱)" to "Report.1", "گزارش وضعیت دستگاه (۲)" to "Report.2",
        "گزارش وضعیت دستگاه (۳)" to "Report.3"
    )

    @Test fun checkCredit() = check(
        "شارژ باقیمانده سیم کارت ردیاب",
        "استعلام شارژ (ایرانسل)" to "Ussd*555*1*2#", "استعلام شارژ (همراه اول)" to "Ussd*140*11#"
    )

    @Test
    fun sendUssdRefusesEmptyAndInvalidCodesAndSendsPersianDigitsConverted() {
        check("ارسال کد دستوری USSD")
        val refused = "لطفا یک کد دستوری (USSD) معتبر وارد کنید."
        // An empty field sends nothing and shows the refusal toast.
        assertNull(sent("ارسال دستور"))
        assertEquals(refused, ShadowToast.getTextOfLatestToast())
        // Resets the recorded toasts, so the next assertion must see a new refusal rather than the
        // earlier one.
        ShadowToast.reset()
        // A letter inside the code is refused the same way.
        rule.onNode(hasSetTextAction()).performTextInput("*140*a#")
        assertNull(sent("ارسال دستور"))
        assertEquals(refused, ShadowToast.getTextOfLatestToast())
        // Persian digits are turned into ASCII and the code gets the Ussd prefix: *۱۴۰*۱۱# goes
        // out as Ussd*140*11#.
        rule.onNode(hasSetTextAction()).performTextReplacement("*۱۴۰*۱۱#")
        assertEquals(car.sim_card to "Ussd*140*11#", sent("ارسال دستور"))
    }
}
