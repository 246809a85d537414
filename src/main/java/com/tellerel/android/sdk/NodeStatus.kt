/*
 * Holds a snapshot of node status and renders it as JSON with snake_case keys through toString;
 * there is no matching parser.
 */
package com.tellerel.android.sdk

import org.json.JSONObject

/**
 * Status of a Tellerel node.
 */
data class NodeStatus(
    val status: String,
    val uptimeSecs: Long,
    val peerCount: Int
) {
    override fun toString(): String {
        return JSONObject().apply {
            put("status", status)
            put("uptime_secs", uptimeSecs)
            put("peer_count", peerCount)
        }.toString()
    }
}
