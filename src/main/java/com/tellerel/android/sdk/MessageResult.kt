/*
 * Parses the reply to a send operation into a message id, peer id and status.
 */
package com.tellerel.android.sdk

import org.json.JSONObject

/**
 * Result of a message send operation.
 */
data class MessageResult(
    val messageId: String,
    val peerId: String,
    val status: String
) {
    companion object {
        /**
         * Parse MessageResult from JSON string.
         */
        fun fromJson(json: String): MessageResult {
            // Missing keys do not throw: the ids default to empty strings and status defaults to
            // "unknown".
            val obj = JSONObject(json)
            return MessageResult(
                messageId = obj.optString("message_id", ""),
                peerId = obj.optString("peer_id", ""),
                status = obj.optString("status", "unknown")
            )
        }
    }
}
