package com.tellerel.android.sdk

import com.google.gson.annotations.SerializedName

data class AgentConnectionConfig(
    @SerializedName("mode")
    val mode: String = "local",

    @SerializedName("host")
    val host: String = "127.0.0.1",

    @SerializedName("api_port")
    val apiPort: Int = 4002,

    @SerializedName("ws_port")
    val wsPort: Int = 4002,

    @SerializedName("agent_did")
    val agentDid: String = "",

    @SerializedName("auth_token")
    val authToken: String? = null,

    @SerializedName("use_ssh")
    val useSSH: Boolean = false,

    @SerializedName("ssh_local_port")
    val sshLocalPort: Int = 18545
) {
    fun wsUrl(): String {
        // With SSH the socket is reached through the local forwarded port
        val actualHost = if (useSSH) "127.0.0.1" else host
        val actualPort = if (useSSH) sshLocalPort else wsPort
        // A remote node off this device is reached over TLS, so the token and messages are encrypted
        val scheme = if (mode == "remote" && actualHost != "127.0.0.1" && actualHost != "localhost") "wss" else "ws"
        // agentDid is inserted as-is; the empty default yields a path ending in "/ws/human/".
        return "$scheme://$actualHost:$actualPort/ws/human/$agentDid"
    }
}
