/*
 * Loads the cache index from a JSON array file into a map keyed by id, where later duplicates
 * replace earlier ones. A missing, blank or unreadable file gives an empty map. Malformed JSON
 * also deletes the file, so the next read starts empty.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

import android.content.Context
import android.util.Log

import java.io.IOException

import org.json.JSONException
import org.json.JSONArray

/** Reads the cache index. */
internal inline fun readCacheIndexLambda(
  cacheManager: CacheManager,
  context: Context
): Map<String, CacheMetadata> {
  val indexFile = cacheManager.indexFile(context)
  if (!indexFile.exists()) return emptyMap()

  val results = mutableMapOf<String, CacheMetadata>()
  try {
    val jsonString = indexFile.readText()
    if (jsonString.isBlank()) return emptyMap()
    val jsonArray = JSONArray(jsonString)
    // Each element must be an object with id, path and last_access_time. A missing field throws
    // JSONException, which discards every entry already parsed.
    for (i in 0 until jsonArray.length()) {
      val jsonObject = jsonArray.getJSONObject(i)
      val cacheEntry = CacheMetadata(
        jsonObject.getString("id"),
        jsonObject.getString("path"),
        jsonObject.getLong("last_access_time")
      )
      if (results.containsKey(cacheEntry.id)) {
        Log.w(
          "CacheManager",
          "Duplicate cache id: ${cacheEntry.id}. Overwriting."
        )
      }
      results[cacheEntry.id] = cacheEntry
    }
  } catch (e: IOException) {
    Log.e("CacheManager", "Failed to read cache index file.", e)
    return emptyMap()
  } catch (e: JSONException) {
    Log.e("CacheManager", "Cache index file is corrupted.", e)
    indexFile.delete()  // Delete the corrupted file.
    return emptyMap()
  }
  return results
}
