package com.google.android.gms.internal.mlkit_genai_prompt

/** Suspending call to [PromptClient.retry]. */
internal class RetryStateContinuation(private val client: PromptClient) {
  /**
   * Suspends until client.retry() finishes and returns its result unchanged.
   */
  suspend fun run() = client.retry()
}
