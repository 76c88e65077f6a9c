package com.google.android.gms.internal.mlkit_genai_prompt

import org.json.JSONObject

/**
 * Metadata of a cache entry: its id, the path of its file and the time it was last accessed.
 */
internal data class CacheMetadata(
    val id: String,
    val path: String,
    val lastAccessTime: Long,
) {
    /**
     * Keys are snake_case, and last_access_time is stored as a JSON number holding the raw Long.
     */
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("id", id)
        json.put("path", path)
        json.put("last_access_time", lastAccessTime)
        return json
    }
}
