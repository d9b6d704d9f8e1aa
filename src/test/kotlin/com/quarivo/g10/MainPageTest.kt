/*
 * Checks main's cards, the map and search links, choosing a car and a logo, the Persian date
 * header, and the path through a missing device and the SMS permission. Each test runs on a
 * freshly launched MainActivity. launch stores the given devices and selection, and grants SMS
 * unless told not to. Results are read from Robolectric's SMS shadow, the application's recorded
 * started activities, toasts and drawn pixels.
 */
package com.quarivo.g10

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.icu.util.Calendar
import android.icu.util.ULocale
import android.telephony.SmsManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.quarivo.g10.model.Device
import com.quarivo.g10.ui.screens.persianMonthName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class MainPageTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val car2 = Device("Car2", "+989122222222", "222222222222222", "654321")

    /**
     * selected defaults to the first device's IMEI, so at least one device must be given. A value
     * that matches no device, such as "none", leaves main with no recipient.
     */
    private fun launch(vararg devices: Device, selected: String = devices[0].imei, sms: Boolean = true): ActivityScenario<MainActivity> {
        storeDevices(*devices, selected = selected)
        if (sms) grantSms()
        return ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * Returns the last SMS as (recipient, text), or null when none was sent, so it compares
     * directly with sim_card to command pairs.
     */
    private fun lastSms() = shadowOf(SmsManager.getDefault()).lastSentTextMessageParams?.let { it.destinationAddress to it.text }

    /**
     * onNodeWithText needs exactly one match, so each label clicked this way must be unique on
     * screen.
     */
    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    @Test
    fun oneCommandOfEachCardGoesToTheSelectedSim() {
        launch(car)
        click("قفل")
        assertEquals(car.sim_card to "Lock", lastSms())
        click("صندوق")
        assertEquals(car.sim_card to "Trunk", lastSms())
    }

    @Test
    fun mapAndSearchOpenTheirPages() {
        launch(car)
        click("نقشه")
        // The map link carries the selected device's IMEI and password as query values.
        // nextStartedActivity removes each recorded start as it reads it, so the next call sees
        // the search page.
        assertEquals("https://1000.tracker.example/sign?imei=${car.imei}&password=${car.password}", shadowOf(app).nextStartedActivity.dataString)
        click("جستجو در گوگل")
        assertEquals("www.google.com", shadowOf(app).nextStartedActivity.data?.host)
    }

    @Test
    fun aCarChosenInSelectCarBecomesTheRecipient() {
        launch(car, car2)
        click("انتخاب خودرو")
        click("Car2")
        rule.onNodeWithText("Car2").assertExists()
        click("صندوق")
        // The recipient follows the car chosen here, not the selection stored at launch.
        assertEquals(car2.sim_card to "Trunk", lastSms())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aLogoChosenIsStoredAndShown() {
        val scenario = launch(car)
        rule.onNodeWithContentDescription("Car Logo").performClick()
        rule.onNodeWithContentDescription("Logo 7").performClick()
        assertEquals("7", app.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE).getString("QUARIVO_SELECTED_LOGO", null))
        val centre = rule.onNodeWithContentDescription("Car Logo").fetchSemanticsNode().boundsInWindow.center
        // Passes only if the pixel at the shown logo's centre equals the centre pixel of img_07,
        // so the image drawn must be that drawable.
        val logo = BitmapFactory.decodeResource(app.resources, R.drawable.img_07)
        scenario.onActivity {
            val view = it.window.decorView
            val shown = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(shown))
            assertEquals(logo.getPixel(logo.width / 2, logo.height / 2), shown.getPixel(centre.x.toInt(), centre.y.toInt()))
        }
    }

    @Test
    fun theHeaderShowsTodaysPersianDateUnderAPersianLocale() {
        // On a fa-IR phone ICU's default calendar is the Persian one.
        Locale.setDefault(Locale.forLanguageTag("fa-IR-u-ca-persian"))
        launch(car)
        val p = Calendar.getInstance(ULocale("fa_IR@calendar=persian"))
        // Builds the expected day, month name and year from ICU's Persian calendar. MONTH is
        // zero-based, so adding 1 gives persianMonthName's 1-to-12 index. Substring matching
        // allows other header text around the date.
        val date = "${p.get(Calendar.DAY_OF_MONTH)} ${persianMonthName(p.get(Calendar.MONTH) + 1)} ${p.get(Calendar.YEAR)}"
        rule.onNodeWithText(date, substring = true).assertExists()
    }

    @Test
    fun noDeviceThenSmsRefusedThenGranted() {
        // With no device selected and SMS not granted, a command shows a toast about the missing
        // number, and the map shows a toast that no device is chosen.
        val scenario = launch(car, selected = "none", sms = false)
        click("صندوق")
        assertEquals("شماره دستگاه یافت نشد.", ShadowToast.getTextOfLatestToast())
        click("نقشه")
        assertEquals("دستگاهی انتخاب نشده است", ShadowToast.getTextOfLatestToast())
        click("انتخاب خودرو")
        click("Car1")
        // Presses the unlock button, then answers the permission request the activity started for
        // a result, as the system dialog would, giving the passed result for SEND_SMS.
        fun answer(result: Int) {
            click("باز کردن")
            scenario.onActivity {
                val asked = shadowOf(it).nextStartedActivityForResult.intent
                shadowOf(it).receiveResult(asked, Activity.RESULT_OK, Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(Manifest.permission.SEND_SMS))
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(result)))
            }
        }
        answer(PERMISSION_DENIED)
        assertEquals("اجازه دسترسی به پیامک داده نشد.", ShadowToast.getTextOfLatestToast())
        // After a refusal, no Unlock goes out. Once granted, the Unlock from the second press
        // reaches car's SIM.
        assertNotEquals(car.sim_card to "Unlock", lastSms())
        answer(PERMISSION_GRANTED)
        assertEquals(car.sim_card to "Unlock", lastSms())
    }
}
