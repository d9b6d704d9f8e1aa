/*
 * Drives the users screens of MainActivity under Robolectric and checks the SMS each one sends.
 * hub() stores one device, grants SMS and opens the users hub. send() then opens an item, may type
 * a number and presses the button. It returns the last message caught by the shadow SmsManager as
 * "destination text", which should be car's sim_card followed by the command.
 */
package com.quarivo.g10

import android.telephony.SmsManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.espresso.Espresso
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class UsersTest {
    /**
     * The empty rule launches no activity: hub() starts MainActivity itself, and the rule only
     * finds and drives its Compose nodes.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Requiring a click action skips plain text nodes with the same label, since onNode fails when
     * more than one node matches.
     */
    private fun click(label: String) = rule.onNode(hasText(label) and hasClickAction()).performClick()

    private fun hub() {
        // The device and permission are set before launch so they are in place when the activity
        // starts.
        storeDevices(car); grantSms()
        ActivityScenario.launch(MainActivity::class.java)
        click("کاربران")
    }

    /** Opens [item] from the users hub on main, types [number] if given, presses [button]; returns "recipient text". */
    private fun send(item: String, button: String = item, number: String? = null): String {
        hub()
        click(item)
        if (number != null) rule.onNode(hasSetTextAction()).performTextInput(number)
        click(button)
        // If nothing was sent the result reads "null null", so the assertion fails and shows that.
        val sms = shadowOf(SmsManager.getDefault()).lastSentTextMessageParams
        return "${sms?.destinationAddress} ${sms?.text}"
    }

    /**
     * Typing "+441234" should give "Admin+441234.+441234": the command, the number, a dot, then
     * the number again.
     */
    @Test
    fun changeAdmin() = assertEquals("${car.sim_card} Admin+441234.+441234",
        send("تعیین شماره مدیر", "ارسال دستور", "+441234"))

    @Test
    fun changeUser() = assertEquals("${car.sim_card} User+441234.+441234",
        send("تعیین شماره کاربر", "ارسال دستور", "+441234"))

    @Test
    fun removeUser() = assertEquals("${car.sim_card} Del.user", send("حذف شماره کاربر"))

    /**
     * The menu label has a space inside that the button label lacks, so both are passed.
     */
    @Test
    fun alarmsToAdmin() = assertEquals("${car.sim_card} Admin", send("ارسال هشدار ها به مدیر", "ارسال هشدارها به مدیر"))

    @Test
    fun alarmsToUser() = assertEquals("${car.sim_card} User", send("ارسال هشدارها به کاربر"))

    @Test
    fun micOn() = assertEquals("${car.sim_card} Mic.on", send("فعال کردن دسترسی کاربر به میکروفن"))

    @Test
    fun micOff() = assertEquals("${car.sim_card} Mic.off", send("غیر فعال کردن دسترسی کاربر به میکروفن"))

    @Test
    fun numberScreensRefuseEmptyAndInvalidAndTurnPersianLocalNumbersInternational() {
        hub()
        for ((item, command) in listOf("تعیین شماره مدیر" to "Admin", "تعیین شماره کاربر" to "User")) {
            click(item)
            click("ارسال دستور")
            assertEquals("لطفا یک شماره تلفن معتبر وارد کنید.", ShadowToast.getTextOfLatestToast())
            rule.onNode(hasSetTextAction()).performTextInput("0912-123")
            click("ارسال دستور")
            assertEquals("لطفا یک شماره تلفن معتبر وارد کنید.", ShadowToast.getTextOfLatestToast())
            // Replacing the invalid text, the Persian-digit local number 09121234567 should go out
            // as +989121234567.
            rule.onNode(hasSetTextAction()).performTextReplacement("۰۹۱۲۱۲۳۴۵۶۷")
            click("ارسال دستور")
            val sms = shadowOf(SmsManager.getDefault()).lastSentTextMessageParams
            assertEquals("$command+989121234567.+989121234567", sms.text)
            Espresso.pressBack()
        }
    }
}
