package com.velrotor.reader.base.utils

import com.velrotor.reader.base.ContextHolder

/**
 * Fills "[KEY]" placeholders of a text. Placeholders are collected first and applied by format();
 * a key the text does not hold is ignored.
 */
class Replace(private val text: String) {

    /**
     * Insertion order is kept, so values are applied in the order set; a value holding a later
     * key's "[KEY]" is replaced again.
     */
    private val values = LinkedHashMap<String, String>()

    fun replaceOptional(key: String, value: String): Replace {
        // Setting a key twice keeps the last value at its first position.
        values[key] = value
        return this
    }

    fun format(): CharSequence =
        values.entries.fold(text) { result, (key, value) -> result.replace("[$key]", value) }

    companion object {
        /** Starts from the string resource with the given id. */
        @JvmStatic
        fun `in`(resId: Int): Replace = Replace(ContextHolder.instance.appResources.getString(resId))
    }
}
