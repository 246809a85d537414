package com.tellerel.android

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MainActivityTest {

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsTheConnectFormInTheAppTheme() {
        val activity = rule.activity
        assertEquals(R.style.Theme_Tellerel, activity.packageManager.getActivityInfo(activity.componentName, 0).themeResource)
        for (text in listOf("Tellerel", "Host", "Port", "Agent DID", "Auth Token")) {
            rule.onNodeWithText(text).assertIsDisplayed()
        }
        rule.onNodeWithText("连接").assertIsNotEnabled()
        rule.onNodeWithText("Agent DID").performTextInput("did:agent:1")
        rule.onNodeWithText("连接").assertIsEnabled()
    }
}
