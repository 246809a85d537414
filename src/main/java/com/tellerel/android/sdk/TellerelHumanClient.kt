/*
 * Keeps one OkHttp WebSocket to the address from config.wsUrl() and exchanges JSON text frames
 * over it. connect opens the socket and registers callbacks, which send an auth frame when a token
 * is set, decode incoming text with Gson and update isConnected. sendMessage works only after
 * onOpen has set that flag, and disconnect closes the socket and clears the state. The callbacks
 * run on OkHttp threads, so the shared socket and flag are volatile.
 */
package com.tellerel.android.sdk

import android.util.Log
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/**
 * Client for human-to-agent communication over a WebSocket.
 */
class TellerelHumanClient(private val config: AgentConnectionConfig) {

    companion object {
        private const val TAG = "TellerelHumanClient"
    }

    /**
     * A read timeout of 0 disables it, so an idle socket that is only waiting for messages is not
     * dropped.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .build()

    @Volatile
    private var webSocket: WebSocket? = null
    @Volatile
    var isConnected = false
        private set
    private val gson = Gson()

    /**
     * Returns at once; the outcome arrives later through the callbacks on OkHttp's threads.
     */
    fun connect(
        onMessage: (HumanMessage) -> Unit,
        onStatusChanged: ((Boolean) -> Unit)? = null,
        onError: ((String) -> Unit)? = null
    ) {
        val url = config.wsUrl()
        Log.d(TAG, "Connecting to $url")

        val request = Request.Builder().url(url).build()

        // The socket is stored at once, so a disconnect before it opens still closes it
        webSocket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(ws: WebSocket, response: Response) {
                Log.d(TAG, "WebSocket opened")
                webSocket = ws
                isConnected = true
                onStatusChanged?.invoke(true)

                // The token goes out as the first frame, with type "auth", only when it is
                // non-blank.
                if (!config.authToken.isNullOrBlank()) {
                    val auth = JSONObject().apply {
                        put("type", "auth")
                        put("token", config.authToken)
                    }
                    ws.send(auth.toString())
                    Log.d(TAG, "Auth sent")
                }
            }

            override fun onMessage(ws: WebSocket, text: String) {
                Log.d(TAG, "Received: $text")
                try {
                    // Text that fails Gson parsing is logged and dropped, so onMessage receives
                    // only decoded messages.
                    val msg = gson.fromJson(text, HumanMessage::class.java)
                    onMessage(msg)
                } catch (e: Exception) {
                    Log.w(TAG, "Non-JSON message: $text")
                }
            }

            override fun onClosing(ws: WebSocket, code: Int, reason: String) {
                Log.d(TAG, "Closing: $reason")
                // Answers the peer's close with normal code 1000, so onClosed then fires and
                // clears the flag.
                ws.close(1000, null)
            }

            override fun onClosed(ws: WebSocket, code: Int, reason: String) {
                Log.d(TAG, "WebSocket closed")
                isConnected = false
                onStatusChanged?.invoke(false)
            }

            override fun onFailure(ws: WebSocket, t: Throwable, response: Response?) {
                Log.e(TAG, "WebSocket error: ${t.message}")
                isConnected = false
                onStatusChanged?.invoke(false)
                // A failure reports the disconnected status first and then the error text, which
                // falls back to a default when the throwable has no message.
                onError?.invoke(t.message ?: "Unknown error")
            }
        })
    }

    fun sendMessage(text: String, conversationId: String? = null): String {
        if (!isConnected) {
            Log.w(TAG, "Not connected")
            return ""
        }
        // The id joins the send time in milliseconds with a random suffix from 0 to 9999, for
        // example msg_1700000000000_42.
        val messageId = "msg_${System.currentTimeMillis()}_${(0..9999).random()}"
        val message = HumanMessage(
            type = "human_message",
            text = text,
            conversationId = conversationId,
            messageId = messageId,
            timestampMs = System.currentTimeMillis()
        )
        val json = gson.toJson(message)
        val sent = webSocket?.send(json) ?: false
        Log.d(TAG, "Sent: $text (success=$sent)")
        // An empty string signals failure both when the client is not connected and when OkHttp
        // refuses the frame.
        return if (sent) messageId else ""
    }

    fun disconnect() {
        // Clears isConnected at once instead of waiting for onClosed.
        webSocket?.close(1000, "Client disconnected")
        webSocket = null
        isConnected = false
        Log.d(TAG, "Disconnected")
    }
}
