/*
 * Opens each geofence screen from main's hub with car stored and SMS granted. It presses the
 * screen's buttons and checks the recipient and text that Robolectric's SmsManager shadow
 * recorded. One test also draws the window into a bitmap to check that the back arrow is light
 * over the bar.
 */
package com.quarivo.g10

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.telephony.SmsManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class GeofenceTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private fun click(label: String) = rule.onNode(hasText(label) and hasClickAction()).performClick()

    /** Opens [item] from the geofence hub on main. */
    private fun open(item: String): ActivityScenario<MainActivity> {
        storeDevices(car); grantSms()
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        click("حصار")
        click(item)
        return scenario
    }

    /** Presses [button]; returns "recipient text" of the SMS sent. */
    private fun send(button: String): String {
        click(button)
        // Only the last sent message is read, so each press is checked before the next one. If
        // nothing was sent, both parts print as null.
        val sms = shadowOf(SmsManager.getDefault()).lastSentTextMessageParams
        return "${sms?.destinationAddress} ${sms?.text}"
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun geofenceOnShowsItsBackArrowAndSendsEachMode() {
        val scenario = open("روشن کردن حصار جغرافیایی")
        // The white arrow shows on the blue bar (whose red is 0x21 or less).
        val arrow = rule.onNodeWithContentDescription("Back").fetchSemanticsNode().boundsInWindow
        scenario.onActivity {
            val view = it.window.decorView
            val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(shot))
            // Passes if any pixel in the arrow's box has red above 200. The bar's red is at most
            // 0x21, which is 33, so such a pixel has to come from the arrow.
            val white = (arrow.left.toInt() until arrow.right.toInt()).any { x ->
                (arrow.top.toInt() until arrow.bottom.toInt()).any { y -> Color.red(shot.getPixel(x, y)) > 200 }
            }
            assertTrue(white)
        }
        // Each mode button sends its own Region command to car's SIM number.
        assertEquals("${car.sim_card} Region.enter", send("حالت ورود"))
        assertEquals("${car.sim_card} Region.leave", send("حالت خروج"))
        assertEquals("${car.sim_card} Region.cross", send("حالت عبور"))
    }

    @Test
    fun geofenceOff() {
        open("خاموش کردن حصار جغرافیایی")
        assertEquals("${car.sim_card} Region.off", send("حصار جغرافیایی خاموش شود"))
    }

    @Test
    fun seeGeofence() {
        open("مشاهده ناحیه حصار")
        assertEquals("${car.sim_card} Region.show", send("مشاهده ناحیه"))
    }
}
