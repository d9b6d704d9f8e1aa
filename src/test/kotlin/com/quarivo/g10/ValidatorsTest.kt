/*
 * Checks each Validators method at the edges of what it accepts, one assertion per case.
 */
package com.quarivo.g10

import com.quarivo.g10.util.Validators
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ValidatorsTest {
    @Test
    fun eachPatternAcceptsItsEdgesAndRefusesPastThem() {
        // Persian digits become ASCII digits, other characters pass unchanged, and null yields an
        // empty string.
        assertEquals("09121234567", Validators.convertPersianToEnglish("۰۹۱۲۱۲۳۴۵۶۷"))
        assertEquals("a1-", Validators.convertPersianToEnglish("a۱-"))
        assertEquals("", Validators.convertPersianToEnglish(null))

        assertTrue(Validators.validateDeviceName("پژو 206_a-b"))
        // Names of 32 characters pass and 33 fail. Persian letters, spaces, underscore and dash
        // are allowed; empty and "!" are not.
        assertTrue(Validators.validateDeviceName("x".repeat(32)))
        assertFalse(Validators.validateDeviceName("x".repeat(33)))
        assertFalse(Validators.validateDeviceName(""))
        assertFalse(Validators.validateDeviceName("car!"))

        assertTrue(Validators.validateMobile("+989121234567"))
        // Mobile numbers pass from 4 to 16 digits, with a leading + allowed. A dash is refused.
        assertTrue(Validators.validateMobile("1234"))
        assertTrue(Validators.validateMobile("1234567890123456"))
        assertFalse(Validators.validateMobile("123"))
        assertFalse(Validators.validateMobile("12345678901234567"))
        assertFalse(Validators.validateMobile("0912-123"))

        // An IMEI needs exactly 15 digits.
        assertTrue(Validators.validateImei("123456789012345"))
        assertFalse(Validators.validateImei("12345678901234"))
        assertFalse(Validators.validateImei("1234567890123456"))

        // Server passwords need exactly six digits.
        assertTrue(Validators.validateServerPassword("123456"))
        assertFalse(Validators.validateServerPassword("12345"))
        assertFalse(Validators.validateServerPassword("12345a"))

        // Timezones need a sign, hours below 12 and minutes below 60.
        assertTrue(Validators.validateTimezone("+03:30"))
        assertTrue(Validators.validateTimezone("-11:59"))
        assertFalse(Validators.validateTimezone("03:30"))
        assertFalse(Validators.validateTimezone("+12:00"))
        assertFalse(Validators.validateTimezone("+03:60"))

        // APNs may hold dots and dashes inside but may not start or end with a dot, and cannot be
        // empty.
        assertTrue(Validators.validateApn("mtnirancell"))
        assertTrue(Validators.validateApn("a.b-c"))
        assertFalse(Validators.validateApn("a."))
        assertFalse(Validators.validateApn(".a"))
        assertFalse(Validators.validateApn(""))

        // USSD codes take up to 16 characters of digits, * and #.
        assertTrue(Validators.validateUssd("*140*11#"))
        assertTrue(Validators.validateUssd("1".repeat(16)))
        assertFalse(Validators.validateUssd("1".repeat(17)))
        assertFalse(Validators.validateUssd("*140*a#"))

        // Speeds pass from 20 to 999, leading zero included, while Persian digits fail.
        assertTrue(Validators.validateSpeed("20"))
        assertTrue(Validators.validateSpeed("999"))
        assertTrue(Validators.validateSpeed("020"))
        assertFalse(Validators.validateSpeed("19"))
        assertFalse(Validators.validateSpeed("5"))
        assertFalse(Validators.validateSpeed("1000"))
        assertFalse(Validators.validateSpeed("۸۰"))
    }
}
