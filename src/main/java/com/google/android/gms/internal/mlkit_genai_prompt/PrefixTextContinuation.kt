package com.google.android.gms.internal.mlkit_genai_prompt

/** Suspending call to [PromptPrefixHelper.cacheManager]. */
internal class PrefixTextContinuation(private val helper: PromptPrefixHelper) {
  /**
   * Suspends until helper.cacheManager() finishes and returns its result unchanged.
   */
  suspend fun run() = helper.cacheManager()
}
