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
        // agentDid is inserted as-is; the empty default yields a path ending in "/ws/human/".
        return "ws://$actualHost:$actualPort/ws/human/$agentDid"
    }
}
