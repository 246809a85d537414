package com.tellerel.android.sdk

import org.json.JSONException
import org.json.JSONObject

/**
 * 任务结果数据类
 */
data class TaskResult(
    /**
     * 任务 ID
     */
    val taskId: String,

    /**
     * 任务状态
     */
    val state: String,

    /**
     * 任务状态描述
     */
    val status: String
) {
    companion object {
        /**
         * 从 JSON 字符串解析 TaskResult
         *
         * @param json JSON 字符串
         * @return TaskResult 实例
         * @throws JSONException JSON 解析失败
         */
        @Throws(JSONException::class)
        fun fromJson(json: String): TaskResult {
            // Throws JSONException when the text is not a JSON object, such as malformed input or
            // a top-level array.
            val obj = JSONObject(json)
            // Missing keys never throw: task_id and state become empty strings, and status becomes
            // "unknown".
            return TaskResult(
                taskId = obj.optString("task_id", ""),
                state = obj.optString("state", ""),
                status = obj.optString("status", "unknown")
            )
        }
    }
}
