package com.google.android.gms.internal.mlkit_genai_prompt

/** Suspending call to [PromptClient.warmup]. */
internal class WarmupContinuation(private val client: PromptClient) {
  /**
   * Suspends until client.warmup() finishes and returns its result unchanged.
   */
  suspend fun run() = client.warmup()
}
