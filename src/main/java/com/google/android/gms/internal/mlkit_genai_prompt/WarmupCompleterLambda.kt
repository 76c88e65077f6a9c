/*
 * Links the suspending PromptClient.warmup to a future completer. If warmup succeeds, the future
 * completes with null. If warmup throws any Exception, that exception fails the future instead.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

import androidx.concurrent.futures.CallbackToFutureAdapter

/** Runs warmup and reports its outcome to [completer]. */
internal class WarmupCompleterLambda(
  private val client: PromptClient,
  private val completer: CallbackToFutureAdapter.Completer<Unit?>,
) {
  suspend operator fun invoke() {
    try {
      client.warmup()
      completer.set(null)
    } catch (e: Exception) {
      completer.setException(e)
    }
  }
}
