/*
 * Wraps a PromptClient so its generateContentInternal can be called as a suspending function
 * value, with request and callback passed through unchanged.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

import com.google.mlkit.genai.common.StreamingCallback
import com.google.mlkit.genai.prompt.GenerateContentRequest

/** Container class for generate content internal method reference. */
internal class GenerateContentInternalReference(private val receiver: PromptClient) {
  suspend operator fun invoke(request: GenerateContentRequest, callback: StreamingCallback?) =
    receiver.generateContentInternal(request, callback)
}
