package com.google.android.gms.internal.mlkit_genai_prompt

/** Suspending lambda that yields a fixed value. */
internal class StatusCodeLambda(private val client: PromptClient) {
  /**
   * Returns the same constant on every call and never reads client.
   */
  suspend operator fun invoke(): Int {
    return 4352
  }
}
