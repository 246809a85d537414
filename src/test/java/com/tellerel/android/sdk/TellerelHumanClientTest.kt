/*
 * Runs TellerelHumanClient against a StandInNode: sending is refused with an empty id before
 * connect and after disconnect, frames that are not JSON are skipped, and disconnect closes the
 * socket with 1000 even before it opens.
 */
package com.tellerel.android.sdk

import com.tellerel.android.stubs.StandInNode
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TellerelHumanClientTest {

    @Test
    fun sendsOnlyWhileConnectedAndDropsFramesThatAreNotJson() {
        StandInNode("did:agent:1").use { node ->
            val client = TellerelHumanClient(AgentConnectionConfig(wsPort = node.port, agentDid = "did:agent:1"))
            // An empty string is what the client returns when no socket is open.
            assertEquals("", client.sendMessage("too early"))

            val received = LinkedBlockingQueue<HumanMessage>()
            val status = LinkedBlockingQueue<Boolean>()
            client.connect({ received += it }, { status += it })
            assertEquals(true, status.poll(5, SECONDS))

            // The non-JSON frame produces no message, so the first one received is hi.
            node.send("not json")
            node.send("""{"type":"agent_message","text":"hi"}""")
            assertEquals("hi", received.poll(5, SECONDS)?.text)

            val id = client.sendMessage("hello")
            // The id is also the assertion message, so a mismatch shows it.
            assertTrue(id, id.matches(Regex("msg_\\d+_\\d+")))
            val frame = JSONObject(node.frames.poll(5, SECONDS)!!)
            assertEquals(id, frame.getString("messageId"))
            assertEquals("hello", frame.getString("text"))

            client.disconnect()
            assertEquals(1000, node.closes.poll(5, SECONDS))
            assertEquals("", client.sendMessage("too late"))
        }
    }

    @Test
    fun disconnectBeforeTheSocketOpensStillClosesIt() {
        StandInNode("did:agent:1").use { node ->
            val client = TellerelHumanClient(AgentConnectionConfig(wsPort = node.port, agentDid = "did:agent:1"))
            // A disconnect right after connect, before the socket can have opened, must still
            // close it cleanly.
            client.connect({})
            client.disconnect()
            assertEquals(1000, node.closes.poll(5, SECONDS))
        }
    }
}
