package com.velrotor.reader.base.authenticate

import androidx.fragment.app.FragmentActivity
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.R
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.login.StandardAuthenticationProvider
import javax.inject.Inject
import javax.inject.Singleton
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Signs the user in against the sign-in service at login_api_url and out through the registered
 * authentication provider. One instance serves the whole app.
 */
@Singleton
class AuthenticateManager @Inject constructor() {

    /**
     * A default provider, so composeExtra and logout work even if the Application never registers
     * one.
     */
    private var authProvider: StandardAuthenticationProvider = StandardAuthenticationProvider()

    /**
     * Built on the first sign-in, not at injection, so ContextHolder must be initialised by then.
     * The URL is read only once. Retrofit requires the base URL to end in "/", and "login" is
     * resolved relative to it.
     */
    private val loginApi: LoginApi by lazy {
        Retrofit.Builder()
            .baseUrl(ContextHolder.instance.appResources.getString(R.string.login_api_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(LoginApi::class.java)
    }

    fun setAuthProvider(provider: StandardAuthenticationProvider) {
        authProvider = provider
    }

    /**
     * Posts the credentials with the provider's extra. On success the credentials and the returned
     * user data are stored and the trackers are told; a refusal (HTTP error) or a network failure
     * throws. The purchase token and sku are sent only when given, to tie a purchase to the account.
     */
    suspend fun validateUser(
        username: String?,
        password: String?,
        alternativeInput: String?,
        purchaseToken: String?,
        sku: String?
    ): ValidateUserResponse {
        // A non-2xx reply throws HttpException here. Nothing is stored before this returns, so a
        // failed sign-in leaves the saved credentials and user data as they were.
        val userData = loginApi.login(username, password, authProvider.composeExtra(alternativeInput), purchaseToken, sku)
        val userPreferences = UserPreferences.instance()
        userPreferences.username = username
        userPreferences.password = password
        userPreferences.saveUserData(userData)
        TrackingUtilities.userLoginChanged()
        return ValidateUserResponse(userData)
    }

    /**
     * Signs in again with the stored credentials; throws when there are none or when the sign-in
     * fails.
     */
    suspend fun validateUserWithSavedCredentials(alternativeInput: String?): ValidateUserResponse {
        val userPreferences = UserPreferences.instance()
        if (!userPreferences.hasCredentials) {
            throw IllegalStateException("No saved credentials")
        }
        // A repeat sign-in never sends a purchase token or sku.
        return validateUser(userPreferences.username, userPreferences.password, alternativeInput, null, null)
    }

    /**
     * Only the provider acts here; this method clears no stored credentials itself.
     */
    fun logout(activity: FragmentActivity) {
        authProvider.onLogout(activity)
    }

    interface LoginApi {
        /**
         * In a form-encoded body Retrofit leaves out fields whose value is null. extra is
         * non-null, so it is always sent.
         */
        @FormUrlEncoded
        @POST("login")
        suspend fun login(
            @Field("username") username: String?,
            @Field("password") password: String?,
            @Field("extra") extra: String,
            @Field("purchase_token") purchaseToken: String?,
            @Field("sku") sku: String?
        ): Map<String, String?>
    }
}
