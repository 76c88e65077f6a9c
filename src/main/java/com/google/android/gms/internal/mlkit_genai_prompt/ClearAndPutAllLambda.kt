package com.google.android.gms.internal.mlkit_genai_prompt

/** Replaces the contents of targetMap with those of sourceMap. */
internal inline fun clearAndPutAll(
  targetMap: MutableMap<String, CacheMetadata>,
  sourceMap: Map<String, CacheMetadata>
) {
  // Clearing first drops keys missing from sourceMap; putAll alone would keep them.
  targetMap.clear()
  targetMap.putAll(sourceMap)
}
