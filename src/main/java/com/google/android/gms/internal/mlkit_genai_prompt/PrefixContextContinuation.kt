/*
 * Wraps PromptPrefixHelper.prefixContext as a suspending call and always passes null as its
 * argument.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

/** Suspending call to [PromptPrefixHelper.prefixContext]. */
internal class PrefixContextContinuation(private val helper: PromptPrefixHelper) {
  suspend fun run() =
    helper.prefixContext(null)
}
