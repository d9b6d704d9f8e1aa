/*
 * Launches MainActivity with no devices stored and checks that the welcome greeting is shown on
 * first run.
 */
package com.quarivo.g10

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WelcomeTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun firstRunShowsTheWelcomeGreeting() {
        rule.onNodeWithText("به نمونه‌سافت خوش آمدید!").assertExists()
    }
}
