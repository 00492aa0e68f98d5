package com.velrotor.reader.base.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

object DateHelper {
    /**
     * Formats a date given as year, month and day ("yyyyMMdd", separators such as in "yyyy-MM-dd"
     * are ignored) with the given pattern in the default locale. A date that cannot be read is
     * returned unchanged.
     */
    @JvmStatic
    fun convertYYYYMMDD2Format(date: String, pattern: String): String {
        // Separators are dropped, e.g. a dashed or dotted date becomes its eight digits.
        val digits = date.filter { it.isDigit() }
        return try {
            // Non-lenient, so month 13 or day 32 is a ParseException instead of rolling over. A
            // new parser per call, since SimpleDateFormat is not thread-safe.
            val parser = SimpleDateFormat("yyyyMMdd", Locale.ROOT).apply { isLenient = false }
            SimpleDateFormat(pattern, Locale.getDefault()).format(parser.parse(digits)!!)
        } catch (e: ParseException) {
            date
        }
    }
}
