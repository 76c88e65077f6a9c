/*
 * Converts prompt API requests, with an optional resolved prefix, into model requests, and model
 * results into responses with a single candidate.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

import com.google.mlkit.genai.common.StreamingCallback
import com.google.mlkit.genai.prompt.Candidate
import com.google.mlkit.genai.prompt.GenerateContentRequest
import com.google.mlkit.genai.prompt.GenerateContentResponse

/** Turns requests into what the AICore model runs, and its results into responses. */
internal object ContentGenerationHelper {
    /**
     * Without a prefix, its text and descriptor stay null and the readable flag is false, since
     * null == true is false.
     */
    fun generateContent(request: GenerateContentRequest, callback: StreamingCallback?, prefix: PromptPrefixData?) =
        AiCoreModel.Request(request.text, prefix?.text, prefix?.descriptor, prefix?.readable == true, callback)

    fun toGenerateResult(result: AiCoreResult) = GenerateContentResponse(listOf(Candidate(result.text)))
}
