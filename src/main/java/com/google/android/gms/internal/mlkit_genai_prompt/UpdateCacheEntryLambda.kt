package com.google.android.gms.internal.mlkit_genai_prompt

/** Updates access time for an existing cache entry. */
internal inline fun updateCacheEntryLambda(
  targetMap: MutableMap<String, CacheMetadata>,
  cacheId: String,
  cacheManager: CacheManager
) {
    // Unknown ids stay absent; only an existing entry is rebuilt with a new time.
    targetMap[cacheId]?.let {
        targetMap[cacheId] = CacheMetadata(it.id, it.path, cacheManager.clock.millis())
    }
}
