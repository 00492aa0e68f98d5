/*
 * Builds the app's Snowplow analytics events and sends them through a single tracker held in this
 * object. setupSnowPlowTracker fetches a remote configuration, fills the namespace, app id,
 * schemas and tracker options from it, using the fallback constants where a value is missing, and
 * creates the tracker only in the success callback. The track methods check the consent flag and
 * the package first, then attach the user entity from userSelfDescJson and an e-paper entity to
 * each event. Events are built even before the tracker exists, but they are only sent once it has
 * been created.
 */
package com.velrotor.reader.base.tracking

import android.content.Context
import android.util.Log
import android.webkit.WebSettings

import com.snowplowanalytics.snowplow.Snowplow
import com.snowplowanalytics.snowplow.configuration.SubjectConfiguration
import com.snowplowanalytics.snowplow.controller.TrackerController
import com.snowplowanalytics.snowplow.event.ScreenView
import com.snowplowanalytics.snowplow.event.SelfDescribing
import com.snowplowanalytics.snowplow.network.HttpMethod
import com.snowplowanalytics.snowplow.payload.SelfDescribingJson
import com.snowplowanalytics.snowplow.tracker.DevicePlatform
import com.snowplowanalytics.snowplow.tracker.LogLevel
import com.snowplowanalytics.snowplow.util.TimeMeasure
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.R
import com.velrotor.reader.base.model.Article
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.utils.L

