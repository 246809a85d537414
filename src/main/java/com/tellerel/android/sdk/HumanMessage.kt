package com.tellerel.android.sdk

/// Human message with optional conversation and reply references.
data class HumanMessage(
    val type: String,
    val text: String,
    val conversationId: String? = null,
    val messageId: String = "",
    val replyToMessageId: String? = null,
    val timestampMs: Long = 0L
)
