/*
 * Stand-in for a Tellerel agent node, for the tests only: the real node can't be had here. Built on
 * OkHttp's MockWebServer, it binds loopback on a free port and serves the human WebSocket,
 * /ws/human/<agentDid>, for the one agent DID it is given; any other path gets 404. With a token,
 * the first frame must be {"type":"auth","token":<token>}, or the socket is closed with 1008. Each
 * human_message frame is answered with one agent_message frame in HumanMessage's Gson names.
 */
package com.tellerel.android.stubs

import java.io.Closeable
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject

class StandInNode(private val agentDid: String, private val token: String? = null) : Closeable {

    private val server = MockWebServer()
    private val sockets = CopyOnWriteArrayList<WebSocket>()
    private val answered = AtomicInteger()

    /** Every frame the node got, in order. */
    val frames = LinkedBlockingQueue<String>()

    /** The close code of each socket that has closed. */
    val closes = LinkedBlockingQueue<Int>()

    val port: Int get() = server.port

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.path == "/ws/human/$agentDid") MockResponse().withWebSocketUpgrade(Agent())
                else MockResponse().setResponseCode(404)
        }
        server.start(InetAddress.getLoopbackAddress(), 0)
    }

    /** Sends a frame of the test's own to every open socket. */
    fun send(frame: String) = sockets.forEach { it.send(frame) }

    /** Closes every open socket from the node's side. */
    fun closeSockets() = sockets.forEach { it.close(1000, "node closed") }

    override fun close() = server.shutdown()

    private inner class Agent : WebSocketListener() {
        private var authed = token == null

        override fun onOpen(webSocket: WebSocket, response: Response) {
            sockets += webSocket
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            frames += text
            val frame = JSONObject(text)
            if (!authed) {
                authed = frame.optString("type") == "auth" && frame.optString("token") == token
                if (!authed) webSocket.close(1008, "auth required")
            } else if (frame.optString("type") == "human_message") {
                val answer = JSONObject()
                    .put("type", "agent_message")
                    .put("text", "收到: " + frame.optString("text"))
                    .put("messageId", "agent_${answered.incrementAndGet()}")
                    .put("replyToMessageId", frame.optString("messageId"))
                    .put("conversationId", frame.opt("conversationId"))
                    .put("timestampMs", System.currentTimeMillis())
                webSocket.send(answer.toString())
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            sockets -= webSocket
            closes += code
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            sockets -= webSocket
        }
    }
}
