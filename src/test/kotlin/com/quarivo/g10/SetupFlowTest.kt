/*
 * Runs the first-start flow with nothing stored, using a compose rule that launches MainActivity
 * itself. Each test first advances the compose clock past the welcome screen. It then fills each
 * screen's text fields by index and presses the screen's button. Results are read from the last
 * SMS the shadow recorded, from quarivo_prefs and from toasts. One test follows the successful
 * path to main; the other walks through the refusals on each screen.
 */
package com.quarivo.g10

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.telephony.SmsManager
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.google.gson.Gson
import com.quarivo.g10.model.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** First run (nothing stored): welcome → define_admin → enter_imei → main. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class SetupFlowTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter on the rule's activity, read again at each use.
     */
    private val prefs get() = rule.activity.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
    /**
     * The last SMS the shadow recorded, or null if none was sent since it was last cleared.
     */
    private val sms get() = shadowOf(SmsManager.getDefault()).lastSentTextMessageParams

    /** Types the values into the screen's text fields, in their order. */
    private fun fill(vararg values: String) = values.forEachIndexed { i, v ->
        rule.onAllNodes(hasSetTextAction())[i].performTextReplacement(v)
    }

    /**
     * Presses the button and requires its toast to be the latest one shown.
     */
    private fun clickToasts(button: String, toast: String) {
        rule.onNodeWithText(button).performClick()
        assertEquals(toast, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun welcomeDefineAdminEnterImeiMain() {
        // Advances the compose clock by 8100 ms, so the welcome screen has given way to
        // define_admin before any field is filled.
        rule.mainClock.advanceTimeBy(8100)
        grantSms()
        // The first field is the tracker's SIM and the second the admin's number. Persian digits
        // ۰۹۱۲۱۱۱۱۱۱۱ arrive as +989121111111.
        fill("۰۹۱۲۱۱۱۱۱۱۱", "09122222222")
        rule.onNodeWithText("تعریف مدیر").performClick()
        assertEquals("+989121111111", sms.destinationAddress)
        // The define-admin SMS goes to the tracker's number. Its text names the admin number
        // twice, separated by a dot, after Admin.
        assertEquals("Admin+989122222222.+989122222222", sms.text)

        // Still on define_admin, field 0, the tracker SIM, is replaced. The next-step button keeps
        // that number, normalised, under TEMP_GPS_NUMBER, and it becomes the saved device's SIM
        // below.
        fill("09123333333")
        rule.onNodeWithText("مرحله بعد").performClick()
        assertEquals("+989123333333", prefs.getString("TEMP_GPS_NUMBER", null))

        // enter_imei's fields are, in order, name, IMEI and password.
        fill("Car2", "222222222222222", "654321")
        rule.onNodeWithText("تایید و ذخیره").performClick()
        val saved = Gson().fromJson(prefs.getString("QUARIVO_LIST", null), Array<Device>::class.java).toList()
        assertEquals(listOf(Device("Car2", "+989123333333", "222222222222222", "654321")), saved)
        assertEquals("222222222222222", prefs.getString("QUARIVO_SELECTED", null))
        // The first saved device also stores 46 as the selected logo.
        assertEquals("46", prefs.getString("QUARIVO_SELECTED_LOGO", null))
        rule.onNodeWithText("Car2").assertExists()
        // welcome, define_admin and enter_imei left the back stack: Back from main closes the app.
        rule.activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(rule.activity.isFinishing)
    }

    @Test
    fun badInputIsRefusedWithItsToast() {
        rule.mainClock.advanceTimeBy(8100)
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams() // left by an earlier test
        // With both fields empty, the tracker SIM is reported first. 0912-222 is then refused as
        // the admin's number by the next-step button as well.
        clickToasts("تعریف مدیر", "لطفاً شماره سیم‌کارت ردیاب را به‌درستی وارد کنید.")
        fill("09121111111", "0912-222")
        clickToasts("مرحله بعد", "لطفاً شماره سیم‌کارت مدیر را به‌درستی وارد کنید.")
        // A refused step stores nothing.
        assertNull(prefs.getString("TEMP_GPS_NUMBER", null))

        // Without SEND_SMS the click only asks for it; a refusal shows its toast.
        fill("09121111111", "09122222222")
        rule.onNodeWithText("تعریف مدیر").performClick()
        // The request is read from the shadow's last requestPermissions call, then answered by
        // calling onRequestPermissionsResult directly.
        val asked = shadowOf(rule.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.SEND_SMS), asked.requestedPermissions.toList())
        assertNull(sms)
        rule.activity.onRequestPermissionsResult(
            asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED)
        )
        assertEquals("\u0628\u0631\u0627\u06cc \u0627\u0631\u0633\u0627\u0644 \u067e\u06cc\u0627\u0645\u06a9\u060c \u0644\u0637\u0641\u0627\u064b \u0627\u062c\u0627\u0632\u0647 \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u067e\u06cc\u0627\u0645\u06a9 \u0631\u0627 \u0628\u062f\u0647\u06cc\u062f.", ShadowToast.getTextOfLatestToast())

        // With define_admin's fields valid, the next-step button moves on to enter_imei even
        // though no SMS was sent.
        rule.onNodeWithText("مرحله بعد").performClick()
        // car! is refused as a name. Each later fill gives fewer values, so the remaining fields
        // keep what was typed before: the password stays 654321 while the 14-digit IMEI is tried.
        fill("car!", "222222222222222", "654321")
        clickToasts("تایید و ذخیره", "لطفا یک نام معتبر برای دستگاه ردیاب وارد کنید")
        fill("Car2", "22222222222222")
        clickToasts("تایید و ذخیره", "لطفا شماره 15 رقمی آی\u200cام\u200cای\u200cآی را به طور صحیح وارد کنید")
        fill("Car2", "222222222222222", "65432")
        clickToasts("تایید و ذخیره", "لطفا رمز 6 رقمی سرور را به طور صحیح وارد کنید")
        assertNull(prefs.getString("QUARIVO_LIST", null))
        // A stored list that can't be read is kept, not overwritten by the new device alone.
        prefs.edit().putString("QUARIVO_LIST", "[{").commit()
        fill("Car2", "222222222222222", "654321")
        clickToasts("تایید و ذخیره", "فهرست دستگاه‌های ذخیره شده خوانده نشد.")
        assertEquals("[{", prefs.getString("QUARIVO_LIST", null))
    }
}
