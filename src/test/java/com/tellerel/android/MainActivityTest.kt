/*
 * Drives MainActivity under Robolectric against a StandInNode on a loopback port: each test fills
 * the connect form and clicks 连接, then waits on text in the UI, frames the node got, a toast or a
 * close code. Waits poll up to five seconds because the socket works off the main thread.
 */
package com.tellerel.android

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import com.tellerel.android.stubs.StandInNode
import java.net.ServerSocket
import java.util.concurrent.TimeUnit.SECONDS
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The qualifiers fix a 411 by 891 dp screen, so the row bounds compared below come from one known
 * layout.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MainActivityTest {

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val did = "did:agent:1"

    private fun connect(port: Int, token: String = "") {
        // The port field starts filled with the default port, so it is replaced; the DID and token
        // fields start empty and take plain input.
        rule.onNodeWithText("Port").performTextReplacement(port.toString())
        rule.onNodeWithText("Agent DID").performTextInput(did)
        rule.onNodeWithText("Auth Token").performTextInput(token)
        rule.onNodeWithText("连接").performClick()
    }

    /**
     * Polls for up to 5000 ms until any node shows exactly this text.
     */
    private fun waitFor(text: String) = rule.waitUntil(5000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun assertFormKeeps(port: Int) {
        rule.onNodeWithText("Port").assertTextContains(port.toString())
        rule.onNodeWithText("Agent DID").assertTextContains(did)
    }

    @Test
    fun startShowsTheConnectFormInTheAppTheme() {
        val activity = rule.activity
        assertEquals(R.style.Theme_Tellerel, activity.packageManager.getActivityInfo(activity.componentName, 0).themeResource)
        for (text in listOf("Tellerel", "Host", "Port", "Agent DID", "Auth Token")) {
            rule.onNodeWithText(text).assertIsDisplayed()
        }
        // Connect stays disabled until a DID is typed; the empty token does not block it.
        rule.onNodeWithText("连接").assertIsNotEnabled()
        rule.onNodeWithText("Agent DID").performTextInput(did)
        rule.onNodeWithText("连接").assertIsEnabled()
    }

    @Test
    fun connectsThenSendsAndShowsTheNodesAnswersNewestAtTheBottom() {
        StandInNode(did, "secret").use { node ->
            connect(node.port, "secret")
            waitFor("Tellerel - 已连接")
            // With a token, the node closes the socket with 1008 unless the first frame is the
            // auth frame, so that frame must come first.
            val auth = JSONObject(node.frames.poll(5, SECONDS)!!)
            assertEquals("auth" to "secret", auth.getString("type") to auth.getString("token"))

            // A message of only spaces is neither sent nor cleared: the field keeps it and the
            // node gets nothing within one second.
            rule.onNodeWithText("消息").performTextInput("   ")
            rule.onNodeWithText("发送").performClick()
            rule.onNodeWithText("消息").assertTextContains("   ")
            assertNull(node.frames.poll(1, SECONDS))

            rule.onNodeWithText("消息").performTextReplacement("你好")
            rule.onNodeWithText("发送").performClick()
            val sent = JSONObject(node.frames.poll(5, SECONDS)!!)
            assertEquals("human_message" to "你好", sent.getString("type") to sent.getString("text"))
            assertTrue(sent.getString("messageId").matches(Regex("msg_\\d+_\\d+")))
            assertTrue(sent.getLong("timestampMs") > 0)
            // The node answers each human_message with 收到: and the text; once it is sent, the
            // field is emptied.
            waitFor("收到: 你好")
            rule.onNodeWithText("消息").assertTextContains("", substring = false)

            rule.onNodeWithText("消息").performTextInput("再见")
            rule.onNodeWithText("发送").performClick()
            waitFor("收到: 再见")
            // The later answer sits lower on screen, so new messages join the list at the bottom.
            val older = rule.onNodeWithText("收到: 你好").fetchSemanticsNode().boundsInRoot
            val newer = rule.onNodeWithText("收到: 再见").fetchSemanticsNode().boundsInRoot
            assertTrue(newer.top > older.top)
        }
    }

    @Test
    fun anUnreachableNodeShowsTheErrorAndKeepsTheForm() {
        // Binding port 0 picks a free port; closing the socket right away leaves nothing listening
        // there.
        val closedPort = ServerSocket(0).use { it.localPort }
        connect(closedPort)
        // waitForIdle inside the poll lets the main looper show the toast before ShadowToast is
        // read.
        rule.waitUntil(5000) { rule.waitForIdle(); ShadowToast.getTextOfLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Failed to connect"))
        assertFormKeeps(closedPort)
    }

    @Test
    fun theFormComesBackWhenTheNodeClosesTheSocket() {
        StandInNode(did).use { node ->
            connect(node.port)
            waitFor("Tellerel - 已连接")
            // A close from the node's side must send the UI back to the connect form with its
            // entries kept.
            node.closeSockets()
            waitFor("连接")
            assertFormKeeps(node.port)
        }
    }

    @Test
    fun destroyingTheActivityClosesItsSocket() {
        StandInNode(did).use { node ->
            connect(node.port)
            waitFor("Tellerel - 已连接")
            // Destroying runs onDestroy, which disconnects the client; the node then records 1000,
            // normal closure.
            rule.activityRule.scenario.moveToState(Lifecycle.State.DESTROYED)
            assertEquals(1000, node.closes.poll(5, SECONDS))
        }
    }
}
