/*
 * Holds the jti value that Moshi reads from the Piano logout response body.
 */
package de.jalderel.areader.piano

import com.squareup.moshi.Json

data class LogoutResponse (
    @Json(name = "jti")
    val jti: String
)
