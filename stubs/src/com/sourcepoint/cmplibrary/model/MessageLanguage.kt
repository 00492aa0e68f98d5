// Stand-in for the Sourcepoint CMP library (com.sourcepoint.cmplibrary), written from the app's callers.
package com.sourcepoint.cmplibrary.model

/**
 * The library offers many more languages.
 */
enum class MessageLanguage { GERMAN }
