package com.google.android.gms.internal.mlkit_genai_prompt

import android.content.Context

/** Applies block to the index map, saves the index and returns the block's result. */
internal suspend inline fun updateMapThenSaveLambda(
  map: MutableMap<String, CacheMetadata>,
  block: suspend (MutableMap<String, CacheMetadata>) -> Any?,
  cacheManager: CacheManager,
  context: Context
): Any? {
  val result = block(map)
  // The save runs even if block left the map unchanged, but an exception from block skips it.
  cacheManager.saveIndex(context, map)
  return result
}
