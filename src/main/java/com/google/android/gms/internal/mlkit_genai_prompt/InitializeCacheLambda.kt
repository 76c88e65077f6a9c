package com.google.android.gms.internal.mlkit_genai_prompt

import android.content.Context

/** Runs the cache initialization of [cacheManager] for [context]. */
internal class InitializeCacheLambda(
    private val cacheManager: CacheManager,
    private val context: Context,
) {
    /**
     * This adds no logic, and errors from initializeCache reach the caller.
     */
    suspend fun run() {
        cacheManager.initializeCache(context)
    }
}
