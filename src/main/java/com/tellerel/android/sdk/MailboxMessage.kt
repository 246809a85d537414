/*
 * Parses one mailbox entry from snake_case JSON into an immutable message record.
 */
package com.tellerel.android.sdk

import org.json.JSONObject

/**
 * A message received from the mailbox.
 */
data class MailboxMessage(
    val messageId: String,
    val senderDid: String,
    val text: String,
    val timestamp: Long,
    val isRead: Boolean
) {
    companion object {
        /**
         * Parse MailboxMessage from JSON string.
         */
        fun fromJson(json: String): MailboxMessage {
            // Malformed text still makes JSONObject throw, but every missing field falls back to a
            // default, so {} parses to empty strings, timestamp 0 and isRead false.
            val obj = JSONObject(json)
            return MailboxMessage(
                messageId = obj.optString("message_id", ""),
                senderDid = obj.optString("sender_did", ""),
                text = obj.optString("text", ""),
                timestamp = obj.optLong("timestamp", 0L),
                isRead = obj.optBoolean("is_read", false)
            )
        }
    }
}
