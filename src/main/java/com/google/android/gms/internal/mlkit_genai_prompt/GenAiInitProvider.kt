/*
 * A content provider used only for its onCreate, which stores the application context in a static
 * field that later prefix-cache calls read.
 */
package com.google.android.gms.internal.mlkit_genai_prompt

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.net.Uri

/** Keeps the application context at app start, for the prompt client's caches; serves no data. */
class GenAiInitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        appContext = context?.applicationContext
        return true
    }

    /**
     * Every data method answers nothing: query, getType and insert give null, while delete and
     * update report zero rows.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) = null

    override fun getType(uri: Uri) = null

    override fun insert(uri: Uri, values: ContentValues?) = null

    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    internal companion object {
        @Volatile var appContext: Context? = null
    }
}
