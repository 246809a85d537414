/*
 * Holds an agent health-check result parsed from JSON.
 */
package com.tellerel.android.sdk

import org.json.JSONObject

/// HealthResult — Agent 健康检查结果
data class HealthResult(
    val status: String,
    val connectedPeers: Int
) {
    companion object {
        /// 从 JSON 解析 HealthResult
        fun fromJson(json: String): HealthResult {
            val obj = JSONObject(json)
            // Missing keys never throw: for example, the empty object {} yields status "error"
            // with 0 connected peers.
            return HealthResult(
                status = obj.optString("status", "error"),
                connectedPeers = obj.optInt("connected_peers", 0)
            )
        }
    }
}