import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object SnowPlowTrackingUtilities : AbstractTracker() {

    /**
     * Returns the object itself, so Java callers can reach it as a static getInstance().
     */
    @JvmStatic
    val instance: SnowPlowTrackingUtilities by lazy { this }

    // Schemas
    var schemaUser = "collector.example"
    /**
     * These schema URIs are defaults; setupSnowPlowTracker replaces each one when the remote
     * config supplies a value.
     */
    var schemaEpaper = "iglu:de.noz.digital/nozmhn_epaper_data/jsonschema/1-0-2"
    var schemaPageViews = "iglu:de.noz.digital/nozmhn_epaper_article_pageview/jsonschema/1-0-3"

    const val NAMESPACE_TRACKER = "spTracker"
    var namespace = ""
    var appId = ""

    private const val TAG = "SnowPlowTrackingUtilities"

    /**
     * Session timeout in seconds, used when the config omits one: 1800 s is 30 minutes for both
     * foreground and background.
     */
    const val TIMEOUT_FALLBACK: Long = 1800
    /**
     * Collector endpoint used when the config has no network endpoint.
     */
    const val COLLECTOR_URL_STAGE = "collector.example"

    // user
    const val PIANO_BUNDLE_LIST = "external_id"
    /**
     * PIANO_BUNDLE_LIST and PIANO_USER_ID are keys read from UserPreferences; PAYWALL_IS_DISPLAYED
     * and BUNDLE_LIST are keys in the user entity payload.
     */
    const val PAYWALL_IS_DISPLAYED = "paywall_is_displayed"
    const val PIANO_USER_ID = "uid"
    const val BUNDLE_LIST = "bundle_list"

    // epaper
    const val EPAPER_CUSTOMER_NAME = "epaper_customerName"
    /**
     * Keys of the e-paper entity, which both trackPublication and trackPageViews fill.
     */
    const val EPAPER_CUSTOMER_ID = "epaper_customerId"
    const val EPAPER_PUBLICATION_ID = "epaper_publicationId"
    const val EPAPER_PUBLICATION_TITLE = "epaper_publicationTitle"
    const val EPAPER_PUBLICATION_DATE = "epaper_publicationDate"
    const val EPAPER_PAGES_TOTAL = "epaper_pagesTotal"
    const val EPAPER_PAGE_NUMBER = "epaper_pageNumber"
    const val EPAPER_PAGE_CATEGORY = "epaper_pageCategory"
    const val EPAPER_ORIENTATION = "epaper_orientation"
    const val EPAPER_LAYOUT = "epaper_layout"
    const val EPAPER_USER_ID = "epaper_userId"

    // epaper_article_pageview
    const val EPAPER_ARTICLE_TITLE = "epaper_articleTitle"
    /**
     * Keys of the article page view payload that trackPageViews sends.
     */
    const val EPAPER_ARTICLE_ID_EXTERNAL = "epaper_articleIdExternal"
    const val EPAPER_ARTICLE_ID = "epaper_articleId"
    const val EPAPER_ARTICLE_LENGTH = "epaper_articleLength"

    /**
     * Title of the last publication whose screen view was sent, so that trackPublication can skip
     * repeats of the same title.
     */
    var lastPublicationOpened = ""

    /**
     * Returns false for one specific application package; for that app, setup and every track
     * method do nothing.
     */
    private fun shouldUseSnowPlowTracker(): Boolean {
        return ContextHolder.getInstance().context.applicationContext.packageName != "de.om.areader"
    }

    /**
     * Assigned only in the config success callback; every use first checks isInitialized, because
     * it may never be created.
     */
    lateinit var tracker: TrackerController
    lateinit var networkConfig: com.snowplowanalytics.snowplow.configuration.NetworkConfiguration

    /**
     * Does nothing if the package is excluded or a tracker already exists. Otherwise it starts an
     * asynchronous config request, and the tracker is created only when that request succeeds, so
     * it is not available right after this returns.
     */
    fun setupSnowPlowTracker(context: Context, flavor: String) {
        if (shouldUseSnowPlowTracker()) {
            if (!::tracker.isInitialized) {
                // These locals are captured by the callback. On success each one is overwritten by
                // the config value or by the fallback after ?:, so their initial values never
                // reach the tracker.
                var collectorUrl = ""
                var backgroundTimeout: Long = 0
                var foregroundTimeout: Long = 0
                var sessionContext = true
                var applicationContext = true
                var platformContext = true
                var geoLocationContext = true
                var screenContext = true
                var screenViewAutoTracking = false
                var lifecycleAutoTracking = false
                var installAutoTracking = true
                var exceptionAutoTracking = true
                var diagnosticAutoTracking = false
                var devicePlatform = DevicePlatform.Mobile
                var logLevel = LogLevel.VERBOSE

                // call to sn-plow config
                val urlConfig = ContextHolder.getInstance().appResources.getString(R.string.snow_plow_config)
                // Builds the Retrofit client for the config URL taken from resources, with the app
                // cache directory passed along for caching.
                val snowPlowConfigApi =
                    RetrofitSnowPlowConfig.getCustomSnowPlowConfig(
                        urlConfig,
                        context.cacheDir,
                    ).create(RetrofitSnowPlowConfig.SnowPlowConfigInterface::class.java)
                L.i(TAG, "entered setupSnowPlowTracker $context, $flavor")
                // The request is enqueued, so the tracker is created later inside onResponse
                // rather than in this coroutine.
                CoroutineScope(Dispatchers.IO).launch {
                    snowPlowConfigApi.getCustomSnowPlowConfig().enqueue(object : Callback<SnowPlowCSConfigDataClass> {
                        override fun onResponse(call: Call<SnowPlowCSConfigDataClass>, response: Response<SnowPlowCSConfigDataClass>) {
                            // On a non-successful response nothing is assigned and no tracker is
                            // created; a later call to setupSnowPlowTracker will try again,
                            // because the tracker is still uninitialized.
                            if (response.isSuccessful) {
                                namespace = response.body()?.snowplow?.namespace ?: NAMESPACE_TRACKER
                                collectorUrl = response.body()?.snowplow?.networkConfiguration?.endpoint ?: COLLECTOR_URL_STAGE
                                appId = response.body()?.snowplow?.trackerConfiguration?.appId ?: ""
                                backgroundTimeout = response.body()?.snowplow?.sessionConfiguration?.backgroundTimeout ?: TIMEOUT_FALLBACK
                                foregroundTimeout = response.body()?.snowplow?.sessionConfiguration?.foregroundTimeout ?: TIMEOUT_FALLBACK
                                sessionContext = response.body()?.snowplow?.trackerConfiguration?.sessionContext ?: true
                                applicationContext = response.body()?.snowplow?.trackerConfiguration?.applicationContext ?: true
                                platformContext = response.body()?.snowplow?.trackerConfiguration?.platformContext ?: true
                                geoLocationContext = response.body()?.snowplow?.trackerConfiguration?.geoLocationContext ?: true
                                screenContext = response.body()?.snowplow?.trackerConfiguration?.screenContext ?: true
                                screenViewAutoTracking = response.body()?.snowplow?.trackerConfiguration?.screenViewAutotracking ?: false
                                lifecycleAutoTracking = response.body()?.snowplow?.trackerConfiguration?.lifecycleAutotracking ?: false
                                installAutoTracking = response.body()?.snowplow?.trackerConfiguration?.installAutotracking ?: true
                                exceptionAutoTracking = response.body()?.snowplow?.trackerConfiguration?.exceptionAutotracking ?: true
                                diagnosticAutoTracking = response.body()?.snowplow?.trackerConfiguration?.diagnosticAutotracking ?: false
                                devicePlatform = response.body()?.snowplow?.trackerConfiguration?.devicePlatform ?: DevicePlatform.Mobile
                                logLevel = response.body()?.snowplow?.trackerConfiguration?.logLevel ?: LogLevel.VERBOSE

                                // schema update
                                schemaUser = response.body()?.snowplow?.igluSchemas?.nozmhn_user_v2 ?: schemaUser
                                // Each schema keeps its current value when the config lacks that
                                // entry.
                                schemaEpaper = response.body()?.snowplow?.igluSchemas?.nozmhn_epaper_data ?: schemaEpaper
                                schemaPageViews = response.body()?.snowplow?.igluSchemas?.nozmhn_epaper_article_pageview ?: schemaPageViews

                                // tracker specific configuration
                                networkConfig =
                                    com.snowplowanalytics.snowplow.configuration.NetworkConfiguration(
                                        collectorUrl,
                                        HttpMethod.POST,
                                    )

                                // The app id passed to the tracker is built from the flavor and
                                // the config appId. For example, flavor "demo" with appId "reader"
                                // gives "de.demo.reader", and a missing appId gives "de.demo.".
                                val trackerConfig =
                                    com.snowplowanalytics.snowplow.configuration.TrackerConfiguration("de.$flavor.$appId")
                                        .sessionContext(sessionContext)
                                        .geoLocationContext(geoLocationContext)
                                        .platformContext(platformContext)
                                        .lifecycleAutotracking(lifecycleAutoTracking)
                                        .screenViewAutotracking(screenViewAutoTracking)
                                        .screenContext(screenContext)
                                        .applicationContext(applicationContext)
                                        .exceptionAutotracking(exceptionAutoTracking)
                                        .installAutotracking(installAutoTracking)
                                        .logLevel(logLevel)
                                        .devicePlatform(devicePlatform)
                                        .diagnosticAutotracking(diagnosticAutoTracking)
                                        .userAnonymisation(false) // user ids are not anonymised

                                // The foreground timeout comes first, then the background timeout,
                                // both in seconds; with the fallbacks each is 1800 s.
                                val sessionConfiguration =
                                    com.snowplowanalytics.snowplow.configuration.SessionConfiguration(
                                        TimeMeasure(foregroundTimeout, TimeUnit.SECONDS),
                                        TimeMeasure(backgroundTimeout, TimeUnit.SECONDS),
                                    )

                                // Takes the system WebView's default user agent string for the
                                // subject.
                                val userAgent = WebSettings.getDefaultUserAgent(context)
                                val subjectConfiguration =
                                    SubjectConfiguration()
                                        .useragent(userAgent)

                                // The user id is set only if a non-blank one is already stored;
                                // otherwise userLoginChanged adds it once the tracker exists.
                                if (!UserPreferences.instance().getUserDataValue(PIANO_USER_ID).isNullOrBlank()) {
                                    subjectConfiguration.userId(UserPreferences.instance().getUserDataValue(PIANO_USER_ID))
                                }

                                // Creating the tracker here marks it initialized, which unlocks
                                // every isInitialized check in the track methods.
                                tracker =
                                    Snowplow.createTracker(
                                        context,
                                        namespace,
                                        networkConfig,
                                        trackerConfig,
                                        sessionConfiguration,
                                        subjectConfiguration,
                                    )
                                L.i(TAG, "created SnowPlowTracker " + response.body().toString())
                            }
                        }

                        // A failed request is only logged, and the tracker stays uninitialized
                        // until a later setup succeeds.
                        override fun onFailure(call: Call<SnowPlowCSConfigDataClass>, t: Throwable) {
                            Log.d("SnowPlowTrackingUtil", t.message.toString())
                            L.i(TAG, t.message.toString())
                        }
                    })
                }
            }
        }
    }

    /**
     * Before the config callback has created the tracker there is nothing to update: the tracker
     * takes the stored user id when it is created.
     */
    override fun userLoginChanged() {
        // Add an entry in the tracker on userId as soon as we get it (if we did not get it already)
        if (::tracker.isInitialized && tracker.subject.userId.isNullOrBlank()) {
            // An id the tracker already holds is left as it is; only an empty one is filled from
            // preferences.
            if (!UserPreferences.instance().getUserDataValue(PIANO_USER_ID).isNullOrBlank()) {
                tracker.subject.userId = UserPreferences.instance().getUserDataValue(PIANO_USER_ID)
            }
        }
        // Call the parent's method
        super.userLoginChanged()
    }

    /**
     * Sends a screen view for a publication spread, with the user entity and an e-paper entity
     * whose page number is the spread page. A repeat of the same catalog title is sent again only
     * when screenName is "SpreadPublicationView".
     */
    fun trackPublication(
        article: Article?,
        catalog: Catalog,
        screenName: String?,
        isInLandscape: Boolean,
        uuid: UUID,
        spreadPage: Int,
        categoryByPage: String?,
    ) {
        // The track calls also wait for the tracking consent (enableTracking); the tracker is
        // created whatever the consent, so a grant later in the session starts the events.
        if (isTrackingEnabled && shouldUseSnowPlowTracker()) {
            // The category is the text before " from", so "Sport from page 3" gives "Sport"; text
            // without " from" is kept whole, and null gives "Titelseite".
            val category = categoryByPage?.substringBefore(" from") ?: "Titelseite"
            val orientation = if (isInLandscape) "landscape" else "portrait"
            // Portrait maps to the "single" layout and landscape to "double".
            val layout = if (!isInLandscape) "single" else "double"

            // For example, catalog "ABC", spread 4 and category "Sport" give
            // "publication/abc/4/sport"; lowercasing uses Locale.ROOT, so the device language does
            // not change the result.
            val publicationScreen = "publication/${catalog.catalog}/$spreadPage/$category".lowercase(Locale.ROOT)
            // The caller's uuid is used as the screen view id.
            val screenView = ScreenView(publicationScreen, uuid)
            screenView.entities.add(userSelfDescJson)

            val epaperSchemaJson =
                SelfDescribingJson(
                    schemaEpaper,
                    object : HashMap<String, Any?>() {
                        init {
                            put(EPAPER_CUSTOMER_NAME, article?.customer)
                            put(EPAPER_CUSTOMER_ID, catalog.folderId.toInt())
                            put(EPAPER_PUBLICATION_ID, catalog.catalog)
                            put(EPAPER_PUBLICATION_TITLE, catalog.nameOfCatalog)
                            put(EPAPER_PUBLICATION_DATE, catalog.published)
                            put(EPAPER_PAGES_TOTAL, catalog.pages)
                            put(EPAPER_PAGE_NUMBER, spreadPage)
                            put(EPAPER_PAGE_CATEGORY, category)
                            put(EPAPER_ORIENTATION, orientation)
                            put(EPAPER_LAYOUT, layout)
                            // The user id key is added only when userId is non-null.
                            userId?.let { put(EPAPER_USER_ID, maxLength(it)) }
                        }
                    },
                )
            screenView.entities.add(epaperSchemaJson)

            // depending screen name track ScreenView or prevent tracking ScreenView with same title
            if (::tracker.isInitialized && ((lastPublicationOpened != catalog.title) || screenName == "SpreadPublicationView")) {
                tracker.track(screenView)
                // The title is recorded only after a send, and a null title is stored as "".
                lastPublicationOpened = catalog.title ?: ""
                L.i(TAG, "tracked Publication")
            }
        }
    }

    /**
     * Sends a self-describing article page view carrying the user entity and an e-paper entity.
     * Here the page number and category are taken from the article rather than from a spread.
     */
    fun trackPageViews(
        article: Article?,
        catalog: Catalog,
        isInLandscape: Boolean,
    ) {
        if (isTrackingEnabled && shouldUseSnowPlowTracker()) {
            // This stays null when the article or its content is null, and the length key is then
            // null.
            var articleLength: Int? = null
            article?.content?.let {
                // Spaces, line breaks and tags are each replaced with a single space, not removed.
                // For example, "<p>Hi there</p>" becomes " Hi there ", which is 10 characters
                // including the padding spaces.
                val regex = Regex(pattern = " |\\n|\\r|<.+?>")
                val plainContent = regex.replace(input = it, replacement = " ")
                articleLength = plainContent.length
            }

            val orientation = if (isInLandscape) "landscape" else "portrait"
            val layout = if (!isInLandscape) "single" else "double"

            val articleMiniSchemaJson =
                SelfDescribingJson(
                    schemaPageViews,
                    object : HashMap<String, Any?>() {
                        init {
                            // Calling toString on a null value gives the text "null", so with no
                            // article these three keys carry "null" rather than being left out.
                            put(EPAPER_ARTICLE_TITLE, article?.title.toString())
                            put(EPAPER_ARTICLE_ID_EXTERNAL, article?.externalId.toString())
                            // Only the part of refID before the first "/" is kept: "12345/2" gives
                            // "12345", and a value without "/" is kept whole.
                            put(EPAPER_ARTICLE_ID, article?.refID.toString().substringBefore("/"))
                            // With no article content the length stays null. The value is cut to
                            // at most 99 characters before parsing.
                            put(EPAPER_ARTICLE_LENGTH, articleLength?.let { maxLength(it.toString(), 99).toInt() })
                        }
                    },
                )
            // The event payload uses schemaPageViews, and the user and publication entities are
            // attached to it as context.
            val pageViewsMiniSelfDescribing = SelfDescribing(articleMiniSchemaJson)
            pageViewsMiniSelfDescribing.entities.add(userSelfDescJson)

            // add selfDesc for publication
            val pageViewsSchemaJson =
                SelfDescribingJson(
                    schemaEpaper,
                    object : HashMap<String, Any?>() {
                        init {
                            put(EPAPER_CUSTOMER_NAME, article?.customer)
                            put(EPAPER_CUSTOMER_ID, catalog.folderId.toInt())
                            put(EPAPER_PUBLICATION_ID, catalog.catalog)
                            put(EPAPER_PUBLICATION_TITLE, catalog.nameOfCatalog)
                            put(EPAPER_PUBLICATION_DATE, catalog.published)
                            put(EPAPER_PAGES_TOTAL, catalog.pages)
                            put(EPAPER_PAGE_NUMBER, article?.page)
                            put(EPAPER_PAGE_CATEGORY, article?.categoryName)
                            put(EPAPER_ORIENTATION, orientation)
                            put(EPAPER_LAYOUT, layout)
                            userId?.let { put(EPAPER_USER_ID, maxLength(it)) }
                        }
                    },
                )
            pageViewsMiniSelfDescribing.entities.add(pageViewsSchemaJson)

            // If the tracker has not been created yet, the built event is dropped, not queued.
            if (::tracker.isInitialized) {
                tracker.track(pageViewsMiniSelfDescribing)
                L.i(TAG, "tracked Page Views")
            }
        }
    }

    /**
     * Sends a screen view named by moduleTitle, or "App switch" when it is null, with only the
     * user entity attached; no deduplication is applied.
     */
    fun trackAppSwitch(moduleTitle: String?) {
        if (isTrackingEnabled && shouldUseSnowPlowTracker()) {
            val switchScreen = moduleTitle ?: "App switch"
            val screenView = ScreenView(switchScreen)
            screenView.entities.add(userSelfDescJson)
            if (::tracker.isInitialized) {
                tracker.track(screenView)
                L.i(TAG, "tracked App Switch")
            }
        }
    }

    /**
     * A getter that rebuilds the entity on every access, so each event reflects the bundle list
     * currently stored in preferences.
     */
    private val userSelfDescJson: SelfDescribingJson
        get() {
            // bundleList
            val userBundleString = UserPreferences.instance().getUserDataValue(PIANO_BUNDLE_LIST)
            // The stored value is split on commas without trimming, so "a,b" gives ["a","b"] and
            // "a, b" gives ["a"," b"]; null or blank gives an empty array.
            val bundleList: Array<String>? =
                if (!userBundleString.isNullOrBlank()) {
                    UserPreferences.instance().getUserDataValue(PIANO_BUNDLE_LIST)?.split(",")?.toTypedArray()
                } else {
                    arrayOf()
                }

            val userSchemaJson =
                SelfDescribingJson(
                    schemaUser,
                    object : HashMap<String, Any?>() {
                        init {
                            // The paywall flag is always sent as false.
                            put(PAYWALL_IS_DISPLAYED, false)
                            put(BUNDLE_LIST, bundleList)
                        }
                    },
                )
            return userSchemaJson
        }
}
