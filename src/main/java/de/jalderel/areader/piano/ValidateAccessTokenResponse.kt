/*
 * Holds the access_token value that Moshi reads from the Piano token validation response.
 */
package de.jalderel.areader.piano

import com.squareup.moshi.Json

data class ValidateAccessTokenResponse(
    @Json(name = "access_token")
    val access_token: String
)
