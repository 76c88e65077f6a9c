package com.google.mlkit.genai.prompt

/** A prompt, and the prefix that goes before it, whose state the model caches. */
class GenerateContentRequest @JvmOverloads constructor(
    val text: String,
    val promptPrefix: PromptPrefix? = null,
)

/** Text that goes before a request's prompt; requests that share it share its cached state. */
class PromptPrefix(val textString: String)
