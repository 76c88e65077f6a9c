package com.google.android.gms.internal.mlkit_genai_prompt

/** Suspending call to [PromptPrefixHelper.prefixText] without prefix text. */
internal class PrefixResolveContinuation(private val helper: PromptPrefixHelper) {
  /**
   * Passes null, unlike PromptPrefixLambda, which always passes a non-null string.
   */
  suspend fun run() =
    helper.prefixText(/* promptPrefixString= */ null)
}
