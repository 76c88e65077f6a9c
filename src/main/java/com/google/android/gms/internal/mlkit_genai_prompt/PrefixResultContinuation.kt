/*
 * Wraps PromptPrefixHelper.prefixResult as a suspending call and passes null for both arguments.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

/** Suspending call to [PromptPrefixHelper.prefixResult]. */
internal class PrefixResultContinuation(private val helper: PromptPrefixHelper) {
  suspend fun run() =
    helper.prefixResult(null, null)
}
