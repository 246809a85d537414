/*
 * Holds an error reply parsed from JSON with lenient defaults.
 */
package com.tellerel.android.sdk

import org.json.JSONObject

/// ErrorResponse — 错误响应结构体
data class ErrorResponse(
    val status: String = "error",
    val error: String
) {
    companion object {
        /// 从 JSON 解析 ErrorResponse
        fun fromJson(json: String): ErrorResponse {
            val obj = JSONObject(json)
            // Absent fields fall back to "error" and "unknown error", so only input that
            // JSONObject rejects as malformed throws.
            return ErrorResponse(
                status = obj.optString("status", "error"),
                error = obj.optString("error", "unknown error")
            )
        }
    }
}
