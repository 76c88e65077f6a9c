/*
 * Looks up a cache entry by key, returning null when absent.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

internal inline fun getMapEntryLambda(map: MutableMap<String, CacheMetadata>, key: String): CacheMetadata? = map[key]
