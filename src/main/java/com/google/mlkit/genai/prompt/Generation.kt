package com.google.mlkit.genai.prompt

import com.google.android.gms.internal.mlkit_genai_prompt.PromptClient

/** Entry point of the prompt API. */
object Generation {
    /** A client of the on-device model; its prefix caches need the init provider to have run. */
    @JvmStatic
    fun getClient(): GenerativeModel = PromptClient()
}
