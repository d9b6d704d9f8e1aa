/*
 * Checks user-entered strings against precompiled regular expressions, each requiring a full match
 * of the whole value. convertPersianToEnglish maps Persian digits to ASCII, while several patterns
 * accept both digit sets directly.
 */
package com.quarivo.g10.util

import java.util.regex.Pattern

object Validators {

    private val deviceNamePattern = Pattern.compile("^([a-zA-Z0-9\\-_+آ-ی۰-۹\\s]){1,32}$")
    /**
     * Total length is 4 to 16: one leading plus sign or digit, then 3 to 15 digits.
     */
    private val mobilePattern = Pattern.compile("^([+]|[0-9]|[۰-۹])[0-9۰-۹]{3,15}$")
    private val imeiPattern = Pattern.compile("^[0-9۰-۹]{15}$")
    private val passwordPattern = Pattern.compile("^[0-9۰-۹]{6}$")
    /**
     * The sign is required, hours run 00–11 and minutes 00–59, so "+03:30" passes and "+12:00"
     * fails.
     */
    private val timezonePattern = Pattern.compile("^[+-](0[0-9]|1[01]):(0[0-9]|[1-5][0-9])$")
    /**
     * Dots and hyphens may appear only between alphanumerics, so "a.b" passes and "a." fails.
     */
    private val apnPattern = Pattern.compile("^[A-Za-z0-9]([A-Za-z0-9.-]*[A-Za-z0-9])?$")
    private val ussdPattern = Pattern.compile("^[0-9#*]{1,16}$")
    private val speedPattern = Pattern.compile("^\\d{2,3}$")

    /** Replaces Persian digits with ASCII digits; other characters are kept. */
    fun convertPersianToEnglish(input: String?): String {
        if (input == null) return ""
        // Both arrays share positions, so the index found for '۳' selects '3'.
        val persianNumbers = charArrayOf('۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹')
        val englishNumbers = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9')
        val output = StringBuilder()
        input.forEach { c ->
            val index = persianNumbers.indexOf(c)
            if (index >= 0) {
                output.append(englishNumbers[index])
            } else {
                output.append(c)
            }
        }
        return output.toString()
    }

    fun validateDeviceName(value: String): Boolean = deviceNamePattern.matcher(value).matches()
    fun validateMobile(value: String): Boolean = mobilePattern.matcher(value).matches()
    fun validateImei(value: String): Boolean = imeiPattern.matcher(value).matches()
    fun validateServerPassword(value: String): Boolean = passwordPattern.matcher(value).matches()
    fun validateTimezone(value: String): Boolean = timezonePattern.matcher(value).matches()
    fun validateApn(value: String): Boolean = apnPattern.matcher(value).matches()
    fun validateUssd(value: String): Boolean = ussdPattern.matcher(value).matches()
    fun validateSpeed(value: String): Boolean {
        // The range check rejects two-digit values below 20, so "15" and "05" fail while "020"
        // passes as 20.
        return speedPattern.matcher(value).matches() && (value.toIntOrNull()?.let { it in 20..999 } ?: false)
    }
}
