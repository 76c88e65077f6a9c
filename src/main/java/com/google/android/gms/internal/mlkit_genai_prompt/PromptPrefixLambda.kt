package com.google.android.gms.internal.mlkit_genai_prompt

import com.google.mlkit.genai.common.StreamingCallback
import com.google.mlkit.genai.prompt.GenerateContentRequest

/**
 * Resolves the prompt prefix of [request] through [helper] and generates content with it. A
 * missing prompt prefix is treated as empty text.
 */
internal class PromptPrefixLambda(
  private val request: GenerateContentRequest,
  private val helper: PromptPrefixHelper,
  private val callback: StreamingCallback?,
) {
  suspend operator fun invoke(): Any? {
    // A missing prefix, or one whose text is null, becomes an empty string, so prefixText never
    // gets null here.
    val promptPrefixString = request.promptPrefix?.textString ?: ""
    // The resolved prefix may be null and is passed on to generateContent as is.
    val promptPrefix: PromptPrefixData? = helper.prefixText(promptPrefixString)
    return ContentGenerationHelper.generateContent(request, callback, promptPrefix)
  }
}
