/*
 * Checks the SDK's plain models without a node: how AgentConnectionConfig builds the WebSocket
 * URL, which keys each fromJson requires or fills with defaults, and that toString output is
 * snake_case JSON. Missing required keys and text that is no JSON object both surface as
 * JSONException.
 */
package com.tellerel.android.sdk

import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class SdkModelsTest {

    @Test
    fun wsUrlIsDirectOrThroughTheSshLocalPort() {
        val config = AgentConnectionConfig(host = "node.example", wsPort = 4100, agentDid = "did:a")
        assertEquals("ws://node.example:4100/ws/human/did:a", config.wsUrl())
        assertEquals("wss://node.example:4100/ws/human/did:a", config.copy(mode = "remote").wsUrl())
        assertEquals("ws://127.0.0.1:4100/ws/human/did:a", config.copy(mode = "remote", host = "127.0.0.1").wsUrl())
        assertEquals("ws://127.0.0.1:18545/ws/human/did:a", config.copy(useSSH = true).wsUrl())
    }

    @Test
    fun agentCardNeedsDidNameAndCapabilities() {
        val card = AgentCard.fromJson("""{"did":"d","name":"n","capabilities":["chat","code"],"created_at":5}""")
        // created_at 5 is kept, while the two fields absent from the JSON fall back to an empty
        // string and 0.
        assertEquals(AgentCard("d", "n", listOf("chat", "code"), "", 5, 0), card)
        for (key in listOf("did", "name", "capabilities")) {
            // Each pass drops one of the three required keys from an otherwise valid card.
            val json = JSONObject("""{"did":"d","name":"n","capabilities":[]}""").apply { remove(key) }
            assertThrows(JSONException::class.java) { AgentCard.fromJson(json.toString()) }
        }
    }

    @Test
    fun identityNeedsEveryKeyAndSurvivesToString() {
        val identity = Identity("did:a", "peer", "Agent", listOf("chat"))
        // toString must emit the same snake_case keys that fromJson reads, so the round trip comes
        // back equal.
        assertEquals(identity, Identity.fromJson(identity.toString()))
        for (key in listOf("did", "peer_id", "name", "capabilities")) {
            val json = JSONObject(identity.toString()).apply { remove(key) }
            assertThrows(JSONException::class.java) { Identity.fromJson(json.toString()) }
        }
    }

    @Test
    fun optionalKeysFallBackToTheirDefaults() {
        // Empty objects show each default: status error with unknown error, 0 peers, empty mailbox
        // fields with false, and unknown status for messages and tasks.
        assertEquals(ErrorResponse("error", "unknown error"), ErrorResponse.fromJson("{}"))
        assertEquals(ErrorResponse("fail", "bad did"), ErrorResponse.fromJson("""{"status":"fail","error":"bad did"}"""))
        assertEquals(HealthResult("error", 0), HealthResult.fromJson("{}"))
        assertEquals(HealthResult("ok", 3), HealthResult.fromJson("""{"status":"ok","connected_peers":3}"""))
        assertEquals(MailboxMessage("", "", "", 0, false), MailboxMessage.fromJson("{}"))
        assertEquals(
            MailboxMessage("m1", "did:s", "hi", 7, true),
            MailboxMessage.fromJson("""{"message_id":"m1","sender_did":"did:s","text":"hi","timestamp":7,"is_read":true}""")
        )
        assertEquals(MessageResult("", "", "unknown"), MessageResult.fromJson("{}"))
        assertEquals(MessageResult("m1", "p", "sent"), MessageResult.fromJson("""{"message_id":"m1","peer_id":"p","status":"sent"}"""))
        assertEquals(TaskResult("", "", "unknown"), TaskResult.fromJson("{}"))
        assertEquals(TaskResult("t1", "done", "ok"), TaskResult.fromJson("""{"task_id":"t1","state":"done","status":"ok"}"""))
    }

    @Test
    fun textThatIsNoJsonObjectThrows() {
        // A JSON array is rejected, even when it holds a valid object.
        assertThrows(JSONException::class.java) { TaskResult.fromJson("""[{"task_id":"t1"}]""") }
        assertThrows(JSONException::class.java) { MailboxMessage.fromJson("not json") }
    }

    @Test
    fun nodeStatusPrintsSnakeCaseJson() {
        // Exactly three keys, with uptime_secs read as a long.
        val json = JSONObject(NodeStatus("running", 42, 2).toString())
        assertEquals("running", json.getString("status"))
        assertEquals(42L, json.getLong("uptime_secs"))
        assertEquals(2, json.getInt("peer_count"))
        assertEquals(3, json.length())
    }
}
