/*
 * Sets up the application at start. It copies a saved access token into the password when none is
 * stored and registers the webview module and the abo tab item in their factories. It then builds
 * the shared Retrofit client for the Piano API and checks the Piano access token asynchronously. A
 * successful check stores the returned token. A JSON parsing failure clears both stored tokens,
 * logs in again with the saved credentials on an IO coroutine and copies any new token into
 * PianoPref.
 */
package de.jalderel.areader

import jalvabex.AboMenuTabbarItem
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.json.modules.ModuleItemConfiguration
import com.velrotor.reader.base.modules.ModuleViewHolder
import com.velrotor.reader.base.modules.TabbarItem
import com.velrotor.reader.base.modules.VLModule
import com.velrotor.reader.base.modules.factory.TabBarItemFactory
import com.velrotor.reader.base.modules.factory.VLModuleFactory
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.tracking.SnowPlowTrackingUtilities
import com.velrotor.reader.base.utils.L
import dagger.hilt.android.HiltAndroidApp
import de.jalderel.areader.piano.PianoApi
import de.jalderel.areader.piano.PianoAuthProvider
import de.jalderel.areader.piano.PianoPref
import de.jalderel.areader.piano.ValidateAccessTokenResponse
import de.jalderel.areader.webview.CSWebviewModule
import javax.inject.Inject
import javax.inject.Provider
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

@HiltAndroidApp
class ApplicationMHN : Hilt_ApplicationMHN() {

  @Inject lateinit var aboMenuTabbarItem: Provider<AboMenuTabbarItem>

  @Inject lateinit var csWebviewModule: Provider<CSWebviewModule>

  @Inject lateinit var tabBarItemFactory: TabBarItemFactory

  @Inject lateinit var vlModuleFactory: VLModuleFactory

  companion object {

    const val WEBVIEW_MODULE_TYPE = "VLModuleWebView"

    /**
     * Assigned in onCreate, so reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var pianoRetrofit: Retrofit
  }

  private val TAG = ApplicationMHN::class.simpleName

  @Suppress("UNCHECKED_CAST")
  override fun onCreate() {
    // The injected fields are set during super.onCreate(), so the providers and factories below
    // can only be used after this call.
    super.onCreate()
    val accessToken = UserPreferences.instance().getUserDataValue("access_token")
    // Copies the token only when one exists and no password is stored, so an existing password is
    // never overwritten.
    if (accessToken.isNullOrBlank().not() && UserPreferences.instance().password.isNullOrBlank()) {
      UserPreferences.instance().password = accessToken
    }

    // The unchecked cast, allowed by the @Suppress above, lets the concrete module provider be
    // passed where the factory expects a provider of the generic module type.
    vlModuleFactory.insertModule(WEBVIEW_MODULE_TYPE, csWebviewModule as Provider<VLModule<ModuleViewHolder, ModuleItemConfiguration>>)

    tabBarItemFactory.insertTabBarItem("abo_menu", aboMenuTabbarItem as Provider<TabbarItem>)

    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    // Must be built before handleValidateAccessToken runs, because validateAccessToken creates its
    // PianoApi from this client.
    pianoRetrofit = Retrofit.Builder()
      .baseUrl(resources.getString(com.velrotor.reader.template.R.string.base_piano_api_url))
      .addConverterFactory(MoshiConverterFactory.create(moshi))
      .build()

    handleValidateAccessToken()

    //Sourcepoint consent required snowplow initialization
    SnowPlowTrackingUtilities.setupSnowPlowTracker(this, resources.getString(dk.velrotor.dfp.R.string.sourcepoint_targeting_value));
  }

  private fun handleValidateAccessToken() {
    val userPreferences = UserPreferences.instance()
    val pianoPref = PianoPref.instance()

    // Falls back to the user data token only when PianoPref holds none, so a token already in
    // PianoPref takes precedence.
    if (pianoPref.accessToken.isNullOrBlank()) {
      val accessToken = userPreferences.getUserDataValue("access_token")
      if (accessToken.isNullOrBlank().not()) {
        pianoPref.accessToken = userPreferences.getUserDataValue("access_token")
      }
    }
    // Skips validation entirely when no token is stored.
    pianoPref.accessToken?.let { accessTokenTmp: String ->
      validateAccessToken(accessTokenTmp)
    }
  }

  private fun validateAccessToken(accessToken: String) {
    val aid = ContextHolder.instance.appResources.getString(com.velrotor.reader.template.R.string.piano_app_id)
    pianoRetrofit.create(PianoApi::class.java).validateAccessToken(accessToken, aid)
      .enqueue(object : Callback<ValidateAccessTokenResponse> {
        override fun onResponse(
          call: Call<ValidateAccessTokenResponse>,
          response: Response<ValidateAccessTokenResponse>
        ) {
          if (response.isSuccessful) {
            L.d(TAG, "validate access token was successful!")
            // A successful response without a body leaves the stored token unchanged.
            response.body()?.let {
              PianoPref.instance().accessToken = it.access_token
            }
          } else {
            L.d(TAG, "validate access token was unsuccessful!")
            L.d(TAG, "response: $response")
          }
        }
        override fun onFailure(call: Call<ValidateAccessTokenResponse>, error: Throwable) {
          L.d(TAG, "error in validate access token request!")
          L.d(TAG, "error: ${error.message}")
          // Only a JsonDataException triggers a background login. Moshi raises it when the body
          // cannot be mapped to ValidateAccessTokenResponse. Network and other errors are only
          // logged.
          if (error is JsonDataException) {
            performBGLogin()
          }
        }
      })
  }

  private fun performBGLogin() {
    val userPreferences = UserPreferences.instance()

    // Without stored credentials, nothing is cleared and no login runs.
    if (userPreferences.hasCredentials) {
      // Both tokens are cleared first, so any token read after validateUser can only come from
      // that login. If the login stores none, PianoPref is left without a token.
      userPreferences.saveUserData("access_token", null)
      PianoPref.instance().accessToken = null

      @OptIn(DelicateCoroutinesApi::class)
      GlobalScope.launch(Dispatchers.IO) {
        // A failed login is caught so that the coroutine still reaches the token check below.
        try {
          authenticateManager.validateUser(
            userPreferences.username,
            userPreferences.password,
            null, null, null
          )
        } catch (e: Exception) {
          L.e(TAG, "Background login failed: ${e.message}")
        }

        val userAccessToken = userPreferences.getUserDataValue("access_token")
        if (userAccessToken.isNullOrBlank().not()) {
          L.d(TAG, "Received new token from BGLogin")
          PianoPref.instance().accessToken = userAccessToken
        } else {
          L.d(TAG, "Didn't Receive new token from BGLogin")
        }
      }
    }
  }

  /**
   * Installs PianoAuthProvider on authenticateManager.
   */
  override fun registerAuthProvider() {
    authenticateManager.setAuthProvider(PianoAuthProvider())
  }
}
