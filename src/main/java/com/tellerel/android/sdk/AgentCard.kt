/*
 * Holds an agent card parsed from a JSON string with org.json. The did, name and capabilities
 * fields are required, while description and the snake_case timestamps fall back to an empty
 * string and 0 when absent.
 */
package com.tellerel.android.sdk

import org.json.JSONObject

/// AgentCard — Agent Card 对象
data class AgentCard(
    val did: String,
    val name: String,
    val capabilities: List<String>,
    val description: String,
    val createdAt: Long,
    val updatedAt: Long
) {
    companion object {
        /// 从 JSON 解析 AgentCard
        fun fromJson(json: String): AgentCard {
            val obj = JSONObject(json)
            val capsArray = obj.getJSONArray("capabilities")
            val caps = mutableListOf<String>()
            // Copies each array element as a string in order, so an empty array gives an empty
            // capabilities list.
            for (i in 0 until capsArray.length()) {
                caps.add(capsArray.getString(i))
            }
            return AgentCard(
                did = obj.getString("did"),
                name = obj.getString("name"),
                capabilities = caps,
                description = obj.optString("description", ""),
                createdAt = obj.optLong("created_at", 0L),
                updatedAt = obj.optLong("updated_at", 0L)
            )
        }
    }
}
