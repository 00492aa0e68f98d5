/*
 * Declares two Retrofit calls to the Piano service: a logout that sends the app id and both tokens
 * as query parameters, and an access token check.
 */
package de.jalderel.areader.piano

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface PianoApi {

    @POST("publisher/logout")
    fun logout(
        @Query("aid") aid: String,
        @Query("token") token: String,
        @Query("api_token") apiToken: String
        ): Call<LogoutResponse>

    /**
     * The caller passes the whole Authorization header value, and aid goes out as client_id.
     */
    @GET("identity/token/validation")
    fun validateAccessToken(
        @Header("Authorization") authorization: String,
        @Query("client_id") aid: String
        ): Call<ValidateAccessTokenResponse>
}
