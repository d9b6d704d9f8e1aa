/*
 * Drives the device-management and app-password screens of MainActivity under Robolectric, then
 * checks the toast shown and what is left in the quarivo_prefs shared preferences. Tests either
 * store devices and grant SMS through open, or write prefs directly, before they launch the
 * activity. The stored list is read back by parsing the QUARIVO_LIST JSON with Gson. The selected
 * device is the IMEI under QUARIVO_SELECTED, and the app password sits under QUARIVO_PWA_PWD.
 */
package com.quarivo.g10

import android.app.Application
import android.content.Context
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.quarivo.g10.model.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class DevicesTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val car2 = Device("Car2", "+989122222222", "222222222222222", "654321")
    /**
     * As a getter, each read fetches the preferences again from the current application context.
     */
    private val prefs
        get() = ApplicationProvider.getApplicationContext<Application>()
            .getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)

    /**
     * Expects a list to be stored. It parses QUARIVO_LIST as a Device array, so comparisons see
     * the devices in stored order and use Device equality.
     */
    private fun stored() = Gson().fromJson(prefs.getString("QUARIVO_LIST", null), Array<Device>::class.java).toList()

    /**
     * Requiring a click action as well as the text skips non-clickable nodes with the same text.
     * Without that, the match could be ambiguous, and onNode fails when more than one node
     * matches.
     */
    private fun click(text: String) = rule.onNode(hasText(text) and hasClickAction()).performClick()

    /** Starts on main with the devices stored, opens settings, then its item. */
    private fun open(item: String, vararg devices: Device = arrayOf(car)) {
        // The devices go in before launch, so the activity starts with them. With no devices
        // given, only car is stored.
        storeDevices(*devices)
        grantSms()
        ActivityScenario.launch(MainActivity::class.java)
        click("تنظیمات")
        click(item)
    }

    /**
     * Fills the i-th text field with the i-th value. Replacing rather than appending overwrites
     * what an earlier attempt typed, and the loop over refused inputs relies on that.
     */
    private fun type(vararg fields: String) =
        fields.forEachIndexed { i, f -> rule.onAllNodes(hasSetTextAction())[i].performTextReplacement(f) }

    @Test
    fun addedDeviceIsStoredAndSelected() {
        open("مدیریت دستگاه ها")
        click("افزودن دستگاه جدید")
        // The phone is typed in Persian digits with a local 09 prefix. It must be stored as
        // +989122222222 to equal car2.
        type("Car2", "۰۹۱۲۲۲۲۲۲۲۲", "222222222222222", "654321")
        click("افزودن دستگاه")
        assertEquals("دستگاه با موفقیت اضافه شد", ShadowToast.getTextOfLatestToast())
        // The new device is appended after car, not placed first.
        assertEquals(listOf(car, car2), stored())
        // Adding a device makes it the selected one, keyed by its IMEI.
        assertEquals(car2.imei, prefs.getString("QUARIVO_SELECTED", null))
        rule.onNodeWithText("حذف دستگاه از لیست").assertExists()
    }

    @Test
    fun eachBadFieldAStoredImeiAndAnUnreadableListAreRefused() {
        open("مدیریت دستگاه ها")
        click("افزودن دستگاه جدید")
        // Each case breaks one field of an otherwise valid set: an empty name, a three-digit
        // phone, a 14-digit IMEI, a 5-digit password, and then car's IMEI, which is already
        // stored. Every refusal must leave the stored list as just car.
        mapOf(
            listOf("", "09122222222", car2.imei, "654321") to "لطفا یک نام معتبر برای دستگاه ردیاب وارد کنید",
            listOf("Car2", "123", car2.imei, "654321") to "لطفا یک شماره تلفن معتبر وارد کنید",
            listOf("Car2", "09122222222", "22222222222222", "654321") to "لطفا شماره 15 رقمی آی‌ام‌ای‌آی را به طور صحیح وارد کنید",
            listOf("Car2", "09122222222", car2.imei, "65432") to "لطفا رمز 6 رقمی سرور را به طور صحیح وارد کنید",
            listOf("Car2", "09122222222", car.imei, "654321") to "دستگاهی با این IMEI قبلا ثبت شده است.",
        ).forEach { (fields, toast) ->
            type(*fields.toTypedArray())
            click("افزودن دستگاه")
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            assertEquals(listOf(car), stored())
        }
        // A stored list that can't be read is kept, not overwritten by the new device alone.
        prefs.edit().putString("QUARIVO_LIST", "[{").commit()
        type("Car2", "09122222222", car2.imei, "654321")
        click("افزودن دستگاه")
        assertEquals("فهرست دستگاه‌های ذخیره شده خوانده نشد.", ShadowToast.getTextOfLatestToast())
        assertEquals("[{", prefs.getString("QUARIVO_LIST", null))
    }

    @Test
    fun tappedDeviceIsRemovedAndTheSelectionClearedOnlyForTheSelectedOne() {
        open("مدیریت دستگاه ها", car, car2)
        click("حذف دستگاه از لیست")
        // Car2 is not the selected device, so removing it leaves QUARIVO_SELECTED on car's IMEI.
        // Removing Car1, which is selected, clears the key.
        click("Car2")
        assertEquals(listOf(car), stored())
        assertEquals(car.imei, prefs.getString("QUARIVO_SELECTED", null))
        click("حذف دستگاه از لیست")
        click("Car1")
        assertEquals(emptyList<Device>(), stored())
        assertNull(prefs.getString("QUARIVO_SELECTED", null))
    }

    @Test
    fun appPasswordIsStoredAndRemoved() {
        open("رمز اپلیکیشن")
        click("تنظیم رمز")
        // With the field empty, the set button only shows a toast and stores nothing.
        assertEquals("لطفا یک رمز عبور وارد کنید", ShadowToast.getTextOfLatestToast())
        assertNull(prefs.getString("QUARIVO_PWA_PWD", null))
        type("abc12345")
        click("تنظیم رمز")
        // Only a salted hash is kept, never the password itself.
        assertFalse(prefs.getString("QUARIVO_PWA_PWD", null)!!.contains("abc12345"))
        click("غیر فعال کردن رمز")
        assertNull(prefs.getString("QUARIVO_PWA_PWD", null))
    }

    @Test
    fun lockRefusesAWrongPasswordAndOpensOnTheRightOne() {
        // As an earlier version stored it, in plain text: the start replaces it by its hash.
        prefs.edit().putString("QUARIVO_PWA_PWD", "abc12345").commit()
        ActivityScenario.launch(MainActivity::class.java)
        // Launching alone rewrites the stored value, before any password is typed.
        assertNotEquals("abc12345", prefs.getString("QUARIVO_PWA_PWD", null))
        // type fills the first text field, which the lock screen uses for the password.
        type("abc")
        click("ورود")
        assertEquals("رمز اشتباه است", ShadowToast.getTextOfLatestToast())
        // Main's welcome text must not appear after a wrong password.
        rule.onNodeWithText("به نمونه‌سافت خوش آمدید!").assertDoesNotExist()
        type("abc12345")
        click("ورود")
        rule.onNodeWithText("به نمونه‌سافت خوش آمدید!").assertExists()
    }
}
