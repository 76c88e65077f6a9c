package com.google.android.gms.internal.mlkit_genai_prompt

import android.os.ParcelFileDescriptor

/**
 * A resolved prompt prefix: its text and its cache, open for reading the state when [readable],
 * else for writing it; a null [descriptor] means no cache could be opened.
 */
internal class PromptPrefixData(
    val text: String,
    val descriptor: ParcelFileDescriptor?,
    val readable: Boolean,
)
