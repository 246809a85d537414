/*
 * Holds an agent identity and converts it to and from JSON with snake_case keys such as peer_id,
 * so the output of toString parses back through fromJson.
 */
package com.tellerel.android.sdk

import org.json.JSONArray
import org.json.JSONObject

/**
 * Identity information for a Tellerel agent.
 */
data class Identity(
    val did: String,
    val peerId: String,
    val name: String,
    val capabilities: List<String>
) {
    /**
     * Overrides the data-class default so that logging or string templates yield the JSON form
     * rather than the field listing.
     */
    override fun toString(): String {
        return JSONObject().apply {
            put("did", did)
            put("peer_id", peerId)
            put("name", name)
            val capsArray = JSONArray()
            for (cap in capabilities) {
                capsArray.put(cap)
            }
            put("capabilities", capsArray)
        }.toString()
    }

    companion object {
        /**
         * Parse Identity from JSON string.
         */
        fun fromJson(json: String): Identity {
            val obj = JSONObject(json)
            // getJSONArray and getString throw JSONException when a key is missing, so this parser
            // is stricter than the optString-based parsers of the other messages.
            val capsArray = obj.getJSONArray("capabilities")
            val capabilities = mutableListOf<String>()
            for (i in 0 until capsArray.length()) {
                capabilities.add(capsArray.getString(i))
            }
            return Identity(
                did = obj.getString("did"),
                peerId = obj.getString("peer_id"),
                name = obj.getString("name"),
                capabilities = capabilities
            )
        }
    }
}
